/*
 * Measures the size a cell's text takes up, either stacked one character per line (rotateType 1)
 * or as lines split on newlines and optionally rotated. A single static Paint and Rect are reused
 * for every call, and the line-size holder comes from a small pool, so these methods share state
 * between calls.
 */
package com.torverex.report.module.utils;

import android.graphics.Paint;
import android.graphics.Rect;

import androidx.core.util.Pools;

import com.torverex.base.util.StringUtils;
import com.torverex.report.border.model.Size;

/**
 * 计算文本宽度
 */

public class TextMeasurer {
    /**
     * Shared by every call; its text size is overwritten on each measureText.
     */
    private final static Paint paint = new Paint();
    private static final Pools.SimplePool<Size> sizePool = new Pools.SimplePool<>(10);
    private static final Rect bounds = new Rect();

    /**
     * 根据角度获取矩形边长
     *
     * @param size  尺寸
     * @param angle 角度
     */
    private static Size rotateSize(Size size, int angle) {
        // Gives the bounding box of the rotated rectangle; for example 10x4 at 90 degrees becomes
        // 4x10.
        if (angle != 0) {
            double radian = Math.PI * angle / 180;
            double a = Math.abs(Math.cos(radian) * size.getWidth())
                    + Math.abs(Math.sin(radian) * size.getHeight());
            double b = Math.abs(Math.cos(radian) * size.getHeight())
                    + Math.abs(Math.sin(radian) * size.getWidth());
            size = new Size(a, b);
        }

        return size;
    }


    /**
     * @param content 原始内容
     * @param textSize 文字大小
     * @param rotateType 走向 0 正常 1纵向
     */
    public static Size measureText(String content, float textSize, int rotateType) {

        if (StringUtils.isEmpty(content)) {
            return new Size(0, 0);
        }

        paint.setTextSize(textSize);
        double maxWidth = 0;  //最大宽度
        double sumHeight = 0; //总高度


        if (rotateType == 1) {

            // Each char is measured alone, so width is the widest char and height the sum of the
            // char heights.
            char[] codepoints = content.toCharArray();
            for (int i = 0; i < codepoints.length; i++) {
                // 纵向 每次获取一个字符的bouds
                paint.getTextBounds(codepoints, i, 1, bounds);
                int codeWidth = bounds.width();
                maxWidth = Math.max(maxWidth, codeWidth);
                sumHeight += (double) bounds.height();

            }

        } else {

            // Literal backslash-n sequences are turned into real newlines before splitting.
            String formatText = normalizeNewlines(content);
            String[] lines = formatText.split("\n");
            // When the pool is empty a new Size is made; either way it is released after all lines
            // are measured.
            Size mSize = sizePool.acquire();
            if (mSize == null) {
                mSize = new Size();
            }


            for (int i = 0; i < lines.length; i++) {
                measureLine(lines[i], textSize, 0, paint, mSize);
                maxWidth = Math.max(maxWidth, mSize.getWidth());
                sumHeight += mSize.getHeight();
            }

            sizePool.release(mSize);
        }


        return new Size(maxWidth, sumHeight);
    }

    /**
     * 计算指定角度下的文本宽度
     *
     * @param content   内容
     * @param textSize  文字大小
     * @param angle     角度
     * @return size
     */
    public static Size measureRotatedText(String content, float textSize, int angle) {
        Size size = measureText(content, textSize, 0);
        size = rotateSize(size, angle);
        return size;
    }

    public static String normalizeNewlines(String str) {

        if (StringUtils.isEmpty(str))
            return str;

        // Replaces each two backslashes followed by n with a real newline; an empty or null input
        // is returned as is.
        return str.replace("\\\\n", "\n");
    }


    /**
     * 计算文本宽度
     * 计算倾斜字体测量
     *
     * @param text  内容
     * @param angle 角度
     * @param size  大小尺寸
     */
    private static void measureLine(String text,
                                    float fontSize,
                                    int angle,
                                    Paint paint,
                                    Size size) {
        double width = 0.0;
        double height = 0.0;
        // A font size of zero or less gives a 0x0 size without touching the paint.
        if (fontSize <= 0) {
            size.setWidth(width);
            size.setHeight(height);
            return;
        } else {
            float ascent = Math.abs(paint.ascent());
            width = paint.measureText(text);
            double radian = Math.toRadians(angle);
            double cosRadian = Math.abs(Math.cos(radian));
            double sinRadian = Math.abs(Math.sin(radian));
            // Line height uses only the ascent, not the descent; at angle 0 a line is measureText
            // wide and ascent tall, so two lines with ascent 8 add up to 16.
            height = (width * sinRadian) + (ascent * cosRadian);
            width = (width * cosRadian) + (ascent * sinRadian);
            size.setWidth(width);
            size.setHeight(height);
            return;
        }
    }

}
