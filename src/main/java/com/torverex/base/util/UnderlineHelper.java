package com.torverex.base.util;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class UnderlineHelper {
    /**
     * When the paint draws underlines, the whole text also gets an UnderlineSpan. The paint flag
     * stays as the caller set it. Null or empty text is set as it is.
     */
    static public void setTextWithUnderlineSpan(TextView textView, String str) {
        Paint textPaint = textView.getPaint();
        if (textPaint == null || !textPaint.isUnderlineText() || TextUtils.isEmpty(str)) {
            textView.setText(str);
        } else {
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }
}
