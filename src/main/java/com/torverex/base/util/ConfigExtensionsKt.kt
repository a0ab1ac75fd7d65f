package com.torverex.base.util

import e.b.a.e_2

/**
 * Returns the string stored under [key], or [default] if there is none.
 */
fun e_2.getStringOrElse(key: String, default: String?) =
    A(key) ?: default
