package com.torverex.bi.table.bean

import com.alibaba.fastjson.annotation.JSONField

/**
 * 内边距
 */
data class Padding(
    /**
     * 左边
     */
    @JSONField(name = "left") var left: Int,
    /**
     * 上部
     */
    @JSONField(name = "top") var top: Int,
    /**
     * 右边
     */
    @JSONField(name = "right") var right: Int,
    /**
     * 下部
     */
    @JSONField(name = "bottom") var bottom: Int
)
