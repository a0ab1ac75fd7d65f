/*
 * Callback that receives a single true or false result.
 */
package com.torverex.report.module.utils;

public interface BoolCallback {
    void onResult(boolean result);
}
