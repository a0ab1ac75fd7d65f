package com.torverex.base.react.view.scrollview

import android.graphics.Color
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.DisplayMetricsHolder
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.annotations.ReactPropGroup
import com.facebook.react.views.scroll.FpsListener
import com.facebook.react.views.scroll.ReactScrollViewCommandHelper
import com.facebook.react.views.scroll.ReactScrollViewHelper
import com.facebook.react.views.scroll.ScrollEventType
import com.facebook.yoga.YogaConstants

/**
 * Manages instances of [FCTScrollView].
 *
 *
 * Note that this is a [ViewGroupManager], which means that it can manage React views that
 * themselves have children.
 */
@ReactModule(name = FCTScrollViewManager.REACT_CLASS)
class FCTScrollViewManager(private val fpsListener: FpsListener? = null) : ViewGroupManager<FCTScrollView>(), ReactScrollViewCommandHelper.ScrollCommandHandler<FCTScrollView> {
    override fun getName() = REACT_CLASS
    override fun getCommandsMap() = ReactScrollViewCommandHelper.getCommandsMap()

    override fun getExportedCustomDirectEventTypeConstants() = mapOf(
            ScrollEventType.getJSEventName(ScrollEventType.SCROLL) to mapOf("registrationName" to "onScroll"),
            ScrollEventType.getJSEventName(ScrollEventType.BEGIN_DRAG) to mapOf("registrationName" to "onScrollBeginDrag"),
            ScrollEventType.getJSEventName(ScrollEventType.END_DRAG) to mapOf("registrationName" to "onScrollEndDrag"),
            ScrollEventType.getJSEventName(ScrollEventType.MOMENTUM_BEGIN) to mapOf("registrationName" to "onMomentumScrollBegin"),
            ScrollEventType.getJSEventName(ScrollEventType.MOMENTUM_END) to mapOf("registrationName" to "onMomentumScrollEnd"))

    override fun createViewInstance(context: ThemedReactContext) = FCTScrollView(context, fpsListener)

    override fun flashScrollIndicators(scrollView: FCTScrollView) {
        scrollView.awakenScrollBarsNow()
    }

    override fun receiveCommand(
            scrollView: FCTScrollView,
            commandId: String?,
            args: ReadableArray?) = ReactScrollViewCommandHelper.receiveCommand(this, scrollView, commandId, args)

    override fun scrollTo(
            scrollView: FCTScrollView,
            data: ReactScrollViewCommandHelper.ScrollToCommandData) {
        if (data.mAnimated) {
            scrollView.animatedScrollTo(data.mDestX, data.mDestY)
        } else {
            scrollView.scrollTo(data.mDestX, data.mDestY)
        }
    }

    override fun scrollToEnd(
            scrollView: FCTScrollView,
            data: ReactScrollViewCommandHelper.ScrollToEndCommandData) {
        if (scrollView.isHorizontal()) {
            val right = scrollView.getChildAt(0).width + scrollView.paddingRight
            if (data.mAnimated) scrollView.animatedScrollTo(right, scrollView.scrollY) else scrollView.scrollTo(
                    right, scrollView.scrollY)
        } else {
            val bottom = scrollView.getChildAt(0).height + scrollView.paddingBottom
            if (data.mAnimated) scrollView.animatedScrollTo(scrollView.scrollX, bottom) else scrollView.scrollTo(
                    scrollView.scrollX, bottom)
        }
    }

    @ReactProp(name = "scrollEnabled", defaultBoolean = true)
    fun setScrollEnabled(view: FCTScrollView, value: Boolean) {
        view.setScrollEnabled(value)
    }

    @ReactProp(name = "pagingEnabled")
    fun setPagingEnabled(view: FCTScrollView, value: Boolean) {
        view.setPagingEnabled(value)
    }

    @ReactProp(name = "scrollPerfTag")
    fun setScrollPerfTag(view: FCTScrollView, value: String) {
        view.scrollPerfTag = value
    }

    @ReactProp(name = "sendMomentumEvents")
    fun setSendMomentumEvents(view: FCTScrollView, value: Boolean) {
        view.sendMomentumEvents = value
    }

    @ReactProp(name = "snapToInterval")
    fun setSnapToInterval(view: FCTScrollView, value: Float) {
        val density = DisplayMetricsHolder.getScreenDisplayMetrics().density
        view.setSnapInterval((value * density).toInt())
    }

    @ReactProp(name = "snapToOffsets")
    fun setSnapToOffsets(view: FCTScrollView, value: ReadableArray?) {
        if (value == null) {
            view.setSnapOffsets(null)
            return
        }
        val density = DisplayMetricsHolder.getScreenDisplayMetrics().density
        val offsets: MutableList<Int> = ArrayList()
        for (i in 0 until value.size()) {
            offsets.add((value.getDouble(i) * density).toInt())
        }
        view.setSnapOffsets(offsets)
    }

