/*
 * Builds the outline of an SVG rect from x, y, width and height plus optional corner radii, all
 * set as React props. Each setter parses its value into an SvgLength and calls invalidate so that
 * the view redraws. getPath converts the stored lengths to pixels and produces either a plain
 * rectangle or a rounded one.
 */
package com.torverex.svg;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * View for an SVG rect element
 */
@SuppressLint("ViewConstructor")
class SvgRectView extends RenderableView {
    private SvgLength xLength;
    private SvgLength yLength;
    private SvgLength widthLength;
    private SvgLength heightLength;
    /**
     * rx and ry stay null until their props are set; getPath checks both to decide between a plain
     * and a rounded rectangle.
     */
    private SvgLength rxLength;
    private SvgLength ryLength;

    public SvgRectView(ReactContext reactContext) {
        super(reactContext);
    }

    @Override
    Path getPath(Canvas canvas, Paint paint) {
        Path path = new Path();
        double x = toHorizontalPx(xLength);
        double y = toVerticalPx(yLength);
        double w = toHorizontalPx(widthLength);
        double h = toVerticalPx(heightLength);
        double rx, ry;
        // When only one radius is given it is used for both, following SVG's rule for rect
        // corners. For example, rx=10 with no ry gives rx=ry=10 after conversion to pixels.
        if((rxLength != null || ryLength != null)) {
            if (rxLength == null) {
                rx = ry = toVerticalPx(ryLength);
            } else if (ryLength == null) {
                rx = ry = toHorizontalPx(rxLength);
            } else {
                rx = toHorizontalPx(rxLength);
                ry = toVerticalPx(ryLength);
            }

            // Radii are capped at half the width and half the height. With w=100, h=40 and
            // rx=ry=30, the corners become rx=30 and ry=20.
            if (rx > w/2) {
                rx = w/2;
            }
            if (ry > h/2) {
                ry = h/2;
            }
            // The addRoundRect overload that takes float coordinates exists only from Lollipop on,
            // so older versions pass the bounds through a RectF instead.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                path.addRoundRect((float) x, (float) y, (float) (x+w), (float) (y+h), (float) rx, (float) ry, Path.Direction.CW);
            }else {
                RectF rectF = new RectF((float) x, (float) y, (float) (x+w), (float) (y+h));
                path.addRoundRect(rectF, (float) rx, (float) ry, Path.Direction.CW);
            }

        }else {
            path.addRect((float) x, (float) y, (float) (x+w), (float) (y+h), Path.Direction.CW);
            path.close();
        }
        return path;
    }

    /**
     * Each setter replaces its stored length and invalidates the view, so the next draw rebuilds
     * the path with the new value.
     */
    @ReactProp(name = "height")
    public void setHeight(Dynamic height) {
        heightLength = SvgLength.fromDynamic(height);
        invalidate();
    }

    @ReactProp(name = "rx")
    public void setRx(Dynamic rx) {
        rxLength = SvgLength.fromDynamic(rx);
        invalidate();
    }

    @ReactProp(name = "ry")
    public void setRy(Dynamic ry) {
        ryLength = SvgLength.fromDynamic(ry);
        invalidate();
    }

    @ReactProp(name = "width")
    public void setWidth(Dynamic width) {
        widthLength = SvgLength.fromDynamic(width);
        invalidate();
    }

    @ReactProp(name = "x")
    public void setX(Dynamic x) {
        xLength = SvgLength.fromDynamic(x);
        invalidate();
    }

    @ReactProp(name = "y")
    public void setY(Dynamic y) {
        yLength = SvgLength.fromDynamic(y);
        invalidate();
    }

}
