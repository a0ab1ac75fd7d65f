package com.torverex.share;

/**
 * Descriptions of the share result codes, indexed by the code (see FCTShareManager's constants).
 */
public final class ShareResultMessages {
    public static final String[] descriptions = {
            "Share success",
            "User cancelled",
            "File open failed",
            "System error",
            "Parameter error",
            "No app to share to",
            "Permission denied"
    };

    private ShareResultMessages() {
    }
}