    @ReactProp(name = "decelerationRate")
    fun setDecelerationRate(view: FCTScrollView, value: Float) {
        view.setDecelerationRate(value)
    }

    @ReactProp(name = "overScrollMode")
    fun setOverScrollMode(view: FCTScrollView, value: String) {
        view.setOverScrollMode(ReactScrollViewHelper.parseOverScrollMode(value))
    }

    @ReactProp(name = "horizontal")
    fun setHorizontal(view: FCTScrollView, value: Boolean) {
        view.setHorizontal(value)
    }

    @ReactProp(name = "endFillColor", defaultInt = Color.TRANSPARENT, customType = "Color")
    fun setBottomFillColor(view: FCTScrollView, value: Int) {
        view.endFillColor = value
    }

    @ReactProp(name = "consumeScrollAlways")
    fun setConsumeScrollAlways(view: FCTScrollView, value: Boolean) {
        view.setConsumeScrollAlways(value)
    }

    @ReactProp(name = "removeClippedSubviews")
    fun setRemoveClippedSubviews(view: FCTScrollView, value: Boolean) {
        view.setRemoveClippedSubviews(value)
    }

    @ReactProp(name = "showsHorizontalScrollIndicator")
    fun setShowsHorizontalScrollIndicator(view: FCTScrollView, value: Boolean) {
        view.setHorizontalScrollBarEnabled(value)
    }

    @ReactProp(name = "showsVerticalScrollIndicator")
    fun setShowsVerticalScrollIndicator(view: FCTScrollView, value: Boolean) {
        view.setVerticalScrollBarEnabled(value)
    }

    @ReactProp(name = "contentOffset")
    fun setContentOffset(view: FCTScrollView, value: ReadableMap?) {
        if (value == null) return
        val x = value.run {
            if (hasKey("x")) Math.rint(PixelUtil.toPixelFromDIP(getDouble("x")).toDouble()).toFloat().toInt()
            else view.scrollX
        }
        val y = value.run {
            if (hasKey("y")) Math.rint(PixelUtil.toPixelFromDIP(getDouble("y")).toDouble()).toFloat().toInt()
            else view.scrollY
        }
        view.setPendingScrollOffset(x, y)
    }

    @ReactPropGroup(names = [
        "borderRadius",
        "borderTopLeftRadius",
        "borderTopRightRadius",
        "borderBottomRightRadius",
        "borderBottomLeftRadius"], defaultFloat = UNDEFINED)
    fun setBorderRadius(view: FCTScrollView, index: Int, borderRadius: Float) {
        val resolvedValue = if (!YogaConstants.isUndefined(borderRadius)) PixelUtil.toPixelFromDIP(borderRadius) else borderRadius
        when (index) {
            0 -> view.setBorderRadius(resolvedValue)
            else -> view.setBorderCornerRadius(resolvedValue, index - 1)
        }
    }

    @ReactProp(name = "borderStyle")
    fun setBorderStyle(view: FCTScrollView, borderStyle: String?) {
        view.setBorderStyle(borderStyle)
    }

    @ReactProp(name = "overflow")
    fun setOverflow(view: FCTScrollView, overflow: String?) {
        view.overflow = overflow
    }

    @ReactPropGroup(names = [
        "borderColor",
        "borderLeftColor",
        "borderRightColor",
        "borderTopColor",
        "borderBottomColor"],
            customType = "Color"
    )
    fun setBorderColor(view: FCTScrollView, index: Int, color: Int?) {
        val rgbComponent = if (color == null) Float.NaN else (color and 0x00FFFFFF).toFloat()
        val alphaComponent =
                if (color == null) Float.NaN
                else (color ushr 24).toFloat()
        view.setBorderColor(
                SPACING_TYPES[index],
                rgbComponent,
                alphaComponent)
    }

    @ReactPropGroup(names = [
        "borderWidth",
        "borderLeftWidth",
        "borderRightWidth",
        "borderTopWidth",
        "borderBottomWidth"], defaultFloat = UNDEFINED)
    fun setBorderWidth(view: FCTScrollView, index: Int, width: Float) {
        var resolvedValue = width
        if (!YogaConstants.isUndefined(width)) {
            resolvedValue = PixelUtil.toPixelFromDIP(width)
        }
        view.setBorderSideWidth(SPACING_TYPES[index], resolvedValue)
    }

    companion object {
        /**
         * Spacing types in the order of the border prop names above.
         */
        private val SPACING_TYPES = intArrayOf(8, 0, 2, 1, 3)
        const val REACT_CLASS = "FCTScrollView"
        const val UNDEFINED = Float.NaN
    }
}
