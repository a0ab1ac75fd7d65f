/*
 * Checks FCTImageModule's picture picking and QR scanning. Picking is run once through a started
 * app host, where JS asks for a pick and the host answers with an activity result. It is run once
 * more on a bare ProxyReactContext that has no activity. Scanning writes a real QR code PNG into a
 * temporary folder and reads its text back through the module's callback.
 */
package com.torverex.base.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torverex.testing.ProxyReactContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import rnhost.AppHost;

/**
 * Native graphics mode gives Bitmap real pixels and real PNG encoding. The QR scan depends on this
 * to read back the picture it wrote.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FCTImageModuleTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test method, so these fields start fresh every time. The
     * context here has no host activity, which the no-activity pick relies on.
     */
    private final ProxyReactContext react = new ProxyReactContext();
    private final FCTImageModule module = new FCTImageModule(react.context);
    private final List<String> results = new ArrayList<>();

    @Test
    public void aPickedPictureReachesJsAndACancelEndsThePickEmpty() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        // Output from the start is dropped, so the first check sees only the pick's intent.
        js.clear();

        host.run("[\"call\",\"FCTImageModule\",\"pickImage\",{\"$cb\":1}]");
        assertEquals("[starts {action=android.intent.action.PICK, data=content://media/external/images/media} (request code 101)]", js.toString());
        // Result code -1 is RESULT_OK with the picked content URI, and callback 1 gets that URI.
        host.run("[\"result\",101,-1,\"content://media/external/images/media/7\"]");
        host.run("[\"call\",\"FCTImageModule\",\"pickImage\",{\"$cb\":2}]");
        // Result code 0 is RESULT_CANCELED, so callback 2 gets no arguments, shown as [].
        host.run("[\"result\",101,0]");

        // Keeps only the lines sent to JS and drops the host's lines about started activities.
        js.removeIf(line -> !line.startsWith("JS <- "));
        assertEquals("[JS <- callback 1 [content://media/external/images/media/7], JS <- callback 2 []]", js.toString());
        host.stop();
    }

    @Test
    public void withoutAnActivityThePickEndsEmpty() {
        module.pickImage(args -> results.add(Arrays.toString(args)));

        assertEquals("[[]]", results.toString());
    }

    @Test
    public void scanImageReadsTheQrCodeOfAPictureAndGivesEmptyForAnUnreadableOne() throws Exception {
        // Encodes a known URL as a 200 by 200 QR matrix, then paints each set cell black and the
        // rest white.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/q?id=42", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File png = folder.newFile("qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("https://example.org/q?id=42", scan("uri", Uri.fromFile(png).toString()));
        // A URI that cannot be read as a picture still gets exactly one argument, an empty string,
        // rather than no answer.
        assertEquals("", scan("uri", "http://example.org/none.png"));
    }

    private String scan(String type, String data) throws InterruptedException {
        // The module's callback adds its arguments here. poll waits up to ten seconds for them.
        BlockingQueue<Object[]> texts = new ArrayBlockingQueue<>(1);
        module.scanImage(JavaOnlyMap.of("type", type, "data", data), texts::add);
        Object[] args = texts.poll(10, TimeUnit.SECONDS);
        // The callback must pass exactly one argument: the decoded text or an empty string.
        assertEquals(1, args.length);
        return (String) args[0];
    }
}
