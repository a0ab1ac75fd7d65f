package com.torverex.bi.table.bean

import com.google.gson.annotations.SerializedName

/**
 * 边框
 */
data class Border(
    /**
     * 边框宽
     */
    @SerializedName(value = "width") var width: Float,
    /**
     * 边框类型
     */
    @SerializedName(value = "style") var style: String?,
    /**
     * 颜色
     */
    @SerializedName(value = "color") var color: Int
)
