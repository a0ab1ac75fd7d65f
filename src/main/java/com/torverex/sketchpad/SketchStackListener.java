/*
 * Callbacks a sketch pad uses to report undo and redo stack sizes and completion.
 */
package com.torverex.sketchpad;

public interface SketchStackListener {

  void onStackChanged(int undoCount, int redoCount);
  void onComplete();
}
