package com.torverex.push.vip.receiver;

import android.content.Context;
import android.content.Intent;

import com.torverex.push.vip.message.MessageContentParser;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.tencent.android.mzpush.MZPushMessageReceiver;

public class IFMeizuMessageReceiver extends MZPushMessageReceiver {

    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        super.onNotificationClicked(context, message);
        // Custom content may be null if it is not JSON. "messageClick" goes out as a broadcast
        // limited to this app's package, unlike the local ones in IFXingeMessageReceiver.
        String customContent = MessageContentParser.getCustomContent(message.getSelfDefineContentString());
        Intent intent = new Intent("messageClick");
        intent.putExtra("messageItem", customContent);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
