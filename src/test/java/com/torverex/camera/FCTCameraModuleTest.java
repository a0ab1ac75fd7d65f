/*
 * Drives the camera module through the started app host: a JS call to takePicture must launch an
 * image-capture intent that writes into a new media entry, and an OK result for that request must
 * answer the JS callback with the entry's URI.
 */
package com.torverex.camera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTCameraModuleTest {
    @Test
    public void takePictureShootsIntoANewGalleryEntryAndGivesItsUri() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        // Startup lines are dropped so the next assertion sees only what takePicture sends.
        js.clear();

        host.run("[\"call\",\"FCTCameraModule\",\"takePicture\",{\"$cb\":1}]");
        // The output entry is granted to the camera app for reading and writing.
        assertEquals("[starts {action=android.media.action.IMAGE_CAPTURE, flags=0x3, extras={output=content://media/external/images/media/1}} "
                + "(request code 100)]", js.toString());
        // Request code 100 matches the launch above, and -1 is Activity.RESULT_OK, so the module
        // treats the shot as taken.
        host.run("[\"result\",100,-1]");

        assertEquals("JS <- callback 1 [content://media/external/images/media/1]", js.get(js.size() - 1));
        host.stop();
    }
}
