/*
 * Callbacks for the start, integer percentage progress and end of extraction.
 */
package com.torverex.plugin;

/**
 * zip监听
 */
public interface ZipListener {
    void onZipStart();

    void onZipProgress(int n);

    void onZipEnd();
}
