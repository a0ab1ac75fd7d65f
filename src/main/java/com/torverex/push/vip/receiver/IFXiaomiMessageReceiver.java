/*
 * Handles clicks on notifications delivered by Xiaomi push and reports them back to the XGPush
 * SDK. A click first notifies the app with a package-limited "messageClick" broadcast carrying the
 * parsed custom content. It then builds a feedback intent from the message's extra map, passes it
 * to ServiceStat and broadcasts it within the app's package. Any failure while building or sending
 * is logged rather than thrown.
 */
package com.torverex.push.vip.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torverex.push.vip.message.MessageContentParser;
import com.tencent.android.mipush.XMPushMessageReceiver;
import com.tencent.android.tpush.logging.TLogger;
import com.tencent.android.tpush.stat.ServiceStat;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

public class IFXiaomiMessageReceiver extends XMPushMessageReceiver {

    /**
     * 上报点击
     *
     * @param message 被点击的消息
     */
    public static void reportNotificationClick(Context context, MiPushMessage message) {
        // The default feedback action is replaced by the vip action whenever the vip push service
        // class can be loaded; a missing class keeps the default.
        String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
        try {
            Class.forName("com.tencent.android.tpush.service.XGVipPushService");
            ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
        } catch (ClassNotFoundException ex) {

        }
        try {

            Log.i("XG_MIPUSH", "onNotificationMessageClicked->  Title: " + message.getTitle() + " Content: " + message.getContent() + "description :" + message.getDescription());
            Intent clickIntent = new Intent(ACTION_FEEDBACK);
            // Fixed codes are passed unchanged, and type is put as a long rather than an int.
            clickIntent.putExtra("TPUSH.FEEDBACK", 4);
            clickIntent.putExtra("pushChannel", 103);
            // 这里实际传递的是消息文本
            clickIntent.putExtra("content", message.getDescription());
            clickIntent.putExtra("title", message.getTitle());
            clickIntent.putExtra("action", 0);
            clickIntent.putExtra("type", 1L);
            // The "messageClick" broadcast is sent only when extras exist, and before any numeric
            // parsing, so it still goes out if a later field fails.
            if (message.getExtra() != null) {
                JSONObject customParam = new JSONObject(message.getExtra());
                clickIntent.putExtra("custom_content", customParam.toString());
                String customContent = MessageContentParser.getCustomContent(customParam.toString());
                Intent intent = new Intent("messageClick");
                intent.setPackage(context.getPackageName());
                intent.putExtra("messageItem", customContent);
                context.sendBroadcast(intent);

                if (message.getExtra().containsKey("msgId")) {
                    String msgId = message.getExtra().get("msgId");
                    if (msgId != null) {
                        // Long.valueOf throws on non-numeric text such as "abc", and the catch
                        // below then drops the whole feedback report; the same holds for
                        // busiMsgId, ts, targetType and source.
                        clickIntent.putExtra("msgId", Long.valueOf(msgId));
                    }
                }
                if (message.getExtra().containsKey("busiMsgId")) {
                    String busiMsgId = message.getExtra().get("busiMsgId");
                    if (busiMsgId != null) {
                        clickIntent.putExtra("busiMsgId", Long.valueOf(busiMsgId));
                    }
                }
                if (message.getExtra().containsKey("ts")) {

                    // Example: ts "12345" gives pushTime 12345; a missing or null ts falls back to
                    // the current time in milliseconds.
                    String ts = message.getExtra().get("ts");
                    if (ts != null) {
                        clickIntent.putExtra("pushTime", Long.valueOf(ts));
                    } else {
                        clickIntent.putExtra("pushTime", System.currentTimeMillis());
                    }
                } else {
                    clickIntent.putExtra("pushTime", System.currentTimeMillis());
                }

                if (message.getExtra().containsKey("groupId")) {
                    clickIntent.putExtra("groupId", message.getExtra().get("groupId"));
                }
                if (message.getExtra().containsKey("targetType")) {
                    String val = message.getExtra().get("targetType");
                    if (val != null) {
                        clickIntent.putExtra("targetType", Long.valueOf(val));
                    }
                }
                if (message.getExtra().containsKey("source")) {
                    String val = message.getExtra().get("source");
                    if (val != null) {
                        clickIntent.putExtra("source", Long.valueOf(val));
                    }
                }
            } else {
                // Without extras, custom_content is an empty string and no numeric fields are
                // added.
                clickIntent.putExtra("custom_content", "");
            }
            // Seconds, not milliseconds: 1234567 ms becomes 1234.
            clickIntent.putExtra("timestamps", System.currentTimeMillis() / 1000);

            ServiceStat.appReportNotificationClicked(context, clickIntent);
            // The package is set only after ServiceStat has seen the intent, so the package limit
            // applies just to the broadcast.
            clickIntent.setPackage(context.getPackageName());
            context.sendBroadcast(clickIntent);
        } catch (Throwable ex) {
            TLogger.ee("OtherPush_XG_MI", "onNotificationMessageClicked" + " Throwable:", ex);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        reportNotificationClick(context, message);
    }
}
