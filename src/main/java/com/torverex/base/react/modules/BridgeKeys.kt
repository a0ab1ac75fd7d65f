/*
 * Shared bridge key-name arrays, exposed to Java through the BridgeKeys class.
 */
@file:JvmName("BridgeKeys")

package com.torverex.base.react.modules

val paramKeys = arrayOf("appParam", "SubToken")
val contentKeys = arrayOf("__content__")
