package com.torverex.keyboard;

/**
 * A key's code and label, moved together when KeyboardHelper shuffles keys.
 */
public class KeyInfo {

    private final int code;

    private final String label;

    public KeyInfo(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
