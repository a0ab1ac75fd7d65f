// Stand-in for the unserved Tencent push SDK: com.tencent.android.tpush.XGPushRegisterResult.
package com.tencent.android.tpush;

/**
 * The result of a registration. The app reads none of its fields.
 */
public class XGPushRegisterResult {
}
