package com.torverex.bi.table.bean

/**
 * 数据条信息
 */
data class DataBar(
    var color: String,// 数据条颜色16进制
    var startPercent: Float,// 起始百分比，0~1
    var endPercent: Float,// 结束百分比
    var inset: Int//宽度方向的内边距百分比， 50，代表表格宽度50%
)
