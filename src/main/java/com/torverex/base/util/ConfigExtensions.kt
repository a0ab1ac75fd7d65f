package com.torverex.base.util

import com.alibaba.fastjson.JSONObject

/**
 * Returns the string stored under [key], or [default] if there is none.
 */
fun JSONObject.getStringOrElse(key: String, default: String?) =
    getString(key) ?: default
