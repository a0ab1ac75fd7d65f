/*
 * Checks the snapshot module end to end through the app host: a scroll view with a taller coloured
 * child is laid out, then regions and long screenshots are requested by bridge calls whose
 * callbacks carry a file URI, a result code and a height. Host "wait" commands run frames so the
 * asynchronous captures can finish before the callbacks are checked. It also checks the failures
 * for an empty region and a stopped long screenshot, the cropper's clipping to the bitmap, and
 * FLAG_SECURE on the activity's window.
 */
package com.torverex.snapshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTSnapshotManagerTest {
    /**
     * The placeholders are x, width, isLongScreenShot and the callback id; the host turns the
     * {"$cb": n} object into the number n, which comes back as "callback n". Tag 2 is both the
     * scroll view and the captured view.
     */
    private static final String SHOT = "[\"call\",\"FCTSnapshotManager\",\"takeSnapshot\",{\"x\":%d,\"y\":0,\"width\":%d,\"height\":100,"
            + "\"useRecord\":false,\"isLongScreenShot\":%b,\"scrollViewID\":2,\"captureViewID\":2},{\"$cb\":%d}]";

    @Test
    public void aRegionAndALongScreenshotOfAScrollViewComeBackAsPictureFiles() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        // Tag 1 is the root; the scroll view holds view 3, whose frame of 320 x 250 is taller than
        // the scroll view's 320 x 100, so there is content to page through.
        host.run("[\"call\",\"UIManager\",\"createView\",2,\"FCTScrollView\",1,{}]");
        host.run("[\"call\",\"UIManager\",\"createView\",3,\"RCTView\",1,{\"backgroundColor\":-14663488}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",2,[3]]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[2]]");
        host.run("[\"frame\",1,2,0,0,320,100]");
        host.run("[\"frame\",2,3,0,0,320,250]");
        js.clear();

        host.run(String.format(SHOT, 0, 160, false, 1));
        host.run("[\"wait\",500]");
        // A 160 wide region keeps the requested height of 100 and is written as a JPEG named
        // share0.
        assertTrue(js.toString(), js.get(0).matches("JS <- callback 1 \\[\\{uri=file://.*/share0.jpg, resultCode=0.0, height=100.0}]"));
        assertTrue(new File(js.get(0).replaceAll(".*uri=file://(.*?),.*", "$1")).isFile());
        // The long screenshot pages down the 250 high content 99 at a time, drawing a page at each scroll offset and the
        // end; its height is the content's, to the pixel.
        View scrollView = host.context.getNativeModule(UIManagerModule.class).resolveView(2);
        List<Integer> pages = new ArrayList<>();
        // The foreground is drawn with view 3, so each draw into a narrower canvas logs the scroll
        // offset a screenshot page was taken at.
        host.context.getNativeModule(UIManagerModule.class).resolveView(3).setForeground(new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                // The screenshot draws its pages at half scale; the screen's own frames are full width.
                if (canvas.getWidth() < scrollView.getWidth()) pages.add(scrollView.getScrollY());
            }
        });
        host.run(String.format(SHOT, 0, 0, true, 2));
        host.run("[\"wait\",4000]");
        // Offsets 0 and 99, then 150, which is the content's 250 less the visible 100.
        assertEquals(List.of(0, 99, 150), pages);
        assertTrue(js.toString(), js.get(1).matches("JS <- callback 2 \\[\\{uri=file://.*/share1.jpg, resultCode=0.0, height=248.0}]"));

        // A region asked for as png is written as a PNG file.
        host.run(String.format(SHOT, 0, 160, false, 3).replace("{\"x\"", "{\"format\":\"png\",\"x\""));
        host.run("[\"wait\",500]");
        assertTrue(js.toString(), js.get(2).matches("JS <- callback 3 \\[\\{uri=file://.*/share2.png, resultCode=0.0, height=100.0}]"));
        byte[] png = java.nio.file.Files.readAllBytes(new File(js.get(2).replaceAll(".*uri=file://(.*?),.*", "$1")).toPath());
        // A PNG file starts with the bytes 0x89 'P' 'N' 'G'.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        host.stop();
    }

    @Test
    public void aRegionOfNoWidthOrAStoppedLongScreenshotGiveNoPictureAndRegionsStayInTheBitmap() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        host.run("[\"call\",\"UIManager\",\"createView\",2,\"FCTScrollView\",1,{}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[2]]");
        host.run("[\"frame\",1,2,0,0,320,100]");
        js.clear();
        // A region of width 0 answers resultCode 2 with an empty uri, and so does the long
        // screenshot stopped right after it starts.
        host.run(String.format(SHOT, 0, 0, false, 1));
        host.run(String.format(SHOT, 0, 0, true, 2));
        host.run("[\"call\",\"FCTSnapshotManager\",\"stopLongScreenShot\"]");
        assertEquals("[JS <- callback 1 [{uri=, resultCode=2.0, height=0.0}], JS <- callback 2 [{uri=, resultCode=2.0, height=0.0}]]",
                js.toString());

        // From x 300 a region 100 wide would pass the 320 wide bitmap, so the crop keeps the 20
        // pixels left; the height stays 50.
        Bitmap cropped = SnapshotManager.BitmapCropper.crop(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888), 320, 470,
                new SnapshotOptions(300, -5, 100, 50, false));
        assertEquals(20, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        host.stop();
    }

    @Test
    public void screenshotsAreBlockedAndAllowedAgainOnTheActivitysWindow() throws Exception {
        AppHost host = AppHost.start(line -> { }, false);
        host.run("[\"call\",\"FCTSnapshotManager\",\"setScreenShotEnabled\",false]");
        // Disabling screenshots sets FLAG_SECURE on the window's attributes, and enabling them
        // clears it again.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        host.run("[\"call\",\"FCTSnapshotManager\",\"setScreenShotEnabled\",true]");
        assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        host.stop();
    }
}
