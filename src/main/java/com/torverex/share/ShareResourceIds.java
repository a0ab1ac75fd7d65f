package com.torverex.share;

/**
 * The literal must equal the chooser title string's generated id, or getString throws.
 */
public final class ShareResourceIds {
    // Resource id of the share chooser title string
    public static final int chooserTitle = 2131624080;
}
