package com.torverex.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Arrays;

/**
 * Blur-behind overlay: draws what its parent shows under it, downscaled and box-blurred, then the
 * overlay color, then its own children. Children are laid out by React Native.
 */
public class FCTBlurView extends ViewGroup {

    /**
     * The parent is captured at the view's size divided by this, which also widens the blur.
     */
    private static final float DOWNSCALE = 4f;

    private int overlayColor = Color.TRANSPARENT;
    /**
     * Blur radius in view pixels.
     */
    private float blurRadius;
    private boolean capturing;
    private Bitmap captureBitmap;
    private Bitmap blurredBitmap;
    private int[] pixels;
    private int[] buffer;
    /**
     * The capture behind the current blurred bitmap; null when the blur must be redone.
     */
    private int[] lastPixels;
    private final Rect drawRect = new Rect();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Captures the parent before each frame and redraws only when what lies behind has changed,
     * so the blur follows it without redrawing every frame.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (captureParent()) {
                invalidate();
            }
            return true;
        }
    };

    public FCTBlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
        invalidate();
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        lastPixels = null;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // React Native positions the children.
    }

    @Override
    public void draw(Canvas canvas) {
        // The parent draws this view again while it is captured; skip that pass.
        if (capturing) {
            return;
        }
        // React Native's parent does not clip its children: the overlay colour stays inside this view.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        if (blurredBitmap != null) {
            drawRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurredBitmap, null, drawRect, bitmapPaint);
        }
        canvas.drawColor(overlayColor);
        super.draw(canvas);
    }

    /**
     * Draws the parent, shifted to this view's position, into the small capture bitmap; when that
     * differs from the last capture, blurs it into blurredBitmap and returns true.
     */
    private boolean captureParent() {
        if (!(getParent() instanceof View) || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int width = Math.max(1, (int) (getWidth() / DOWNSCALE));
        int height = Math.max(1, (int) (getHeight() / DOWNSCALE));
        if (captureBitmap == null || captureBitmap.getWidth() != width || captureBitmap.getHeight() != height) {
            captureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pixels = new int[width * height];
            buffer = new int[width * height];
            lastPixels = null;
        }
        captureBitmap.eraseColor(Color.TRANSPARENT);
        Canvas captureCanvas = new Canvas(captureBitmap);
        captureCanvas.scale(1 / DOWNSCALE, 1 / DOWNSCALE);
        captureCanvas.translate(-getLeft(), -getTop());
        capturing = true;
        try {
            ((View) getParent()).draw(captureCanvas);
        } finally {
            capturing = false;
        }
        captureBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (Arrays.equals(pixels, lastPixels)) {
            return false;
        }
        lastPixels = pixels.clone();
        int radius = Math.round(blurRadius / DOWNSCALE);
        if (radius > 0) {
            blurRows(pixels, buffer, width, height, radius);
            blurRows(buffer, pixels, height, width, radius);
        }
        blurredBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    /**
     * Averages each pixel of every row with radius neighbours on each side (edges repeat) and
     * writes the result transposed, so a second call with width and height swapped blurs the
     * columns and restores the orientation.
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int color = in[row + Math.max(0, Math.min(width - 1, i))];
                int alpha = color >>> 24;
                a += alpha;
                r += ((color >> 16) & 0xff) * alpha;
                g += ((color >> 8) & 0xff) * alpha;
                b += (color & 0xff) * alpha;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = a == 0 ? 0 : ((a / size) << 24) | ((r / a) << 16) | ((g / a) << 8) | (b / a);
                int added = in[row + Math.min(width - 1, x + radius + 1)];
                int removed = in[row + Math.max(0, x - radius)];
                int addedAlpha = added >>> 24;
                int removedAlpha = removed >>> 24;
                a += addedAlpha - removedAlpha;
                r += ((added >> 16) & 0xff) * addedAlpha - ((removed >> 16) & 0xff) * removedAlpha;
                g += ((added >> 8) & 0xff) * addedAlpha - ((removed >> 8) & 0xff) * removedAlpha;
                b += (added & 0xff) * addedAlpha - (removed & 0xff) * removedAlpha;
            }
        }
    }
}
