/*
 * Sends tagged messages to IFLogger when enabled and drops them otherwise; Java callers reach
 * these functions through class Monitor.
 */
@file:JvmName("Monitor")

package com.torverex.base.util

import com.torverex.base.IFLogger

private var logger: (String, String) -> Unit = { _,_ ->  }

fun setLogEnabled(enabled: Boolean) {
    if (enabled) {
        logger = { tag, message -> IFLogger.info("Monitor", "[$tag] $message") }
    } else {
        logger = { _,_ ->  }
    }
}

fun log(tag: String, message: String) =
    logger(tag, message)
