/*
 * A vertically centered text view that displays HTML converted to spans by HtmlSpanParser and can
 * switch end ellipsizing on or off.
 */
package com.torverex.label;

import android.text.TextUtils;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.react.bridge.ReactContext;

public class LabelTextView extends AppCompatTextView {

    public LabelTextView(ReactContext context) {
        super(context);

        setGravity(Gravity.CENTER_VERTICAL );
    }

    public void setHTMLString(String str) {
        setText(HtmlSpanParser.fromHtml(str));
    }

    /**
     * False clears ellipsizing entirely rather than choosing another truncation mode.
     */
    public void setTruncatingTail(boolean truncatingTail) {
        if(truncatingTail){
            setEllipsize(TextUtils.TruncateAt.END);
        }else {
            setEllipsize(null);
        }
    }
}
