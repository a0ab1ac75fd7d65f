// Stand-in for the unserved Tencent push SDK: com.tencent.android.tpush.XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's receiver of push results. The service broadcasts ACTION_FEEDBACK to the app's package,
 * the kind in EXTRA_FEEDBACK: a registration or unregistration result (with EXTRA_ERROR_CODE, 0 is
 * success), a shown notification (its custom content in "custom_content") or a clicked one.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String EXTRA_FEEDBACK = "TPUSH.FEEDBACK";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final int FEEDBACK_REGISTER = 1;
    public static final int FEEDBACK_UNREGISTER = 2;
    public static final int FEEDBACK_SHOWED = 3;
    public static final int FEEDBACK_CLICKED = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only four feedback kinds are dispatched, so onTextMessage and the tag, attribute,
        // account and query callbacks never run from here, whereas the real SDK's receiver calls
        // them; the register and click results are also built empty, unlike the real ones, which
        // carry the token and message.
        switch (intent.getIntExtra(EXTRA_FEEDBACK, 0)) {
            case FEEDBACK_REGISTER:
                onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0), new XGPushRegisterResult());
                break;
            case FEEDBACK_UNREGISTER:
                onUnregisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0));
                break;
            case FEEDBACK_SHOWED:
                onNotificationShowedResult(context, new XGPushShowedResult(intent.getStringExtra("custom_content")));
                break;
            case FEEDBACK_CLICKED:
                onNotificationClickedResult(context, new XGPushClickedResult());
                break;
            default:
                break;
        }
    }

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult notification);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onQueryTagsResult(Context context, int errorCode, String tags, String operation);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);
}
