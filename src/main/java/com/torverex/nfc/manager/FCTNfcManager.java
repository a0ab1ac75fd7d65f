package com.torverex.nfc.manager;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Tells JS whether NFC is there and switched on, and reads the id of the next tag held to the
 * device.
 */
public class FCTNfcManager extends ReactContextBaseJavaModule {

    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V;

    public FCTNfcManager(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "FCTNfcManager";
    }

    /**
     * The callback gets "unavailable" (no NFC hardware), "disabled" or "enabled".
     */
    @ReactMethod
    public void getState(Callback callback) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getReactApplicationContext());
        callback.invoke(adapter == null ? "unavailable" : adapter.isEnabled() ? "enabled" : "disabled");
    }

    /**
     * The callback gets (null, tag id in hex) for the next tag, or ("unavailable") when there is no
     * NFC hardware or no activity to read in.
     */
    @ReactMethod
    public void readTag(final Callback callback) {
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getReactApplicationContext());
        final Activity activity = getCurrentActivity();
        if (adapter == null || activity == null) {
            callback.invoke("unavailable");
            return;
        }
        adapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(Tag tag) {
                adapter.disableReaderMode(activity);
                StringBuilder id = new StringBuilder();
                for (byte b : tag.getId()) {
                    id.append(String.format("%02X", b));
                }
                callback.invoke(null, id.toString());
            }
        }, READER_FLAGS, null);
    }
}
