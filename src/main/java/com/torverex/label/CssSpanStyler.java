/*
 * Applies the color and font-size parts of an inline CSS style string to a character range of a
 * SpannableStringBuilder. applyStyle parses the declarations and resolves the color.
 * applyColorSpan then paints only the parts of the range that no foreground color covers yet, so
 * colors already set on inner text stay visible.
 */
package com.torverex.label;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.torverex.base.util.ColorParser;
import com.torverex.base.util.StringUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CssSpanStyler {

    public static void applyStyle(SpannableStringBuilder text, String style, int start, int end) {
        // Declarations that don't split into exactly one key and one value are dropped. For
        // example, "color:#f00; font-size:14px" yields color "#f00" and font-size "14px", while
        // any value holding a colon is skipped.
        String[] kvPairs = style.split(";");
        Map<String, String> styles = new HashMap<>();
        for (String kv : kvPairs) {
            String[] kvData = kv.split(":");
            if (kvData.length == 2) {
                styles.put(kvData[0].trim(), kvData[1].trim());
            }
        }
        String color = styles.get("color");
        String fontSize = styles.get("font-size");
        if (!TextUtils.isEmpty(color) && !StringUtils.isEqual("inherit", color)) {
            // A leading "@" names a color resource of the system android package; an unknown name
            // resolves to 0 and adds no span.
            if (color.startsWith("@")) {
                Resources res = Resources.getSystem();
                String name = color.substring(1);
                int colorRes = res.getIdentifier(name, "color", "android");
                if (colorRes != 0) {
                    applyColorSpan(text, start, end, res.getColor(colorRes));
                }
            } else {
                applyColorSpan(text, start, end, ColorParser.parse(color));
            }
        }
        if (!TextUtils.isEmpty(fontSize)) {
            // Only the text before "px" is parsed and truncated, so "14.7px" gives 14, applied as
            // dip. A non-numeric value makes parseFloat throw NumberFormatException to the caller.
            String[] sizeData = fontSize.split("px");
            int size = (int) Float.parseFloat(sizeData[0]);
            text.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void applyColorSpan(SpannableStringBuilder text, int start, int end, int color) {
        ForegroundColorSpan[] colors = text.getSpans(start, end, ForegroundColorSpan.class);
        int length = colors.length;
        if (length == 0) {
            text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Sorting by start lets the gaps be filled in order: for range 0..10 with colors at
            // 2..4 and 6..8, new spans cover 0..2, 8..10 and then 4..6.
            Arrays.sort(colors, new Comparator<ForegroundColorSpan>() {
                @Override
                public int compare(ForegroundColorSpan o1, ForegroundColorSpan o2) {
                    return text.getSpanStart(o1) - text.getSpanStart(o2);
                }
            });
            text.setSpan(new ForegroundColorSpan(color), start, text.getSpanStart(colors[0]),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(color), text.getSpanEnd(colors[length - 1]), end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            for (int i = 1; i < length; i++) {
                text.setSpan(new ForegroundColorSpan(color),
                        text.getSpanEnd(colors[i - 1]),
                        text.getSpanStart(colors[i]),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
