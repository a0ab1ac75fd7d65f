/*
 * Exposes HtmlChartView to React Native as FCTChartView. Instances are taken from ChartViewCache
 * and reset through it when dropped. Each prop setter only records a value with updateProp. After
 * the whole prop batch is applied, onAfterUpdateTransaction calls refresh once. Three commands are
 * routed by integer id in receiveCommand: gesture blocking, a data refresh that is flushed at
 * once, and a typed message posted to the page.
 */
package com.torverex.bi.chart

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import org.json.JSONObject

@ReactModule(name = FCTBIChartViewManager.REACT_CLASS)
class FCTBIChartViewManager :
    SimpleViewManager<HtmlChartView>() {
    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * These names are what JavaScript dispatches, and the ids are what receiveCommand switches on.
     */
    override fun getCommandsMap(): MutableMap<String, Int> {
        return buildMap {
            put("refreshData", COMMAND_REFRESH_DATA)
            put("trigger", COMMAND_TRIGGER)
            put("setGesturesBlocked", COMMAND_BLOCK_GESTURE)
        }.toMutableMap()
    }

    /**
     * Registers onReceiveMessage as a direct event under the same prop name.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        return buildMap {
            put("onReceiveMessage", MapBuilder.of("registrationName", "onReceiveMessage"))
        }.toMutableMap()
    }

    /**
     * Setters only stage values, and a null from JavaScript is passed through unchanged.
     */
    @ReactProp(name = "config")
    fun setConfig(view: HtmlChartView, config: String?) {
        view.updateProp("config", config)
    }

    @ReactProp(name = "htmlSource")
    fun setHtmlSource(view: HtmlChartView, htmlSource: ReadableMap?) {
        view.updateProp("htmlSource", htmlSource)
    }

    @ReactProp(name = "layoutConfig")
    fun setLayoutConfig(view: HtmlChartView, layoutConfig: String?) {
        view.updateProp("layoutConfig", layoutConfig)
    }

    @ReactProp(name = "serverUrl")
    fun setServerURL(view: HtmlChartView, url: String?) {
        view.updateProp("serverUrl", url)
    }

    override fun createViewInstance(reactContext: ThemedReactContext): HtmlChartView {
        return ChartViewCache.obtainView(reactContext)
    }

    /**
     * Runs after every prop in the batch has been applied, so several changed props lead to one
     * refresh.
     */
    override fun onAfterUpdateTransaction(view: HtmlChartView) {
        super.onAfterUpdateTransaction(view)
        view.refresh()
    }

    override fun onDropViewInstance(view: HtmlChartView) {
        super.onDropViewInstance(view)
        // reset reloads the view's page, clearing state left by the dropped chart.
        ChartViewCache.reset(view)
    }

    override fun receiveCommand(root: HtmlChartView, commandId: Int, args: ReadableArray?) {
        // A command sent without arguments is ignored entirely, whatever its id.
        if (args == null) return
        when (commandId) {
            COMMAND_BLOCK_GESTURE -> {
                root.setGestureBlocked(args.getBoolean(0))
            }

            COMMAND_REFRESH_DATA -> {
                root.updateProp("refreshData", args.getString(0))
                // Unlike prop updates, a refresh command has no following transaction, so pending
                // values are flushed here.
                root.flushPending()
            }

            COMMAND_TRIGGER -> {
                val type = args.getString(0)!!
                // JSONObject throws JSONException if the second argument is not valid JSON. The
                // first argument must be non-null, or !! throws.
                val payload = JSONObject(args.getString(1))
                root.postMessage(type, payload)
            }
        }
    }

    companion object {
        const val REACT_CLASS = "FCTChartView"
        const val COMMAND_BLOCK_GESTURE = 1
        const val COMMAND_TRIGGER = 2
        const val COMMAND_REFRESH_DATA = 3
    }
}
