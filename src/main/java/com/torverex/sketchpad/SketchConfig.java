/*
 * Holds the title, text style, background color and divider-line settings used when a sketch is
 * rendered into a snapshot bitmap. fromMap reads a JS config map, converting dp sizes to pixels
 * and color strings to ints through ColorParser. The no-argument constructor leaves the title null
 * and the numeric fields zero; only stroke width and line color take their defaults.
 */
package com.torverex.sketchpad;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ColorParser;
import com.torverex.base.util.ReadableMapUtilsKt;

public class SketchConfig {

  /**
   * One dp in pixels, so the divider under the title is one density-independent pixel thick, e.g.
   * 3 px at density 3.
   */
  private static final int defaultStrokeWidth = (int) PixelUtil.toPixelFromDIP(1);
  /**
   * Parsed once at class load. No config key overrides stroke width or line color, so every
   * instance uses these two values.
   */
  private static final int defaultLineColor = ColorParser.parse("rgba(0,0,0,0.1)");
  private int strokeWidth = defaultStrokeWidth;
  private int lineColor = defaultLineColor;
  private String title;
  private double titleHeight;
  private String textAlign;
  private int textColor;
  private int fontSize;
  private int backgroundColor;

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public int getTextColor() {
    return textColor;
  }

  public int getFontSize() {
    return fontSize;
  }

  public int getLineColor() {
    return lineColor;
  }

  public int getStrokeWidth() {
    return strokeWidth;
  }

  public String getTextAlign() {
    return textAlign;
  }

  public String getTitle() {
    return title;
  }

  public double getTitleHeight() {
    return titleHeight;
  }

  public static SketchConfig fromMap(ReadableMap config) {
    String title = ReadableMapUtilsKt.getString(config, "title");
    // Missing keys are handled by ReadableMapUtilsKt; the title height is passed through
    // PixelUtil.toPixelFromDIP before use.
    double titleHeight = PixelUtil.toPixelFromDIP((float) ReadableMapUtilsKt.getDouble(config, "titleHeight"));
    // Text alignment, text color, font size and background color live in a nested style map, not
    // at the top level.
    ReadableMap style = ReadableMapUtilsKt.getMap(config, "style");
    String textAlign = ReadableMapUtilsKt.getString(style, "textAlign");
    int textColor = ColorParser.parse(ReadableMapUtilsKt.getString(style, "color"));
    // The font size goes through the same PixelUtil.toPixelFromDIP call as the title height.
    int fontSize = (int) PixelUtil.toPixelFromDIP(ReadableMapUtilsKt.getInt(style, "fontSize"));
    int backgroundColor = ColorParser.parse(ReadableMapUtilsKt.getString(style, "backgroundColor"));
    return new SketchConfig(title, titleHeight, textAlign, textColor, fontSize, backgroundColor);
  }

  private SketchConfig(String title, double
      titleHeight, String textAlign, int textColor, int fontSize, int backgroundColor) {
    this.title = title;
    this.titleHeight = titleHeight;
    this.textAlign = textAlign;
    this.textColor = textColor;
    this.fontSize = fontSize;
    this.backgroundColor = backgroundColor;
  }

  /**
   * Used by SketchSnapshot when no config was set. A titleHeight of 0 means no title is drawn, and
   * a backgroundColor of 0 is transparent.
   */
  public SketchConfig() {

  }

}
