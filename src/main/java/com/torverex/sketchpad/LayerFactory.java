/*
 * Builds the tool view for a drawing mode: createLayer maps a layer-type string to a tool view
 * bound to the pad, then sizes it to the pad's minimum width and height. SketchPadView calls it
 * each time it attaches a new current layer.
 */
package com.torverex.sketchpad;

import android.content.Context;

import com.torverex.sketchpad.tools.BlankToolView;
import com.torverex.sketchpad.tools.FreehandView;
import com.torverex.sketchpad.tools.ImageStampView;
import com.torverex.sketchpad.tools.TextInputView;
import com.torverex.sketchpad.tools.TextMarkerView;

public class LayerFactory {

  private Context context;
  private SketchPadView sketchPad;

  public LayerFactory(Context context,
                      SketchPadView sketchPad) {
    this.context = context;
    this.sketchPad = sketchPad;
  }

  /**
   * 根据图层类型生成具体view
   */
  public SketchLayerView createLayer(String layerType) {
    SketchLayerView sketchLayer;
    // Precondition: layerType must not be null, since a String switch throws NullPointerException
    // on null. Any other unmatched string gives a BlankToolView, which gets no pad reference.
    switch (layerType) {
      case "TEXT_LAYER":  //文本
        sketchLayer = new TextInputView(context, sketchPad);
        break;
      case "PATH_LAYER":  //笔画
        sketchLayer = new FreehandView(context, sketchPad);
        break;
      case "ICON_LAYER":  //印章
        sketchLayer = new TextMarkerView(context, sketchPad);
        break;
      case "IMAGE_LAYER": //图片
        sketchLayer = new ImageStampView(context, sketchPad);
        break;
      default:
        sketchLayer = new BlankToolView(context);
        break;
    }
    // Applied after construction, so every tool, the blank one included, starts at the pad's
    // minimum size.
    sketchLayer.setMinimumSize(
        sketchPad.getMinimumWidth(),
        sketchPad.getMinimumHeight());
    return sketchLayer;
  }

}
