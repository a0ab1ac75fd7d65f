package com.torverex.share;

/**
 * Receives the result code of a share: 0 success, 1 user cancel, 2 file open fail, 3 system
 * error, 4 parameter error, 5 no target app, 6 permission denied.
 */
public interface ShareCallback {
    void invoke(int resultCode);
}
