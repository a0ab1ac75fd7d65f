/*
 * Lets a handler claim a chart message by returning true; parsing may throw JSONException.
 */
package com.torverex.bi.chart

import org.json.JSONException

interface ChartMessageHandler {
    @Throws(JSONException::class)
    fun handleMessage(messageName: String, messageData: String?, dataType: String?): Boolean
}
