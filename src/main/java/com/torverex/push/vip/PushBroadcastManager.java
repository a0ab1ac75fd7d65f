/*
 * Process-wide holder of three local broadcast receivers that connect push events to PushSession:
 * registration success, unregistration success and shown messages. registerReceivers, called on
 * each registerPush, first removes the previous set. The unregister receiver removes all three
 * once unregistration succeeds. The message receiver parses the payload as JSON and forwards it,
 * and resets the badge when the app is in the background.
 */
package com.torverex.push.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torverex.base.IFLogger;
import com.torverex.base.util.AppState;
import com.torverex.push.vip.badge.BadgeManager;

import org.json.JSONObject;

public class PushBroadcastManager {

    private Context appContext;
    private RegisterReceiver registerReceiver;
    private MessageShowReceiver messageReceiver;
    private UnregisterReceiver unregisterReceiver;

    private static PushBroadcastManager instance;

    private PushBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Double-checked lazy creation; the context from the first call is kept and later ones are
     * ignored.
     */
    static PushBroadcastManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (PushBroadcastManager.class) {
                if (instance == null) {
                    instance = new PushBroadcastManager(appContext);
                }
            }
        }

        return instance;
    }

    /**
     * Each call replaces the stored receivers.
     */
    public void registerReceivers() {
        // Ensures repeated registerPush calls leave one receiver per action.
        unregisterReceivers();
        registerReceiver = new RegisterReceiver();
        unregisterReceiver = new UnregisterReceiver();
        messageReceiver = new MessageShowReceiver();
        // The actions registerSuccess, unRegisterSuccess and messageShow are received only from
        // this process's LocalBroadcastManager.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(registerReceiver, new IntentFilter("registerSuccess"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(unregisterReceiver, new IntentFilter("unRegisterSuccess"));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("messageShow"));
    }

    /**
     * Receivers that were never created are skipped; the fields keep their references after
     * removal.
     */
    public void unregisterReceivers() {
        if (registerReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(registerReceiver);
        }
        if (unregisterReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(unregisterReceiver);
        }
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
        }
    }

    class RegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushSession.onRegisterSucceed(context);
        }
    }

    class UnregisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushSession.onUnregisterSucceed(context);
            // Done after the callback, which is why unregisterPush itself leaves the receivers in
            // place.
            unregisterReceivers();
        }
    }

    class MessageShowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //推送消息数据
            String rawMessage = intent.getStringExtra("messageItem");
            try {
                JSONObject messageItem = new JSONObject(rawMessage);
                PushSession.handleReceivedMessage(messageItem);
            } catch (Exception ignored) {
                IFLogger.error("IFCustomReceiverManager", "parse messageItem err");
            }

            //如果应用处于非前台状态，需要重置角标
            if (!AppState.isAppInForeground(context)) {
                BadgeManager.resetBadge(context);
            }
        }
    }
}
