/*
 * Operations that the view manager forwards from JS commands to a sketch view.
 */
package com.torverex.sketchpad;

import com.facebook.react.bridge.ReadableMap;

public interface SketchCommandTarget {

  void undo();
  void redo();
  void clear();
  void complete();
  void setDrawMode(String type, ReadableMap options);

}
