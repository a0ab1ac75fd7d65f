package com.torverex.base.util;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class UnderlineHelper {
    /**
     * When the paint draws underlines, the paint flag is replaced by an UnderlineSpan over the
     * whole text. Null or empty text is set as it is.
     */
    static public void setTextWithUnderlineSpan(TextView textView, String str) {
        Paint textPaint = textView.getPaint();
        if (textPaint == null || !textPaint.isUnderlineText() || TextUtils.isEmpty(str)) {
            textView.setText(str);
        } else {
            // This flag change stays on the paint, so a later call on the same view sets plain
            // text.
            textPaint.setUnderlineText(false);
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }
}
