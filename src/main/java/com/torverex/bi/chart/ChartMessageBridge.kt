/*
 * Relays chart messages in both directions over a JsBridge. Calls from JS under "postMessage" are
 * parsed into name, data and dataType and routed. Both that handler and dispatchEvent offer each
 * event to the optional interceptor first. The callback gets it only when no interceptor is set or
 * its handleMessage returns false. Outgoing messages are wrapped as name/data JSON, serialized,
 * then sent to "onReceiveMessage" on the UI thread.
 */
package com.torverex.bi.chart

import com.facebook.react.bridge.UiThreadUtil
import jsbridge.web.core.JsBridge
import org.json.JSONException
import org.json.JSONObject

/**
 * 图表插件消息处理类
 */
open class ChartMessageBridge(private val bridge: JsBridge, private val callback: ChartEventCallback) {
    /**
     * 外部拦截器
     */
    var interceptor: ChartMessageHandler? = null

    init {
        //监听JS端的图表事件回调
        this.bridge.registerHandler("postMessage") { data, responseCallback ->
            val json = JSONObject(data.toString())
            // getString throws JSONException when "name" is missing, while the optString calls
            // below return an empty string for absent keys.
            val name = json.getString("name")//事件名
            val innerData = json.optString("data")//事件数据
            val dataType = json.optString("dataType")//事件数据类型

            // takeIf yields null when handleMessage returns false, so the elvis branch forwards
            // the event to the callback.
            interceptor?.takeIf {
                it.handleMessage(name, innerData, null)
            } ?: run {
                callback.onChartEvent(name, innerData, dataType)
            }
        }
    }

    /**
     * 创建JSON数据，2个属性：
     * ```
     *  name，事件名
     *  data，数据
     * ```
     * @param name 事件名
     * @param data 要传递的数据
     */
    private fun createMessageJSON(name: String, data: Any?): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        // A null data leaves the "data" key out entirely rather than storing a JSON null.
        data?.also {
            json.put("data", it)
        }
        return json
    }

    /**
     * 分发事件
     * @param name 事件名
     * @param data 事件数据
     * @param dataType 数据类型
     */
    @Throws(JSONException::class)
    fun dispatchEvent(name: String, data: String?, dataType: String?) {
        interceptor?.takeIf {
            it.handleMessage(name, data, null)
        } ?: run {
            callback.onChartEvent(name, data, dataType)
        }
    }

    /**
     * 在UI线程向JS端发送消息
     * @param name 事件名
     * @param data 事件数据
     */
    fun sendMessage(name: String, data: String?) {
        val json = createMessageJSON(name, data)
        // The string is built on the calling thread, so only the bridge call itself runs on the UI
        // thread.
        val str = json.toString()
        UiThreadUtil.runOnUiThread {
            bridge.callHandler("onReceiveMessage", str)
        }
    }

    /**
     * 触发数据交互，消息类型为 trigger
     */
    fun trigger(name: String, data: JSONObject? = null) {
        // The inner name/data object is serialized and then wrapped again as the data of a
        // "trigger" message, so JS receives it as a JSON string.
        sendTrigger(createMessageJSON(name, data).toString())
    }

    private fun sendTrigger(json: String?) {
        sendMessage("trigger", json)
    }
}
