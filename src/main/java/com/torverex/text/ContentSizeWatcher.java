/*
 * Reports an edit text's content size to a listener after each layout, but only when the size
 * differs from the last one reported.
 */
package com.torverex.text;

import android.widget.EditText;

public class ContentSizeWatcher implements com.facebook.react.views.textinput.ContentSizeWatcher {

    private int lastWidth = 0;

    private int lastHeight = 0;

    private EditText editText;

    private ContentSizeListener listener;

    public ContentSizeWatcher(EditText editText, ContentSizeListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void onLayout() {
        int newWidth = editText.getWidth();
        int newHeight = editText.getHeight();
        // With a text layout, the size is the laid-out text plus compound padding; without one,
        // the view's own width and height are used.
        if (editText.getLayout() != null) {
            newWidth = editText.getCompoundPaddingLeft()
                    + editText.getLayout().getWidth()
                    + editText.getCompoundPaddingRight();
            newHeight = editText.getCompoundPaddingTop()
                    + editText.getLayout().getHeight()
                    + editText.getCompoundPaddingBottom();
        }
        // Both sizes start at 0, so the first layout with a non-zero width or height is reported.
        if (newWidth != lastWidth || newHeight != lastHeight) {
            lastHeight = newHeight;
            lastWidth = newWidth;
            listener.onContentSizeChanged(newHeight, newWidth);
        }
    }

}
