/*
 * Exposes a scroll container view with nested scrolling to React Native and turns the props sent
 * from JavaScript into calls on that view. Sizes arrive in density-independent units, and the
 * snap, border radius and border width props convert them to pixels before passing them on. Scroll
 * commands go through ReactScrollViewCommandHelper, which calls back into this manager's scrollTo,
 * scrollToEnd and flashScrollIndicators. One extra integer command switches nested scrolling at
 * run time. Every view this manager creates shares the FpsListener given to its constructor.
 */
package com.torverex.base.react.view.scrollview;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;
import com.facebook.react.views.scroll.FpsListener;
import com.facebook.react.views.scroll.ReactScrollViewCommandHelper;
import com.facebook.react.views.scroll.ReactScrollViewHelper;
import com.facebook.react.views.scroll.ScrollEventType;
import com.facebook.yoga.YogaConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * View manager for {@link NestedScrollContainerView} components.
 */
@ReactModule(name = FCTNestedScrollViewManager.REACT_CLASS)
public class FCTNestedScrollViewManager extends ViewGroupManager<NestedScrollContainerView>
    implements ReactScrollViewCommandHelper.ScrollCommandHandler<NestedScrollContainerView> {

  /**
   * JavaScript uses this name for the component, and both the ReactModule annotation and getName
   * read it.
   */
  protected static final String REACT_CLASS = "FCTNestedScrollView";
  // Spacing types: all, left, right, top, bottom
  private static final int[] SPACING_TYPES = {
      8,
      0,
      2,
      1,
      3,
  };

  /**
   * Each view created by createViewInstance gets this listener; it stays null when the no-argument
   * constructor is used.
   */
  private FpsListener mFpsListener = null;

  /**
   * This id is added to the helper's command map and checked before the helper in receiveCommand,
   * so it must differ from every id the helper defines or it would hide a built-in command.
   */
  private static final int COMMAND_NESTED_SCROLL_ENABLED = 10;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  public FCTNestedScrollViewManager(FpsListener fpsListener) {
    mFpsListener = fpsListener;
  }

  public FCTNestedScrollViewManager() {
    this(null);
  }

  @Override
  public NestedScrollContainerView createViewInstance(ThemedReactContext context) {
    // The anonymous subclass also checks isNestedScrollingEnabled, so when nested scrolling is off
    // the view refuses nested scrolls that its descendants start, whatever the parent class would
    // decide.
    return new NestedScrollContainerView(context, mFpsListener) {
      @Override
      public boolean onStartNestedScroll(View child, View target, int nestedAxes) {
        return super.onStartNestedScroll(child, target, nestedAxes) && isNestedScrollingEnabled();
      }
    };
  }

  @ReactProp(name = "decelerationRate")
  public void setDecelerationRate(NestedScrollContainerView view, float decelerationRate) {
    view.setDecelerationRate(decelerationRate);
  }

  @ReactProp(defaultBoolean = true, name = "scrollEnabled")
  public void setScrollEnabled(NestedScrollContainerView view, boolean value) {
    // Scrolling and nested scrolling are switched together, so a later change to this prop
    // overwrites any value set earlier by the nestedScrollEnable command.
    view.setScrollEnabled(value);
    view.setNestedScrollingEnabled(value);
  }

  @ReactProp(name = "showsVerticalScrollIndicator")
  public void setShowsVerticalScrollIndicator(NestedScrollContainerView view, boolean value) {
    view.setVerticalScrollBarEnabled(value);
  }

  @ReactProp(name = "removeClippedSubviews")
  public void setRemoveClippedSubviews(NestedScrollContainerView view, boolean removeClippedSubviews) {
    view.setRemoveClippedSubviews(removeClippedSubviews);
  }

  @ReactProp(name = "sendMomentumEvents")
  public void setSendMomentumEvents(NestedScrollContainerView view, boolean sendMomentumEvents) {
    view.setSendMomentumEvents(sendMomentumEvents);
  }

  @ReactProp(name = "scrollPerfTag")
  public void setScrollPerfTag(NestedScrollContainerView view, String scrollPerfTag) {
    view.setScrollPerfTag(scrollPerfTag);
  }

  @ReactProp(name = "pagingEnabled")
  public void setPagingEnabled(NestedScrollContainerView view, boolean pagingEnabled) {
    view.setPagingEnabled(pagingEnabled);
  }

  @ReactProp(name = "snapToInterval")
  public void setSnapToInterval(NestedScrollContainerView view, float snapToInterval) {
    DisplayMetrics screenDisplayMetrics = DisplayMetricsHolder.getScreenDisplayMetrics();
    // The value is scaled by screen density and truncated, for example 100 dp at density 2.625
    // gives 262.5, which becomes 262 px.
    int snapIntervalPixels = (int) (snapToInterval * screenDisplayMetrics.density);
    view.setSnapInterval(snapIntervalPixels);
  }

  @ReactProp(name = "snapToOffsets")
  public void setSnapToOffsets(NestedScrollContainerView view, ReadableArray snapToOffsets) {
    // A null array clears the snap offsets, while an empty array sets an empty list.
    if (snapToOffsets == null) {
      view.setSnapOffsets(null);
      return;
    }
    DisplayMetrics screenDisplayMetrics = DisplayMetricsHolder.getScreenDisplayMetrics();
    List<Integer> offsets = new ArrayList<Integer>();
    for (int i = 0; i < snapToOffsets.size(); i++) {
      // Each offset is scaled and truncated the same way as snapToInterval, so [0, 50.5] at
      // density 3 becomes [0, 151].
      int offsetPixels = (int) (snapToOffsets.getDouble(i) * screenDisplayMetrics.density);
      offsets.add(offsetPixels);
    }
    view.setSnapOffsets(offsets);
  }

  @ReactProp(name = "overflow")
  public void setOverflow(NestedScrollContainerView view, String overflow) {
    view.setOverflow(overflow);
  }

  @ReactProp(name = "endFillColor", customType = "Color", defaultInt = Color.TRANSPARENT)
  public void setBottomFillColor(NestedScrollContainerView view, int color) {
    view.setEndFillColor(color);
  }

  @ReactProp(name = "overScrollMode")
  public void setOverScrollMode(NestedScrollContainerView view, String value) {
    // The string is mapped to one of Android's View over-scroll constants.
    view.setOverScrollMode(ReactScrollViewHelper.parseOverScrollMode(value));
  }

  @ReactPropGroup(names = {
      "borderRadius",
      "borderTopLeftRadius",
      "borderTopRightRadius",
      "borderBottomRightRadius",
      "borderBottomLeftRadius"
  }, defaultFloat = Float.NaN)
  public void setBorderRadius(NestedScrollContainerView view, int index, float borderRadius) {
    // NaN is the default when the prop is unset or removed, and it is passed through unconverted
    // so the view still sees it as undefined.
    if (!YogaConstants.isUndefined(borderRadius)) {
      borderRadius = PixelUtil.toPixelFromDIP(borderRadius);
    }

    // Index 0 is plain borderRadius, which sets all corners; indices 1 to 4 become corner
    // positions 0 to 3, in the order top-left, top-right, bottom-right, bottom-left.
    if (index == 0) {
      view.setBorderRadius(borderRadius);
    } else {
      view.setBorderRadius(borderRadius, index - 1);
    }
  }

  @ReactProp(name = "borderStyle")
  public void setBorderStyle(NestedScrollContainerView view, String borderStyle) {
    view.setBorderStyle(borderStyle);
  }

  @ReactPropGroup(names = {
      "borderWidth",
      "borderLeftWidth",
      "borderRightWidth",
      "borderTopWidth",
      "borderBottomWidth"
  }, defaultFloat = Float.NaN)
  public void setBorderWidth(NestedScrollContainerView view, int index, float width) {
    if (!YogaConstants.isUndefined(width)) {
      width = PixelUtil.toPixelFromDIP(width);
    }

    // The prop's index selects its spacing type, for example borderTopWidth has index 3 and maps
    // to spacing type 1.
    view.setBorderWidth(SPACING_TYPES[index], width);
  }

  @ReactPropGroup(names = {
      "borderColor",
      "borderLeftColor",
      "borderRightColor",
      "borderTopColor",
      "borderBottomColor"
  }, customType = "Color")
  public void setBorderColor(NestedScrollContainerView view, int index, Integer color) {
    // The color is split into a 24-bit RGB part and an 8-bit alpha part, both held exactly as
    // floats; 0x80FF0000 gives rgb 16711680 and alpha 128, and the unsigned shift keeps alpha
    // between 0 and 255. A null color makes both parts NaN.
    float rgbComponent = color == null ? Float.NaN : (float) (color & 0x00FFFFFF);
    float alphaComponent = color == null ? Float.NaN : (float) (color >>> 24);
    view.setBorderColor(SPACING_TYPES[index], rgbComponent, alphaComponent);
  }

  @Override
  public void flashScrollIndicators(NestedScrollContainerView scrollView) {
    scrollView.flashScrollIndicators();
  }

  @Override
  public void scrollTo(NestedScrollContainerView scrollView, ReactScrollViewCommandHelper.ScrollToCommandData scrollToCommandData) {
    // Animated requests scroll smoothly, and the rest jump straight to the destination.
    if (scrollToCommandData.mAnimated) {
      scrollView.reactSmoothScrollTo(scrollToCommandData.mDestX, scrollToCommandData.mDestY);
    } else {
      scrollView.scrollTo(scrollToCommandData.mDestX, scrollToCommandData.mDestY);
    }
  }

  @Override
  public void scrollToEnd(NestedScrollContainerView scrollView, ReactScrollViewCommandHelper.ScrollToEndCommandData scrollToEndCommandData) {
    // The scrollable content is the first child
    int bottom = scrollView.getChildAt(0).getHeight() + scrollView.getPaddingBottom();
    // The target Y is the content child's height plus the bottom padding, and the current
    // horizontal offset is kept unchanged.
    if (scrollToEndCommandData.mAnimated) {
      scrollView.reactSmoothScrollTo(scrollView.getScrollX(), bottom);
    } else {
      scrollView.scrollTo(scrollView.getScrollX(), bottom);
    }
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return createExportedCustomDirectEventTypeConstants();
  }

  /**
   * Because it is static, the map can be built without a manager instance; it links each native
   * scroll event name to the JavaScript prop that receives it as a direct event.
   */
  public static Map<String, Object> createExportedCustomDirectEventTypeConstants() {
    return MapBuilder.<String, Object>builder()
        .put(ScrollEventType.getJSEventName(ScrollEventType.SCROLL), MapBuilder.of("registrationName", "onScroll"))
        .put(ScrollEventType.getJSEventName(ScrollEventType.BEGIN_DRAG), MapBuilder.of("registrationName", "onScrollBeginDrag"))
        .put(ScrollEventType.getJSEventName(ScrollEventType.END_DRAG), MapBuilder.of("registrationName", "onScrollEndDrag"))
        .put(ScrollEventType.getJSEventName(ScrollEventType.MOMENTUM_BEGIN), MapBuilder.of("registrationName", "onMomentumScrollBegin"))
        .put(ScrollEventType.getJSEventName(ScrollEventType.MOMENTUM_END), MapBuilder.of("registrationName", "onMomentumScrollEnd"))
        .build();
  }

  @Override
  public Map<String, Integer> getCommandsMap() {
    // The helper's commands are kept, and nestedScrollEnable is added under the extra id.
    Map<String, Integer> map = ReactScrollViewCommandHelper.getCommandsMap();
    map.put("nestedScrollEnable", COMMAND_NESTED_SCROLL_ENABLED);
    return map;
  }

  @Override
  public void receiveCommand(
      NestedScrollContainerView root,
      int commandId,
      ReadableArray args) {
    if (commandId == COMMAND_NESTED_SCROLL_ENABLED) {
      // When the command comes with null or empty arguments, it does nothing.
      if (args != null && args.size() > 0) {
        boolean nestedScrollEnabled = args.getBoolean(0);
        root.setNestedScrollingEnabled(nestedScrollEnabled);
      }
    } else {
      // Every other integer id goes to the helper, which calls back into this manager's scroll
      // methods.
      ReactScrollViewCommandHelper.receiveCommand(this, root, commandId, args);
    }
  }

  @Override
  public void receiveCommand(
      NestedScrollContainerView root,
      String commandId,
      ReadableArray args) {
    // String ids all go to the helper, so the nested-scroll branch above is reached only through
    // the integer path.
    ReactScrollViewCommandHelper.receiveCommand(this, root, commandId, args);
  }
}
