package com.torverex.bi.table.bean

import e.b.a.j.b_2

/**
 * textMarginLeft defaults to 5, but the parameters after it have no defaults, so it can be omitted
 * only when the remaining arguments are passed by name.
 */
data class Style(
    @b_2(name = "textColor")
    var textColor: String?,

    @b_2(name = "background")
    var background: String?,

    @b_2(name = "textAlign")
    var textAlign: String?,

    @b_2(name = "dataBar")
    var dataBar: DataBar?,

    @b_2(name = "padding")
    var padding: Padding?,

    @b_2(name = "backgroundPadding")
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
