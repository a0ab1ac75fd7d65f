package com.torverex.push.vip;

/**
 * String resource ids of the vendor channels' app ids and keys (res/values/push.xml), read by
 * VipChannel.
 */
public final class PushStringIds {
    public static final int MI_APP_ID = R.string.push_mi_app_id;
    public static final int MI_APP_KEY = R.string.push_mi_app_key;
    public static final int MZ_APP_ID = R.string.push_mz_app_id;
    public static final int MZ_APP_KEY = R.string.push_mz_app_key;
    public static final int OPPO_APP_ID = R.string.push_oppo_app_id;
    public static final int OPPO_APP_KEY = R.string.push_oppo_app_key;

    private PushStringIds() {
    }
}
