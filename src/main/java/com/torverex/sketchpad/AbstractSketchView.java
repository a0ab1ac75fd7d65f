/*
 * Base view for the sketch host: it fills its parent, accepts sketch commands and stack callbacks,
 * and pairs Android layout requests with a LayoutRequester. Each requestLayout or forceLayout also
 * calls request on the helper. Each onLayout pass calls cancel after the framework lays out the
 * children. Requests that arrive while inLayout is set, that is during onLayout, are dropped.
 */
package com.torverex.sketchpad;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torverex.base.remeasure.LayoutRequester;

public abstract class AbstractSketchView extends FrameLayout implements SketchCommandTarget, SketchStackListener {

  private LayoutRequester layoutHelper;
  private boolean inLayout;

  public AbstractSketchView(Context context) {
    super(context);
    init();
  }

  private void init() {
    layoutHelper = new LayoutRequester(this);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  public void forceLayout() {
    super.forceLayout();
    // layoutHelper is assigned only after the superclass constructor returns, so any call made
    // before that finds it null.
    if (layoutHelper != null) {
      layoutHelper.request();
    }
  }

  void beginLayout() {
    if (!inLayout) {
      inLayout = true;
    }
  }

  void endLayout() {
    if (inLayout) {
      inLayout = false;
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    beginLayout();
    super.onLayout(changed, left, top, right, bottom);
    endLayout();
    // cancel runs once the children are laid out, so a helper request made before this pass is
    // withdrawn.
    layoutHelper.cancel();
  }

  @Override
  public void requestLayout() {
    //布局过程中忽略布局请求
    if (inLayout) {
      return;
    }
    super.requestLayout();
    // Same null guard as forceLayout, for requests issued before init has run.
    if (layoutHelper != null) {
      layoutHelper.request();
    }
  }

  public abstract void setColorBackground(String color);
  public abstract void setImageBackground(String path);

}
