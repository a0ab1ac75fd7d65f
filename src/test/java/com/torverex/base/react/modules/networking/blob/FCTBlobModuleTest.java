/*
 * Makes a blob from two string parts through BlobModule and reads it back through
 * FileReaderModule. This shows the parts are joined in order and stored under the blob id b1.
 */
package com.torverex.base.react.modules.networking.blob;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTBlobModuleTest {
    @Test
    public void aBlobMadeFromPartsIsReadBackAsText() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        host.run("[\"call\",\"BlobModule\",\"createFromParts\",[{\"type\":\"string\",\"data\":\"hello \"},{\"type\":\"string\",\"data\":\"blob\"}],\"b1\"]");
        // Offset 0 and size 10 cover all ten bytes of "hello " plus "blob". Callback 1 gets the
        // text.
        host.run("[\"call\",\"FileReaderModule\",\"readAsText\",{\"blobId\":\"b1\",\"offset\":0,\"size\":10},\"UTF-8\",{\"$cb\":1},{\"$cb\":2}]");
        assertTrue(js.toString(), js.contains("JS <- callback 1 [hello blob]"));
        host.stop();
    }
}
