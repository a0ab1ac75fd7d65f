/*
 * Holds text, background, border, padding and icon settings in one mutable data class; fastjson
 * maps six fields to explicit JSON keys and the rest by property name.
 */
package com.torverex.bi.table.bean

import com.alibaba.fastjson.annotation.JSONField

/**
 * textMarginLeft defaults to 5, but later parameters have no defaults, so a caller can leave it
 * out only by passing those later arguments by name.
 */
data class Style(
    @JSONField(name = "textColor")
    var textColor: String?,

    @JSONField(name = "background")
    var background: String?,

    @JSONField(name = "textAlign")
    var textAlign: String?,

    @JSONField(name = "dataBar")
    var dataBar: DataBar?,

    @JSONField(name = "padding")
    var padding: Padding?,

    @JSONField(name = "backgroundPadding")
    var backgroundPadding: Padding?,

    var textSize: Float,
    var bold: Boolean,
    var italic: Boolean,
    var underline: Boolean,

    var border: Border?,
    var borderWidth: Float,
    var borderStyle: String?,
    var borderColor: String?,


    var paddingLeft: Int,
    var paddingTop: Int,
    var paddingRight: Int,
    var paddingBottom: Int,

    var textMarginLeft: Int = 5,

    var leftIcon: String?,
    var leftIconColor: String?,

    var rightIcon: String?,
    var rightIconColor: String?
)
