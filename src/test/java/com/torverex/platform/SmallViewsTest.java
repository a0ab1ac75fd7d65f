/*
 * Checks views that JS creates inside a started app host. A view is judged by snapping the window
 * to pixels, by reading its state through its UIManager tag, and by the lines sent to JS. run
 * turns quote-light command strings into JSON, and show creates a view as the root's only child
 * with a frame. snap, pixel and touch convert between a view's own coordinates and the window or
 * screen. The border-image test sets pictures, and stop closes it along with the host.
 */
package com.torverex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.uimanager.UIManagerModule;
import com.google.android.material.appbar.AppBarLayout;
import com.torverex.datepicker.DatePickerView;
import com.torverex.label.LabelTextView;
import com.torverex.photopicker.ViewIds;
import com.torverex.testing.PictureServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import rnhost.AppHost;

/** The small views of FCTPlatFormPackage, each created by JS's createView in the started app; snaps need NATIVE graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallViewsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A copy-on-write list, so it stays safe to read while lines are appended to it.
     */
    private final List<String> js = new CopyOnWriteArrayList<>();
    private AppHost host;
    private PictureServer pictures;

    @After
    public void stop() throws Exception {
        // Only the border-image test sets pictures, hence the null check.
        if (pictures != null) pictures.close();
        host.stop();
    }

    /** JSON written with ' for " and ` for '. */
    private void run(String command) throws Exception {
        // The order matters: quotes become double quotes first, then backticks become single
        // quotes, so a backtick can put a ' inside a JSON string, as the label's style attribute
        // needs.
        host.run(command.replace('\'', '"').replace('`', '\''));
    }

    private <T extends View> T view(int tag) {
        return (T) host.context.getNativeModule(UIManagerModule.class).resolveView(tag);
    }

    /**
     * Hides the splash screen, then makes the view root 1's only child, framed at the origin with
     * the given size, and returns it resolved by tag.
     */
    private <T extends View> T show(int tag, String manager, String props, int width, int height) throws Exception {
        run("['call','FCTSplashScreenManager','hide']");
        run("['call','UIManager','createView'," + tag + ",'" + manager + "',1," + props + "]");
        run("['call','UIManager','setChildren',1,[" + tag + "]]");
        run("['frame',1," + tag + ",0,0," + width + "," + height + "]");
        return view(tag);
    }

    /** Lays out and draws the window as the console's snap does; gives its pixels. */
    private Bitmap snap() throws Exception {
        File file = folder.newFile();
        run("['snap','" + file + "']");
        return decode(file.getPath());
    }

    private static Bitmap decode(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Reads the snap at a point given in the view's own coordinates, offset by where the view lies
     * in the window, so a negative x reads to the left of the view.
     */
    private int pixel(Bitmap shot, View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return shot.getPixel(at[0] + x, at[1] + y);
    }

    /** The last message that reached JS, the root view's touch events aside. */
    private String last() {
        // Walks back from the newest line and needs at least one match; with none the index falls
        // to -1 and get throws.
        for (int i = js.size() - 1; ; i--) {
            if (js.get(i).startsWith("JS <-") && !js.get(i).contains("receiveTouches")) return js.get(i);
        }
    }

    /** A finger down and up at (x, y) of the view, where it is on the screen. */
    private void touch(View view, int x, int y) throws Exception {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        run("['touch'," + (at[0] + x) + "," + (at[1] + y) + "]");
    }

    /** A 30x30 PNG: blue 10 px corners, red 10 px edges, a transparent middle. */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 30; y++) {
                boolean edgeX = x < 10 || x >= 20, edgeY = y < 10 || y >= 20;
                // Worked points: (5, 5) lies in both edge bands and is blue, (15, 5) lies only in
                // the top band and is red, and (15, 15) lies in neither and is fully transparent.
                image.setRGB(x, y, edgeX && edgeY ? 0xFF0000FF : edgeX || edgeY ? 0xFFFF0000 : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void theBlurViewBlursWhatLiesBehindItAndTintsOnlyItself() throws Exception {
        host = AppHost.start(js::add, true);
        run("['call','FCTSplashScreenManager','hide']");
        run("['call','UIManager','createView',2,'RCTView',1,{'backgroundColor':-65536}]");
        run("['call','UIManager','createView',3,'RCTView',1,{'backgroundColor':-16776961}]");
        run("['call','UIManager','createView',4,'FCTBlurView',1,{'radius':20,'overlayColor':1728053247}]");
        run("['call','UIManager','setChildren',1,[2,3,4]]");
        // View 2 covers x 0 to 100 and view 3 covers x 100 to 200, so the blur view at 50 to 150
        // straddles their seam at x 100.
        run("['frame',1,2,0,0,100,200]");
        run("['frame',1,3,100,0,100,200]");
        run("['frame',1,4,50,50,100,100]");
        snap();
        Bitmap shot = snap();

        // Point (50, 50) of the blur view is window (100, 100), the seam itself, so a blur mixes
        // both sides and lifts both red and blue above 100.
        int seam = pixel(shot, view(4), 50, 50);
        assertTrue(Integer.toHexString(seam), Color.red(seam) > 100 && Color.blue(seam) > 100);
        // Point (-30, 50) is window (20, 100), inside view 2 and outside the blur, so it stays
        // pure red and shows the tint stays within the blur view.
        assertEquals(Color.RED, pixel(shot, view(4), -30, 50));
    }

    @Test
    public void theBorderImageStretchesTheRemotePictureAsANinePatch() throws Exception {
        pictures = new PictureServer(png());
        host = AppHost.start(js::add, true);
        View image = show(2, "FCTBorderImage", "{'originalWidth':30,'originalHeight':30}", 240, 160);
        run("['call','UIManager','updateView',2,'FCTBorderImage',{'slice':{'top':10,'left':10,'right':10,'bottom':10},"
                + "'source':{'uri':'" + pictures.url("/picture.png") + "'}}]");
        // Polls up to 50 times at 200 ms, about 10 s in all, until the downloaded picture has
        // become the background.
        for (int i = 0; i < 50 && image.getBackground() == null; i++) run("['wait',200]");
        Bitmap shot = snap();

        assertTrue(image.getBackground() instanceof NinePatchDrawable);
        // At (234, 5) of the 240-wide view the point lies in the top-right slice, which keeps the
        // picture's blue corner. (120, 155) falls in the stretched bottom edge and is red, and the
        // centre stretches the transparent middle, so it is not red.
        assertEquals(Color.BLUE, pixel(shot, image, 234, 5));
        assertEquals(Color.RED, pixel(shot, image, 120, 155));
        assertFalse(Color.RED == pixel(shot, image, 120, 80));
    }

    @Test
    public void theDateSpinnerShowsTheDateInItsBoundsAndReportsTheUsersDate() throws Exception {
        host = AppHost.start(js::add, false);
        DatePickerView picker = show(2, "FCTDatePicker",
                "{'options':{'date':1699963200000,'minDate':1690000000000,'maxDate':1710000000000}}", 300, 360);
        assertEquals("2023-10-14", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
        // Setting the date from props sends no topChange; only the later change below does.
        assertFalse(js.toString(), js.toString().contains("topChange"));

        picker.updateDate(2024, 0, 5);
        // The reported month is zero-based, like the picker's own month.
        assertTrue(last(), last().endsWith("[2.0, topChange, {year=2024.0, month=0.0, day=5.0}]"));
        assertEquals(1710000000000L, picker.getMaxDate());
    }

    @Test
    public void theLabelShowsHtmlWithItsCssAndKeepsTheTextBeforeBadMarkup() throws Exception {
        host = AppHost.start(js::add, false);
        LabelTextView label = show(2, "FCTLabel", "{'source':{'HTMLString':'<p>a <b>b</b> <span style=`color:#ff0000;font-size:20px`>c</span></p>',"
                + "'truncatingTail':true,'singleLine':true}}", 200, 40);
        Spanned text = (Spanned) label.getText();
        assertEquals("a b c", text.toString().trim());
        // In "a b c" the bold b starts at index 2, and index 4 holds the c, which carries the
        // span's red colour and 20 px size.
        assertEquals(2, text.getSpanStart(text.getSpans(0, text.length(), StyleSpan.class)[0]));
        assertEquals(Color.RED, text.getSpans(4, 5, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(20, text.getSpans(4, 5, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(TextUtils.TruncateAt.END, label.getEllipsize());
        assertEquals(1, label.getMaxLines());

        run("['call','UIManager','updateView',2,'FCTLabel',{'source':{'HTMLString':'<font color=`white`>w</font>'}}]");
        text = (Spanned) label.getText();
        assertEquals(Color.WHITE, text.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // A colour name that is not known colours nothing, and the text after it still shows.
        run("['call','UIManager','updateView',2,'FCTLabel',{'source':{'HTMLString':'<p><font color=`nosuch`>n</font> after</p>'}}]");
        assertEquals("n after", label.getText().toString().trim());

        // Only the text before the <br> is kept.
        run("['call','UIManager','updateView',2,'FCTLabel',{'source':{'HTMLString':'<b>kept</b><br>lost'}}]");
        assertEquals("kept", label.getText().toString());
    }

    /** The device's MediaStore, with three pictures. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row lists id, path, display name, MIME type, size, width and height, matching
            // the image fields the picker reports. MatrixCursor's addRow throws unless the
            // projection has seven columns. A URI whose path contains thumbnails gets an empty
            // cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 1; i <= 3 && !uri.getPath().contains("thumbnails"); i++) {
                cursor.addRow(new Object[]{i, "/sdcard/p" + i + ".jpg", "p" + i + ".jpg", "image/jpeg", 100, 40, 30});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void thePhotoGridListsTheMediaStorePicturesAndReportsSelectionAndPreview() throws Exception {
        // Registered under the media authority, so the picker's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(Media.class, "media");
        host = AppHost.start(js::add, true);
        View picker = show(2, "FCTPhotoPickerView", "{'allowsMultipleSelection':false,'themeColor':'#2080ff'}", 300, 400);
        // The wait and snap let the grid load and lay out its cells before its children are read.
        run("['wait',500]");
        snap();
        RecyclerView grid = picker.findViewById(ViewIds.recyclerViewId);
        assertEquals(3, grid.getAdapter().getItemCount());

        // The check box sits in the picture's top-right corner; the rest of the picture previews it.
        touch(grid.getChildAt(0), 60, 15);
        assertTrue(last(), last().contains("onImageSelectionChange, {images=[{id=1.0, filename=p1.jpg, filesize=100.0, uri=file:///sdcard/p1.jpg, width=40.0, height=30.0}]}"));
        // Single selection: the second pick replaces the first.
        touch(grid.getChildAt(1), 60, 15);
        assertTrue(last(), last().contains("{images=[{id=2.0"));
        touch(grid.getChildAt(2), 15, 60);
        assertTrue(last(), last().contains("onPreview, {image={id=3.0"));
    }

    @Test
    public void theWheelPickerReportsThePositionItSettlesOnAfterADrag() throws Exception {
        host = AppHost.start(js::add, true);
        show(2, "FCTPicker", "{'items':[{'label':'A','value':1},{'label':'B','value':2},{'label':'C','value':3},"
                + "{'label':'D','value':4},{'label':'E','value':5}],'selectedIndex':1,'splitColor':'#2040c0'}", 200, 200);
        // Rows are 40 px high: a finger drags up by two rows from B.
        run("['swipe',100,140,100,60]");
        run("['wait',1000]");

        // From selectedIndex 1, an 80 px drag up over 40 px rows settles two rows on, at position
        // 3.
        assertTrue(last(), last().endsWith("[2.0, topChange, {position=3.0}]"));
    }

    @Test
    public void theWheelPickerTakesAnEmptyListThenAnIndexAndNoOverflow() throws Exception {
        host = AppHost.start(js::add, true);
        show(2, "FCTPicker", "{'items':[]}", 200, 200);
        run("['call','UIManager','updateView',2,'FCTPicker',{'selectedIndex':0,'overflow':null}]");
        // Drawn with the default overflow, hidden; none of it throws.
        snap();
    }

    private static String stacks(List<String> js) {
        StringBuilder out = new StringBuilder();
        for (String line : js) {
            // Pulls the undo and redo counts from each line that carries them, giving undo/redo
            // pairs in message order; each count is matched as a single digit.
            Matcher m = Pattern.compile("sketchUndoStackCount=(\\d)\\.0, sketchRedoStackCount=(\\d)").matcher(line);
            if (m.find()) out.append(m.group(1)).append('/').append(m.group(2)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void theSketchpadStacksPenMarkerStampAndTextLayersAndSavesAJpeg() throws Exception {
        File stamp = folder.newFile("stamp.png");
        Files.write(stamp.toPath(), png());
        host = AppHost.start(js::add, true);
        View sketch = show(2, "FCTSketchpadView", "{'shouldInitContainerWithAnnotateTool':true,'sketchConfig':{'title':'T','titleHeight':20,"
                + "'style':{'color':'#000000','fontSize':12,'backgroundColor':'#ffffff'}}}", 200, 200);
        run("['call','UIManager','dispatchViewManagerCommand',2,0,[{'color':'#fff8dc'}]]");
        run("['call','UIManager','dispatchViewManagerCommand',2,32,[{'strokeColor':'#ff0000','strokeWidth':4}]]");
        // The swipe from (20, 20) to (80, 80) draws the red stroke through (50, 50).
        run("['swipe',20,20,80,80]");
        run("['call','UIManager','dispatchViewManagerCommand',2,34,[{}]]");
        run("['touch',150,40]");
        run("['call','UIManager','dispatchViewManagerCommand',2,35,[{'uri':'file://" + stamp + "','width':20,'height':20}]]");
        Object pad = ((android.view.ViewGroup) sketch).getChildAt(0);
        // Waits up to about 10 s for the stamp picture to load into the current layer before the
        // next touch.
        for (int i = 0; i < 50 && ReflectionHelpers.getField(ReflectionHelpers.getField(pad, "currentLayer"), "bitmap") == null; i++) run("['wait',200]");
        run("['touch',150,150]");
        run("['call','UIManager','dispatchViewManagerCommand',2,33,[{}]]");
        run("['touch',20,150]");
        run("['wait',500]");
        EditText input = ReflectionHelpers.getField(ReflectionHelpers.getField(pad, "currentLayer"), "input");
        input.setText("note");
        run("['call','UIManager','dispatchViewManagerCommand',2,19,[]]");
        // Keeps the save event before the undo and redo below add more lines.
        String saved = last();
        run("['call','UIManager','dispatchViewManagerCommand',2,16,[]]");
        run("['call','UIManager','dispatchViewManagerCommand',2,17,[]]");

        // Each of the four tools adds one layer to the undo stack; command 16 then moves one layer
        // to redo and command 17 moves it back.
        assertEquals(js.toString(), "1/0 2/0 3/0 4/0 3/1 4/0", stacks(js));
        Matcher uri = Pattern.compile("onSketchComplete, \\{uri=file://(.*\\.jpg)\\}").matcher(saved);
        assertTrue(saved, uri.find());
        Bitmap jpeg = decode(uri.group(1));
        // The title band of 20 above the 200 px pad; the pen's line runs through (50, 50).
        assertEquals(220, jpeg.getHeight());
        // Pad point (50, 50) sits 20 px lower in the JPEG because of the title band, hence y 70.
        // JPEG colours shift, so ranges are checked instead of exact red.
        int pen = jpeg.getPixel(50, 70);
        assertTrue(Integer.toHexString(pen), Color.red(pen) > 150 && Color.green(pen) < 120);
    }

    @Test
    public void theAppBarSitsAboveTheScrollingContentAndCollapsesOnCommand() throws Exception {
        host = AppHost.start(js::add, true);
        run("['call','UIManager','createView',2,'FCTCoordinatorLayout',1,{}]");
        run("['call','UIManager','createView',3,'FCTAppBarLayout',1,{'height':100,'elevation':4}]");
        run("['call','UIManager','createView',4,'RCTView',1,{'backgroundColor':-16776961}]");
        run("['call','UIManager','createView',5,'FCTScrollingBehavior',1,{}]");
        run("['call','UIManager','createView',6,'RCTView',1,{'backgroundColor':-65536}]");
        run("['call','UIManager','setChildren',3,[4]]");
        run("['call','UIManager','setChildren',5,[6]]");
        // Children are set from the inside out, and the coordinator is then framed 300 by 400
        // under the root.
        run("['call','UIManager','setChildren',2,[3,5]]");
        run("['call','UIManager','setChildren',1,[2]]");
        run("['frame',1,2,0,0,300,400]");
        run("['frame',3,4,0,0,300,100]");
        run("['frame',5,6,0,0,300,200]");
        snap();
        View bar = view(3), content = view(5);
        assertEquals(100, bar.getHeight());
        // The scrolling content starts below the 100 px bar.
        assertEquals(100, content.getTop());

        // With [false, false] the bar collapses: it moves up its full height, and the content
        // takes its place at the top.
        run("['call','UIManager','dispatchViewManagerCommand',3,1,[false,false]]");
        snap();
        assertEquals(-100, bar.getTop());
        assertEquals(0, content.getTop());

        // Expanded without animation: the bar moves straight back, with no offsets in between.
        List<Integer> offsets = new ArrayList<>();
        ((AppBarLayout) bar).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, offset) -> offsets.add(offset));
        run("['call','UIManager','dispatchViewManagerCommand',3,1,[true,false]]");
        snap();
        // allMatch is also true on an empty list, so the position check below is what proves the
        // bar came back.
        assertTrue(offsets.toString(), offsets.stream().allMatch(offset -> offset == 0));
        assertEquals(0, bar.getTop());
    }

    @Test
    public void theSwipeCaptureReportsTheHorizontalSwipeRatioOnlyWhileSwipeable() throws Exception {
        host = AppHost.start(js::add, false);
        show(11, "FCTFRHorizontalScrollCapture", "{'swipeable':true}", 300, 200);
        run("['swipe',250,100,100,100]");
        // A 150 px drag to the left over the 300 px width gives -150 / 300 = -0.5.
        assertEquals("JS <- RCTEventEmitter.receiveEvent [11.0, onSwiping, {ratio=-0.5}]", last());

        // A vertical drag, or any drag once swipeable is off, reports nothing.
        String seen = js.toString();
        run("['swipe',100,20,100,120]");
        run("['call','UIManager','updateView',11,'FCTFRHorizontalScrollCapture',{'swipeable':false}]");
        run("['swipe',250,100,100,100]");
        // Equal counts of onSwiping pieces mean no new event arrived after seen was taken.
        assertEquals(seen.split("onSwiping").length, js.toString().split("onSwiping").length);
    }
}
