/*
 * Renders a view into a new bitmap with an optional title band above it. The bitmap has the view's
 * width and its height plus titleHeight, and is filled with the config background color. A title
 * is drawn only when titleHeight is nonzero and BoringLayout finds that the title fits on one
 * line. A divider is then drawn along the bottom of the band, and the view is drawn below it. A
 * null config falls back to defaults, which give no title band.
 */
package com.torverex.sketchpad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

public class SketchSnapshot {

  //对画布进行一个采样
  public static Bitmap snapshot(View view, SketchConfig config) {
    if (config == null) {
      config = new SketchConfig();
    }
    String title = config.getTitle();
    String textAlign = config.getTextAlign();
    int fontSize = config.getFontSize();
    int backgroundColor = config.getBackgroundColor();
    int textColor = config.getTextColor();
    double titleHeight = config.getTitleHeight();
    int strokeWidth = config.getStrokeWidth();
    int lineColor = config.getLineColor();
    // E.g. a 1080 by 1500 view with a titleHeight of 120 px gives a 1080 by 1620 bitmap. A view
    // not yet laid out has width 0, for which createBitmap throws.
    int bitmapHeight = (int) (view.getHeight() + titleHeight);
    int bitmapWidth = view.getWidth();

    //创建位图，宽为视图宽度，高为视图高度加标题高度
    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

    //创建一个画布对象，用来盛载位图
    Canvas canvas = new Canvas(bitmap);

    //绘制背景色
    canvas.drawColor(backgroundColor);

    //绘制标题
    if (titleHeight != 0) {
      TextPaint  textPaint = new TextPaint();
      textPaint.setSubpixelText(true);
      textPaint.setTextSize(fontSize);
      textPaint.setColor(textColor);
      textPaint.setAntiAlias(true);
      // isBoring returns null for text that needs a complex or multi-line layout, and in that case
      // no title is drawn.
      BoringLayout.Metrics boring = BoringLayout.isBoring(title, textPaint);
      if (boring != null) {
        // Center is the default; only the exact strings right and left change it, and
        // ALIGN_OPPOSITE puts left-to-right text at the right edge.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        if ("right".equals(textAlign)) {
          alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if ("left".equals(textAlign)) {
          alignment = Layout.Alignment.ALIGN_NORMAL;
        }
        canvas.save();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int textHeight = (int) (fm.bottom - fm.top);
        // Centers the text box vertically in the band, e.g. a 120 px band and 40 px of text shift
        // it down by 60 − 20 = 40 px.
        canvas.translate(0, (float) (titleHeight / 2 - textHeight / 2));
        // Both the layout width and the ellipsize width equal the bitmap width, so a title wider
        // than the bitmap is cut with an ellipsis at the end.
        BoringLayout layout = BoringLayout.make(title, textPaint,
                bitmapWidth, alignment, 1, 0,
                boring, true, TextUtils.TruncateAt.END, bitmapWidth);
        layout.draw(canvas);
        canvas.restore();
      }

    }

    //绘制标题下的线条
    Paint linePaint = new Paint();
    linePaint.setAntiAlias(true);
    linePaint.setColor(lineColor);
    linePaint.setStrokeWidth(strokeWidth);
    // The line is centered on y = titleHeight − strokeWidth, just above the view content. With
    // titleHeight 0 it is centered at y = −strokeWidth, which lies above the bitmap's top edge.
    canvas.drawLine(0, (float) titleHeight - strokeWidth, bitmapWidth, (float) titleHeight - strokeWidth, linePaint);

    // Shifts the origin so the view paints beneath the title band instead of over it.
    canvas.translate(0, (float) titleHeight);
    view.draw(canvas);

    return bitmap;
  }

}
