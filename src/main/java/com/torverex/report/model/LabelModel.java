/*
 * Holds a label's text plus a layout slot and a truncated flag; LabelParser sets only the text.
 */
package com.torverex.report.model;

import android.text.Layout;

public class LabelModel extends ModelBase{
	private String text;
    private Layout layout;
    private boolean truncated;

    public Layout getLayout() {
        return layout;
    }

    public String getText() {
        return text;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public void setText(String text) {
		this.text = text;
	}

    @Override
    public String toString() {
        return text;
    }
}
