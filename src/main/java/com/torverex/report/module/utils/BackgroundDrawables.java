/*
 * Turns a background description from a React Native map into an Android Drawable for a report
 * cell. createBackground parses the map into a pooled BackgroundSpec, hands it to createDrawable,
 * which switches on the type to build a solid color, a pattern bitmap, a density-scaled image or a
 * two-color linear gradient, and then returns the spec to its pool. Image data arrives as base64
 * and is decoded either at once (imageDrawable) or through ImageUtils with a callback
 * (loadImageDrawable). Every image path goes through scaledImage, so images grow with the screen's
 * font scale.
 */
package com.torverex.report.module.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.torverex.base.callback.ValueCallback;
import com.torverex.base.util.ColorParser;
import com.torverex.base.util.ImageUtils;
import com.torverex.base.util.ReadableMapUtilsKt;
import com.torverex.base.util.StringUtils;
import com.torverex.report.border.ScaledBitmapDrawable;
import com.torverex.report.border.model.BackgroundSpec;

/**
 * 生成单元格背景
 */
public class BackgroundDrawables {
    /**
     * The spec comes from BackgroundSpec.obtain(), so it is recycled once the drawable is built;
     * it must not be kept or read after this point.
     */
    public static Drawable createBackground(ReadableMap backgroundObj) {
        Drawable drawable;
        BackgroundSpec spec = parseBackground(backgroundObj);
        drawable = createDrawable(spec);
        if (spec != null) {
            spec.recycle();
        }
        return drawable;
    }

    /**
     * A missing spec or empty type gives plain white, but a type not listed below, or an image
     * with empty data, leaves drawable null.
     */
    public static Drawable createDrawable(BackgroundSpec spec) {
        if (spec == null || TextUtils.isEmpty(spec.getType()))
            return new ColorDrawable(Color.WHITE);
        Drawable drawable = null;
        String type = spec.getType();

        switch (type) {
            case "color":
                drawable = colorDrawable(spec.getValue());
                break;
            case "TextureBackground":
            case "PatternBackground":
                drawable = patternDrawable(spec.getValue());
                break;
            case "image":
                if (!TextUtils.isEmpty(spec.getValue()))
                    drawable = imageDrawable(spec.getValue(), spec.getScaleMode());
                break;
            case "gradient":
                drawable = gradientDrawable(spec.getDirection(), spec.getBeginColor(), spec.getEndColor());
                break;
        }

        return drawable;
    }

    public static Drawable colorDrawable(String colorValue) {
        // An empty value yields null rather than white; only a non-empty value that fails to parse
        // falls back to white.
        if (StringUtils.isEmpty(colorValue))
            return null;
        int color = ColorParser.parseOrDefault(colorValue, Color.WHITE);
        return new ColorDrawable(color);
    }

    private static Drawable gradientDrawable(String direction, String beginColor, String endColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();

        //渐变类型
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // Any direction other than exactly "horizontal", including null, gives a top-to-bottom
        // gradient.
        if (TextUtils.equals(direction, "horizontal")) {
            //横向从左到右
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        } else {
            //纵向从上到下
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        }
        gradientDrawable.setColors(new int[]{ColorParser.parse(beginColor), ColorParser.parse(endColor)});
        return gradientDrawable;
    }

    /**
     * Asynchronous form of imageDrawable: the decoded bitmap is scaled as in scaledImage before
     * reaching the callback, and a cancel is passed straight on; a null callback is allowed and
     * just drops the result.
     */
    public static void loadImageDrawable(String imageData, String scaleMode, int w, int h, final ValueCallback<Drawable> callback) {
        ImageUtils.loadBase64Image(imageData, w, h, new ValueCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                ScaledBitmapDrawable drawable = scaledImage(bitmap, scaleMode);
                if (callback != null) {
                    callback.onSuccess(drawable);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }


    /**
     * Returns null when the base64 data does not decode to a bitmap.
     */
    public static Drawable imageDrawable(String imageData, String scaleMode) {
        Bitmap bitmap = ImageUtils.decodeBase64(imageData);
        if (bitmap == null)
            return null;
        return scaledImage(bitmap, scaleMode);
    }

    public static Drawable patternDrawable(String data) {
        Bitmap bitmap = null;
        if (data != null)
            bitmap = ImageUtils.decodeBase64(data);

        return new BitmapDrawable(bitmap);
    }


    //  按屏幕字体密度缩放图片
    private static ScaledBitmapDrawable scaledImage(Bitmap bitmap, String scaleMode) {
        // Uses scaledDensity, which includes the user's font scale, not just screen density; for
        // example a 100x50 bitmap at 2.0 becomes 200x100.
        float scale = DisplayMetricsHolder.getScreenDisplayMetrics().scaledDensity;
        ScaledBitmapDrawable drawable;
        if (scale == 1) {
            drawable = new ScaledBitmapDrawable(bitmap, scaleMode);
        } else {
            // The int cast truncates, so a 3-pixel edge at scale 1.5 becomes 4, not 4.5.
            int w = (int) (bitmap.getWidth() * scale);
            int h = (int) (bitmap.getHeight() * scale);
            // The last argument false turns off filtering, so the enlarged bitmap is scaled
            // without smoothing.
            drawable = new ScaledBitmapDrawable(
                    Bitmap.createScaledBitmap(bitmap, w, h, false), scaleMode);
        }

        return drawable;
    }


    /**
     * Returns null when the map is null or has no "type" key, which createDrawable turns into
     * white.
     */
    private static BackgroundSpec parseBackground(ReadableMap value) {
        if (value == null)
            return null;
        if (!value.hasKey("type"))
            return null;

        BackgroundSpec spec = BackgroundSpec.obtain();
        String type = ReadableMapUtilsKt.getString(value, "type");
        spec.setType(type);
        if (type.equals("color")) {
            String color = ReadableMapUtilsKt.getString(value, "value");
            spec.setValue(color);
        } else if (type.equals("image")) {
            // Image data is read from the nested "value" map's "data" key; without that map the
            // spec keeps no value.
            ReadableMap nob = ReadableMapUtilsKt.getMap(value, "value");
            if (nob != null) {
                String data = ReadableMapUtilsKt.getString(nob, "data");
                spec.setValue(data);
            }
        } else if (type.equals("TextureBackground") || type.equals("PatternBackground")) {
            ReadableMap nob = ReadableMapUtilsKt.getMap(value, "value");
            if (nob != null) {
                // Texture and pattern backgrounds take "src" first and use "image" only when "src"
                // is empty.
                String data = ReadableMapUtilsKt.getString(nob, "src");
                if (TextUtils.isEmpty(data))
                    data = ReadableMapUtilsKt.getString(nob, "image");
                spec.setValue(data);
            }
        } else if (type.equals("gradient")) {
            ReadableMap nob = ReadableMapUtilsKt.getMap(value, "value");
            if (nob != null) {
                spec.setDirection(ReadableMapUtilsKt.getString(nob, "direction"));
                spec.setBeginColor(ReadableMapUtilsKt.getString(nob, "beginColor"));
                spec.setEndColor(ReadableMapUtilsKt.getString(nob, "endColor"));
            }
        } else if (type.equals("IntervalColorBackground")) {

        }


        return spec;
    }

}
