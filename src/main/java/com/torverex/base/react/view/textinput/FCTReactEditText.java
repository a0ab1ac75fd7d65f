/*
 * Extends React Native's edit text so that a password field with text is cleared when the activity
 * resumes, and JavaScript is told about the change. The constructor registers a local broadcast
 * receiver for the resume action and caches the event dispatcher. setIsPassWord marks the field as
 * a password, and unregisterReceiver detaches the receiver when the view is dropped.
 */
package com.torverex.base.react.view.textinput;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.textinput.ReactEditText;
import com.facebook.react.views.textinput.ReactTextChangedEvent;
import com.torverex.base.IFLogger;
import com.torverex.base.util.FlagStore;

public class FCTReactEditText extends ReactEditText {

    private EventDispatcher eventDispatcher;
    private Context reactContext;
    private boolean isPassWord = false;

    public FCTReactEditText(ReactContext context) {
        super(context);
        final IntentFilter filter = new IntentFilter("android.intent.activity.resume");
        LocalBroadcastManager.getInstance(context).registerReceiver(resumeReceiver, filter);
        eventDispatcher = context.getNativeModule(UIManagerModule.class).getEventDispatcher();
        reactContext = context;
    }

    private BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only the resume action triggers the clear, even though the filter already limits the
            // receiver to it.
            if ("android.intent.activity.resume".equals(action)) {
                onActivityResume();
            }
        }
    };

    private void onActivityResume() {
        // All four conditions must hold: the field is a password, it is enabled, it holds text,
        // and the FlagStore flag is on. An empty field is skipped, so no empty change event is
        // sent for it.
        boolean shouldClearText = isPassWord && isEnabled() && !TextUtils.isEmpty(getText())
            && FlagStore.isEnabled();
        if (shouldClearText) {
            // clear the password text and report the change to JS
            clearText();
            // The event carries an empty string and a newly incremented counter, so JS receives
            // the cleared value as the latest change for this view id.
            eventDispatcher.dispatchEvent(new ReactTextChangedEvent(
                getId(), "", incrementAndGetEventCounter()));
        }
    }

    public void clearText() {
        setText("");
    }

    public void unregisterReceiver() {
        // A view without a context has nothing to unregister.
        if (reactContext != null) {
            try {
                LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(resumeReceiver);
            } catch (IllegalArgumentException e) {
                IFLogger.error("local receiver has already unregistered");
            }
        }
    }

    public void setIsPassWord(boolean isPwd) {
        isPassWord = isPwd;
    }

}
