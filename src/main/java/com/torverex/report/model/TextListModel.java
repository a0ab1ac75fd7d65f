/*
 * Collects a list of trimmed strings and a backslash flag for a text-list cell.
 */
package com.torverex.report.model;

import java.util.ArrayList;
import java.util.List;

public class TextListModel extends ModelBase {
    boolean backslash = false;
    List<String> texts = new ArrayList<>();

    public List<String> getTexts() {
        return texts;
    }

    public boolean isBackslash() {
        return backslash;
    }

    public void setBackslash(boolean backslash) {
        this.backslash = backslash;
    }

    /**
     * Appends to the existing list rather than replacing it, trimming each string: " a " becomes
     * "a".
     */
    public void addTexts(List<String> strs) {
        for(String str:strs) {
            texts.add(str.trim());
        }
    }
}
