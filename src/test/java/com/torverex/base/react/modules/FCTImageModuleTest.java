package com.torverex.base.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torverex.base.util.MediaPickerHelper;
import com.torverex.testing.ProxyReactContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FCTImageModuleTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final ProxyReactContext react = new ProxyReactContext();
    private final FCTImageModule module = new FCTImageModule(react.context);
    private final List<String> results = new ArrayList<>();

    @Test
    public void aPickedPictureReachesJsAndACancelEndsThePickEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        react.context.onHostResume(activity);

        module.pickImage(args -> results.add(Arrays.toString(args)));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
        // What BaseActivity.onActivityResult does with every result.
        MediaPickerHelper.getInstance(activity).onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        module.pickImage(args -> results.add(Arrays.toString(args)));
        MediaPickerHelper.getInstance(activity).onActivityResult(101, Activity.RESULT_CANCELED, null);

        assertEquals("[[content://media/external/images/media/7], []]", results.toString());
    }

    @Test
    public void withoutAnActivityThePickEndsEmpty() {
        module.pickImage(args -> results.add(Arrays.toString(args)));

        assertEquals("[[]]", results.toString());
    }

    @Test
    public void scanImageReadsTheQrCodeOfAPictureAndGivesEmptyForAnUnreadableOne() throws Exception {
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
        assertEquals("", scan("uri", "http://example.org/none.png"));
    }

    private String scan(String type, String data) throws InterruptedException {
        BlockingQueue<Object[]> texts = new ArrayBlockingQueue<>(1);
        module.scanImage(JavaOnlyMap.of("type", type, "data", data), texts::add);
        Object[] args = texts.poll(10, TimeUnit.SECONDS);
        assertEquals(1, args.length);
        return (String) args[0];
    }
}
