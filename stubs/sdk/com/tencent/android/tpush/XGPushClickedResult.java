// Stand-in for the unserved Tencent push SDK: com.tencent.android.tpush.XGPushClickedResult.
package com.tencent.android.tpush;

/**
 * A notification the user has tapped. The app reads none of its fields.
 */
public class XGPushClickedResult {
}
