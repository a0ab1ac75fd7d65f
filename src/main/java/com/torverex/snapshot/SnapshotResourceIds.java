/*
 * Holds the snapshot image ID, assigned once when the class initializes.
 */
package com.torverex.snapshot;

/**
 * 快照模块使用的资源 ID。
 */
public final class SnapshotResourceIds {
    public static final int snapshotImageId;

    static {
        snapshotImageId = 2131165338;
    }
}
