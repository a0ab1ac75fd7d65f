/*
 * Tests the NFC module against a proxy context without an app host. Each test resumes the context
 * with a bare activity, then asks for the reader's state and for one tag. Answers arrive through
 * callbacks whose arguments are stringified into one list, so both their order and their values
 * are checked. Without hardware both calls answer before the assertions, while with an enabled
 * adapter the tag answer comes only once a tag is dispatched.
 */
package com.torverex.nfc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The NFC reader is Robolectric's ShadowNfcAdapter, without hardware unless a test adds it. */
@RunWith(RobolectricTestRunner.class)
public class FCTNfcManagerTest {
    private final ProxyReactContext react = new ProxyReactContext();
    private final FCTNfcManager nfc = new FCTNfcManager(react.context);
    private final List<String> answers = new ArrayList<>();

    @Test
    public void withoutNfcHardwareTheAnswerIsUnavailable() {
        react.context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());

        nfc.getState(args -> answers.add(Arrays.toString(args)));
        nfc.readTag(args -> answers.add(Arrays.toString(args)));

        // Each call answers once, with unavailable as its only argument.
        assertEquals("[[unavailable], [unavailable]]", answers.toString());
    }

    @Test
    public void aTagHeldToTheDeviceGivesItsIdAndEndsTheReading() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(react.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        react.context.onHostResume(activity);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(adapter).setEnabled(true);

        nfc.getState(args -> answers.add(Arrays.toString(args)));
        nfc.readTag(args -> answers.add(Arrays.toString(args)));
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, 0x3F}, new int[0], new Bundle[0], 0L);
        shadowOf(adapter).dispatchTagDiscovered(tag);

        assertEquals(2, answers.size());
        assertEquals("[enabled]", answers.get(0));
        // Reading one tag also ends reader mode.
        assertFalse(shadowOf(adapter).isInReaderMode());
        // The first argument is null and the second is the tag id in uppercase hex, two digits per
        // byte, so 0x04, 0xA1, 0x3F read 04A13F.
        assertEquals("[null, 04A13F]", answers.get(1));
    }
}
