/*
 * Configures the XGPush SDK and its vendor push channels, then binds the user alias to the push
 * account. The constructor sets the vendor ids and keys, which it reads from app string resources,
 * before any register or unregister call on the instance. Registration calls super first, then
 * registers the device and binds the alias. Unregistering clears the stored alias and then deletes
 * the account binding.
 */
package com.torverex.push.vip.channel;

import android.content.Context;

import com.torverex.base.IFLogger;
import com.torverex.base.util.ApplicationHolder;
import com.torverex.push.vip.PushStringIds;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class VipChannel extends PushChannel {

    public VipChannel(Context context, boolean blackMode) {
        String xiaomi_id = ApplicationHolder.getApplication().getString(PushStringIds.MI_APP_ID);
        String xiaomi_key = ApplicationHolder.getApplication().getString(PushStringIds.MI_APP_KEY);
        String meizu_id = ApplicationHolder.getApplication().getString(PushStringIds.MZ_APP_ID);
        String meizu_key = ApplicationHolder.getApplication().getString(PushStringIds.MZ_APP_KEY);
        String oppo_id = ApplicationHolder.getApplication().getString(PushStringIds.OPPO_APP_ID);
        String oppo_key = ApplicationHolder.getApplication().getString(PushStringIds.OPPO_APP_KEY);

        // blackMode is passed straight through to decide whether vendor channels are enabled, and
        // debug output stays off.
        XGPushConfig.enableOtherPush(context, blackMode);
        XGPushConfig.enableDebug(context.getApplicationContext(), false);

        XGPushConfig.setMiPushAppId(context, xiaomi_id);
        XGPushConfig.setMiPushAppKey(context, xiaomi_key);
        XGPushConfig.setMzPushAppId(context, meizu_id);
        XGPushConfig.setMzPushAppKey(context, meizu_key);
        XGPushConfig.enableOppoNotification(context.getApplicationContext(), true);
        XGPushConfig.setOppoPushAppId(context.getApplicationContext(), oppo_id);
        XGPushConfig.setOppoPushAppKey(context.getApplicationContext(), oppo_key);
        XGPushConfig.setHuaweiDebug(false);
        IFLogger.info("IFPushChannelXinge", "Init Vip Push Channel");
    }

    @Override
    public void registerPush(Context context, String alias) {
        super.registerPush(context, alias);
        try {
            // The device is registered before the alias is bound; a failure in either is logged
            // and swallowed, so callers get no error.
            XGPushManager.registerPush(context.getApplicationContext());
            XGPushManager.bindAccount(context.getApplicationContext(), alias);
        } catch (Exception exception) {
            IFLogger.error("信鸽注册失败", exception);
        }
    }

    @Override
    public void unregisterPush(Context context, String alias) {
        super.unregisterPush(context, alias);
        try {
            XGPushManager.delAccount(context, alias);
        } catch (Exception exception) {
            IFLogger.info("IFPushChannelXinge", "error in unregisterPush XinGe");
        }
    }

    /**
     * Because this override is empty, super.registerPush neither deletes the stored alias nor
     * unbinds it from the account here.
     */
    @Override
    protected void removeAlias(Context context, String user) {
        // 这里不处理旧别名
    }
}
