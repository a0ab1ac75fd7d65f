package com.torverex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.JavaOnlyMap;
import com.torverex.base.util.FilePathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTShareManagerTest {
    /** FileProvider keeps its roots in a static cache, while each test has its own app folders. */
    @Before
    public void forgetFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void sharingAnImageOpensTheChooserAndReportsTheOutcomeAsAnEvent() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        FCTShareManager share = (FCTShareManager) host.context.getCatalystInstance().getNativeModule("FCTShareManager");
        File image = new File(FilePathUtils.getShareDirPath(host.activity), "share0.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        js.clear();

        share.shareWithOptions(JavaOnlyMap.of("imageUri", "file://" + image.getPath()));
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.torverex.app.fileprovider/external_cache/share/share0.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppHost.settle(100);
        assertEquals("[JS <- RCTDeviceEventEmitter.emit [shareEventResult, {result=0.0, description=Share success}], "
                + "JS <- RCTDeviceEventEmitter.emit [shareEventResult, {result=1.0, description=User cancelled}]]", js.toString());

        js.clear();
        share.shareWithOptions(JavaOnlyMap.of("imageUri", ""));
        share.shareWithOptions(JavaOnlyMap.of("imageUri", "file://" + image.getPath() + ".gone"));
        AppHost.settle(100);
        assertEquals("[JS <- RCTDeviceEventEmitter.emit [shareEventResult, {result=2.0, description=File open failed}]]", js.toString());
        assertTrue(shadowOf(host.activity).getNextStartedActivityForResult() == null);
        host.stop();
    }
}
