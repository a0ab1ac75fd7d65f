/*
 * Editable drawing surface that keeps one live tool layer as a child view plus a history of
 * finished layers. setDrawMode records the layer type and options. It then attaches a first layer,
 * pushes a layer with content onto the undo stack, or swaps an empty layer for a fresh one. onDraw
 * paints every undo-stack layer in order, so undo and redo only move views between the two stacks,
 * and each change reports the stack sizes to the listener.
 */
package com.torverex.sketchpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableMap;

import java.util.LinkedList;
import java.util.List;

public class SketchPadView extends FrameLayout {

  private LayerFactory  layerFactory;
  private SketchLayerView currentLayer;
  private SketchStackListener listener;
  /**
   * undoStack is ordered oldest first, with the newest layer at the end; redoStack keeps the most
   * recently undone layer at index 0.
   */
  private List<View> undoStack = new LinkedList<>();
  private List<View> redoStack = new LinkedList<>();
  private Paint paint = null;
  private String layerType;
  private ReadableMap drawOption;

  public SketchPadView(Context context,
                       SketchStackListener listener){
    super(context);
    init(listener);
  }

  private void init(SketchStackListener listener) {
    // Setting a background, even a transparent one, lets this ViewGroup's onDraw run, and onDraw
    // is where history layers are painted.
    setBackgroundColor(Color.TRANSPARENT);
    this.listener = listener;
    this.paint = new Paint();
    paint.setAntiAlias(true);
    layerFactory = new LayerFactory(getContext(), this);
  }

  /**
   * 草图增加
   */
  public void addLayer(SketchLayerView layer) {
    //添加到撤销队列
    undoStack.add(layer);
    //清空重做队列
    redoStack.clear();
    //刷新画板
    refreshLayer();

    // Pushing a new layer empties redo, so this always reports a redo count of 0.
    listener.onStackChanged(undoStack.size(), redoStack.size());
  }

  /**
   * Empties both stacks but leaves the current tool layer attached; the listener then receives 0
   * and 0.
   */
  public void clear() {
    if (undoStack.size() > 0) {
      undoStack.clear();
    }
    if (redoStack.size() > 0) {
      redoStack.clear();
    }
    invalidate();

    listener.onStackChanged(undoStack.size(), redoStack.size());
  }

  public void complete() {
    // Precondition: a draw mode has been set, since only setDrawMode leads to creating
    // currentLayer. finish runs before onComplete so the layer can settle its content before the
    // listener snapshots the view.
    currentLayer.finish();
    listener.onComplete();
  }

  public void attachLayer() {
    currentLayer = layerFactory.createLayer(layerType);
    // Options are applied before addView, so the layer is configured before it is laid out or
    // drawn.
    currentLayer.setDrawOption(drawOption);
    currentLayer.setMinimumHeight(getMinimumHeight());
    addView(currentLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    invalidate();
  }

  /**
   * 草图重做
   */
  public void redo() {
    if (redoStack.size() > 0) {
      // Takes the most recently undone layer first, e.g. with history A, B, C, undoing C then B
      // leaves redo as [B, C], and redo restores B.
      View view = redoStack.remove(0);
      undoStack.add(view);
      invalidate();
    }
    listener.onStackChanged(undoStack.size(), redoStack.size());
  }

  public void refreshLayer() {
    // The old current layer leaves the view tree here. If addLayer has just pushed it, it survives
    // only as an undo-stack entry painted in onDraw.
    removeView(currentLayer);
    currentLayer = null;
    attachLayer();
  }

  public void setDrawMode(String type, ReadableMap options) {
    layerType = type;
    drawOption = options;
    // The first call attaches a layer. Later calls either keep a layer that has content in history
    // or discard an empty one, and both paths attach a fresh layer for the new type.
    if (null == currentLayer) {
      attachLayer();
    } else {
      if (currentLayer.hasContent()) {
        addLayer(currentLayer);
      } else {
        refreshLayer();
      }
    }
  }

  /**
   * 草图撤销
   */
  public void undo() {
    if (undoStack.size() > 0) {
      // Removes the newest layer and inserts it at the front of redo, so redo stays ordered
      // newest-undone first.
      View view = undoStack.remove(undoStack.size() - 1);
      redoStack.add(0, view);
      invalidate();
    }

    listener.onStackChanged(undoStack.size(), redoStack.size());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    //绘制撤销队列中所有的草图
    for (View undoLayer : undoStack) {
      // History layers are detached views painted by hand here; the live layer is a child, so the
      // framework draws it afterwards, on top.
      undoLayer.draw(canvas);
    }
  }

}
