/*
 * Drives the share module through the app host as JS would: a picture written to the share folder
 * goes to shareWithOptions, the recorded Activity start must be a chooser around a SEND of a
 * content URI, and the activity results fed back under request code 1 must come out in order as
 * shareEventResult events, followed by URIs that cannot be opened.
 */
package com.torverex.share;

import static org.junit.Assert.assertEquals;

import com.torverex.base.util.FilePathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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
        File image = new File(FilePathUtils.getShareDirPath(host.activity), "share0.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        // $EXTERNAL_CACHE is filled in by the host with the app's folder before the call runs; %s
        // takes a suffix, so ".gone" names a file that was never written.
        String share = "[\"call\",\"FCTShareManager\",\"shareWithOptions\",{\"imageUri\":\"file://$EXTERNAL_CACHE/share/share0.jpg%s\"}]";
        js.clear();

        host.run(String.format(share, ""));
        assertEquals("[starts {action=android.intent.action.CHOOSER, extras={android.intent.extra.INTENT={action=android.intent.action.SEND, "
                + "type=image/*, flags=0x1, extras={android.intent.extra.STREAM=content://com.torverex.app.fileprovider/external_cache/share/share0.jpg}}, "
                + "android.intent.extra.TITLE=Share to}} (request code 1)]", js.toString());
        // Result code -1 is RESULT_OK and is reported as result 0; the 0 two commands on is
        // RESULT_CANCELED and is reported as result 1.
        host.run("[\"result\",1,-1]");
        host.run(String.format(share, ""));
        host.run("[\"result\",1,0]");
        host.run(String.format(share, ".gone"));
        // A URI with no path, like a data: URI, fails to open as well.
        host.run("[\"call\",\"FCTShareManager\",\"shareWithOptions\",{\"imageUri\":\"data:image/png;base64,AAAA\"}]");
        host.run("[\"call\",\"FCTShareManager\",\"shareWithOptions\",{\"imageUri\":\"\"}]");

        // Keeps only what reached JS, dropping the host's own lines such as the Activity starts.
        js.removeIf(line -> !line.startsWith("JS <- "));
        assertEquals("[JS <- RCTDeviceEventEmitter.emit [shareEventResult, {result=0.0, description=Share success}], "
                + "JS <- RCTDeviceEventEmitter.emit [shareEventResult, {result=1.0, description=User cancelled}], "
                + "JS <- RCTDeviceEventEmitter.emit [shareEventResult, {result=2.0, description=File open failed}], "
                + "JS <- RCTDeviceEventEmitter.emit [shareEventResult, {result=2.0, description=File open failed}]]", js.toString());
        host.stop();
    }
}
