/*
 * Base for one drawing tool layer: subclasses hold one unit of user drawing, report whether
 * anything was drawn, and take their drawing options from JS.
 */
package com.torverex.sketchpad;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableMap;

public abstract class SketchLayerView extends FrameLayout {

  public SketchLayerView(Context context) {
    super(context);
  }

  /**
   * With the default false, SketchPadView replaces this layer rather than keeping it in history
   * when the draw mode changes.
   */
  public boolean hasContent() {
    return false;
  }

  //用来完成图层
  public void finish() {}

  public abstract void setMinimumSize(int width, int height);

  //设置草图配置信息
  public abstract void setDrawOption(ReadableMap drawOption);
}
