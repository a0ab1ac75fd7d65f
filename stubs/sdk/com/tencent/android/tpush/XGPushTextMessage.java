// Stand-in for the unserved Tencent push SDK: com.tencent.android.tpush.XGPushTextMessage.
package com.tencent.android.tpush;

/**
 * A message delivered to the app without a notification. The app reads none of its fields.
 */
public class XGPushTextMessage {
}
