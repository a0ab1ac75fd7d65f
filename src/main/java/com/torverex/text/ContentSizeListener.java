/*
 * Callback that receives an edit text's content height and width.
 */
package com.torverex.text;

interface ContentSizeListener {
    void onContentSizeChanged(int height, int width);
}
