/*
 * Robolectric tests of the BI cross table as JS uses it. show sends createView, setChildren and
 * frame through AppHost for a FCTBICrossTableView with tag 2, then returns its TableContainerView.
 * The container holds four FCTTableView children, addressed by index 0 to 3. From the assertions:
 * 0 is the frozen corner, 1 the frozen column's rows, 2 the header row's other cells, and 3 the
 * scrolling body. The helpers reach the text, icon and drawee of a cell by fixed child indexes, so
 * they depend on the item's view layout. Each test gets a fresh host and picture server in
 * @Before, with windows marked visible, and both are closed in @After.
 */
package com.torverex.bi.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.uimanager.UIManagerModule;
import com.torverex.app.R;
import com.torverex.bi.table.bean.Border;
import com.torverex.testing.PictureServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rnhost.AppHost;

/** The BI cross table as JS shows it, through the app's start (TorveRexPackage). */
@RunWith(RobolectricTestRunner.class)
public class FCTCrossTableViewManagerTest {
    /** 3 x 3 cells of 100 x 40 dp, one header row and one frozen column: text, icon, data bar and image cells (PICTURE: a served one). */
    private static final String OPTIONS = """
            {"defaultCellStyle": {"textColor": "#333333", "textSize": 12, "borderWidth": 1}, "frozenRow": 1, "frozenCol": 1,
             "isRefreshData": true, "widthList": [100, 100, 100], "heightList": [40, 40, 40], "data": [
              [{"text": "Region", "row": 0, "col": 0, "rowSpan": 1, "colSpan": 1, "type": 0, "style": {"bold": true}},
               {"text": "Sales", "row": 0, "col": 1, "rowSpan": 1, "colSpan": 1, "type": 0},
               {"text": "Photo", "row": 0, "col": 2, "rowSpan": 1, "colSpan": 1, "type": 0}],
              [{"text": "East", "row": 1, "col": 0, "rowSpan": 1, "colSpan": 1, "type": 0, "style": {"leftIcon": "pin"}},
               {"text": "120", "row": 1, "col": 1, "rowSpan": 1, "colSpan": 1, "type": 0,
                "style": {"dataBar": {"color": "#4CAF50", "startPercent": 0, "endPercent": 0.4, "inset": 2}}},
               {"text": "file:///missing.png", "row": 1, "col": 2, "rowSpan": 1, "colSpan": 1, "type": 1}],
              [{"text": "West", "row": 2, "col": 0, "rowSpan": 1, "colSpan": 1, "type": 0},
               {"text": "80", "row": 2, "col": 1, "rowSpan": 1, "colSpan": 1, "type": 0},
               {"text": "PICTURE", "row": 2, "col": 2, "rowSpan": 1, "colSpan": 1, "type": 1}]]}""";

    /**
     * Every message the host records between native code and JS, in order. The tap checks read the
     * last entry.
     */
    private final List<String> js = new ArrayList<>();
    private AppHost host;
    private PictureServer pictures;

    @Before
    public void start() throws Exception {
        // The resumed activity's window is visible, as on a device (Robolectric marks it so itself only under NATIVE
        // graphics); the cells' drawees load only in a visible window.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        host = AppHost.start(js::add, false);
        pictures = new PictureServer();
    }

    @After
    public void stop() throws Exception {
        pictures.close();
        host.stop();
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    /**
     * PICTURE is replaced with the server's URL before the options are quoted into the createView
     * props. stickyHeader is set, and the table later gets a 300 x 120 frame under root 1.
     */
    private TableContainerView show(String options) throws Exception {
        host.run("[\"call\",\"UIManager\",\"createView\",2,\"FCTBICrossTableView\",1,{\"stickyHeader\":true,\"options\":"
                + JSONObject.quote(options.replace("PICTURE", pictures.url("/picture.png"))) + "}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[2]]");
        host.run("[\"frame\",1,2,0,0,300,120]");
        // Tag 2 is resolved through the UIManager to reach the created native view.
        return (TableContainerView) host.context.getNativeModule(UIManagerModule.class).resolveView(2);
    }

    /** The content row (child 0 of the item): left icon, text layout, right icon. */
    private static ViewGroup content(TableContainerView table, int quadrant, int position) {
        FCTTableView quarter = (FCTTableView) table.getChildAt(quadrant);
        // findViewByPosition gives only items that are laid out, so an off-screen position yields
        // null here and the cast chain fails.
        return (ViewGroup) ((ViewGroup) quarter.getLayoutManager().findViewByPosition(position)).getChildAt(0);
    }

    /** The drawee of an image cell of the bottom-right quadrant. */
    private static SimpleDraweeView drawee(TableContainerView table, int position) {
        // Child 1 of the content row is the middle slot. In a text cell it holds the TextView; in
        // an image cell its first child is the drawee.
        return (SimpleDraweeView) ((ViewGroup) content(table, 3, position).getChildAt(1)).getChildAt(0);
    }

    private static String text(ViewGroup content) {
        return ((TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    /** The texts a quadrant shows, in the order of its cells. */
    private static String texts(TableContainerView table, int quadrant) {
        FCTTableView quarter = (FCTTableView) table.getChildAt(quadrant);
        String[] out = new String[quarter.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            View child = quarter.getChildAt(i);
            // Each text is stored at its adapter position, not its child index, so the result
            // reads in cell order. A quadrant with no children gives an empty string.
            out[quarter.getChildAdapterPosition(child)] = text((ViewGroup) ((ViewGroup) child).getChildAt(0));
        }
        return String.join(" ", out);
    }

    /** rows x columns text cells "r<row>c<col>" of 60 x 40 dp with the given frozen rows and columns. */
    private static String grid(int rows, int columns, int frozenRow, int frozenCol) throws Exception {
        // Builds options in the same shape as OPTIONS, with each cell's text naming its row and
        // column. For example, grid(2, 4, 0, 2) gives r0c0 to r1c3, every width 60 and every
        // height 40.
        JSONArray data = new JSONArray();
        for (int r = 0; r < rows; r++) {
            JSONArray row = new JSONArray();
            for (int c = 0; c < columns; c++) {
                row.put(new JSONObject().put("text", "r" + r + "c" + c).put("row", r).put("col", c).put("rowSpan", 1).put("colSpan", 1).put("type", 0));
            }
            data.put(row);
        }
        return new JSONObject().put("defaultCellStyle", new JSONObject().put("textSize", 12)).put("frozenRow", frozenRow).put("frozenCol", frozenCol)
                .put("isRefreshData", true).put("widthList", new JSONArray(java.util.Collections.nCopies(columns, 60)))
                .put("heightList", new JSONArray(java.util.Collections.nCopies(rows, 40))).put("data", data).toString();
    }

    @Test
    public void theTableShowsItsCellsInFourQuadrantsAndTapsReachJs() throws Exception {
        // The name pin is registered before the table is shown, so the leftIcon of East resolves
        // to text_icon_type7.
        host.run("[\"call\",\"FCTIconRegistry\",\"registerIconMap\",{\"pin\":[\"text_icon_type7\"]}]");
        TableContainerView table = show(OPTIONS);

        assertEquals("Region", text(content(table, 0, 0)));
        assertEquals("West", text(content(table, 1, 1)));
        assertEquals("Photo", text(content(table, 2, 1)));
        assertEquals("80", text(content(table, 3, 2)));
        View quarter = table.getChildAt(3);
        // The body quadrant starts after the 100 dp frozen column and the 40 dp header row. These
        // px values equal the dp values, so px and dp match at this test's density.
        assertEquals(100, quarter.getLeft());
        assertEquals(40, quarter.getTop());
        // Four items: the 2 x 2 block of rows 1-2 and columns 1-2.
        assertEquals(4, ((ViewGroup) quarter).getChildCount());
        // Left icon only where the style names one.
        assertEquals(View.VISIBLE, content(table, 1, 0).getChildAt(0).getVisibility());
        assertEquals(View.GONE, content(table, 1, 1).getChildAt(0).getVisibility());
        assertEquals(R.drawable.text_icon_type7, shadowOf((BitmapDrawable) ((ImageView) content(table, 1, 0).getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Data bar from 0 to 40% inside a 2 px inset of the 100 px cell: layer 1 spans 2 .. 100 - 60.
        LayerDrawable bar = (LayerDrawable) content(table, 3, 0).getBackground();
        assertEquals(2, bar.getNumberOfLayers());
        assertEquals(2, bar.getLayerInsetLeft(1));
        assertEquals(60, bar.getLayerInsetRight(1));
        // The Photo header cell has no data bar, and its background has a single layer.
        assertEquals(1, ((LayerDrawable) content(table, 2, 0).getBackground()).getNumberOfLayers());
        // A cell without a style of its own takes the default's border, as a styled one does.
        assertEquals(1f, ((Border) ((FCTTableView) table.getChildAt(2)).getLayoutManager().findViewByPosition(0).getTag(TableItemIds.tableItemId)).getWidth(), 0f);
        // The image cells fetch the served picture; a missing one shows the failure icon (Fresco's layer 5).
        host.run("[\"wait\",1000]");
        // Only the PICTURE cell asks the server; the file URL of the other image cell makes no
        // server request.
        assertEquals(List.of("/picture.png"), pictures.requested);
        FadeDrawable layers = (FadeDrawable) drawee(table, 1).getHierarchy().getTopLevelDrawable().getCurrent();
        assertTrue(layers.isLayerOn(5));
        assertEquals(R.drawable.public_base_assets_icons_bi_others_image_load_fail,
                shadowOf((BitmapDrawable) layers.getDrawable(5).getCurrent()).getCreatedFromResId());

        // Going by the recorded event, the host's tap on tag 2 lands on the 120 cell at row 1, col
        // 1, a plain click of type 0.
        host.run("[\"tap\",2]");
        host.run("[\"wait\",400]");
        // Read after the wait, so the last entry is the click event.
        String first = js.get(js.size() - 1);
        assertTrue(first, first.startsWith("JS <- RCTEventEmitter.receiveEvent [2.0, onCellClicked, {col=1.0, row=1.0,"));
        assertTrue(first.endsWith("type=0.0}]"));

        // On the left icon of "East" (bottom-left quadrant, 18 dp icon centred in the 40 dp row).
        touch(table, MotionEvent.ACTION_DOWN, 9, 60);
        touch(table, MotionEvent.ACTION_UP, 9, 60);
        host.run("[\"wait\",400]");
        String last = js.get(js.size() - 1);
        assertTrue(last, last.startsWith("JS <- RCTEventEmitter.receiveEvent [2.0, onCellClicked, {col=0.0, row=1.0,"));
        assertTrue(last.endsWith("type=1.0}]"));

        // The same options naming an unknown left icon show no icon where "pin" showed one.
        host.run("[\"call\",\"UIManager\",\"updateView\",2,\"FCTBICrossTableView\",{\"options\":"
                + JSONObject.quote(OPTIONS.replace("PICTURE", pictures.url("/picture.png")).replace("\"pin\"", "\"nosuch\"")) + "}]");
        host.run("[\"wait\",500]");
        // With an unknown name, the ImageView holds a BitmapDrawable with no bitmap in place of
        // the pin image.
        assertNull(((BitmapDrawable) ((ImageView) content(table, 1, 0).getChildAt(0)).getDrawable()).getBitmap());

        // New options of another shape show their own cells only: 2 rows of 4 columns, the first 2 frozen, no frozen row.
        host.run("[\"call\",\"UIManager\",\"updateView\",2,\"FCTBICrossTableView\",{\"options\":" + JSONObject.quote(grid(2, 4, 0, 2)) + "}]");
        host.run("[\"wait\",500]");
        assertEquals("", texts(table, 0));
        assertEquals("r0c0 r0c1 r1c0 r1c1", texts(table, 1));
        assertEquals("", texts(table, 2));
        assertEquals("r0c2 r0c3 r1c2 r1c3", texts(table, 3));
        // The same tap now reports row 1, col 2, so clicks map to the new grid.
        host.run("[\"tap\",2]");
        host.run("[\"wait\",400]");
        last = js.get(js.size() - 1);
        assertTrue(last, last.startsWith("JS <- RCTEventEmitter.receiveEvent [2.0, onCellClicked, {col=2.0, row=1.0,"));
    }

    @Test
    public void aPinchZoomsTheTablesUntilGesturesAreBlockedAndResetRestoresTheScale() throws Exception {
        TableContainerView table = show(OPTIONS);
        // The command ids are read from the UIManager constants under the view's name, so the test
        // does not fix their numbers.
        Map<?, ?> commands = (Map<?, ?>) ((Map<?, ?>) host.context.getNativeModule(UIManagerModule.class)
                .getConstants().get("FCTBICrossTableView")).get("Commands");

        // The pinch scales every quadrant alike; this is checked on the body's X scale and the
        // corner's Y scale.
        pinch(table);
        assertEquals(4f / 3, table.getChildAt(3).getScaleX(), 0.01f);
        assertEquals(4f / 3, table.getChildAt(0).getScaleY(), 0.01f);

        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",2," + commands.get("resetTableScale") + ",[]]");
        assertEquals(1f, table.getChildAt(3).getScaleX(), 0f);

        // With gestures blocked, the same pinch leaves the scale at 1.
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",2," + commands.get("setGesturesBlocked") + ",[true]]");
        pinch(table);
        assertEquals(1f, table.getChildAt(3).getScaleX(), 0f);
    }

    @Test
    public void optionsThatAreBlankOrParseToNoGridLeaveTheTableEmpty() throws Exception {
        // The options are parsed on a background thread: a throw there would end the app.
        List<Throwable> crashes = new ArrayList<>();
        // Crashes on background threads are collected instead of ending the run. The old handler
        // is restored in finally, even when an assertion fails.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Three inputs: blank, the JSON literal null, and data given as a string instead of
            // rows. Each must leave all four quadrants without children.
            for (String options : new String[] {"  ", "null", "{\"data\": \"x\"}"}) {
                TableContainerView table = show(options);
                for (int i = 0; i < 4; i++) {
                    assertEquals(options, 0, ((ViewGroup) table.getChildAt(i)).getChildCount());
                }
                // Removes child index 0 of root 1, the table, so the next round starts from an
                // empty root.
                host.run("[\"call\",\"UIManager\",\"manageChildren\",1,null,null,null,null,[0]]");
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
        // Valid options given after the bad ones still build the table.
        assertEquals("Region", text(content(show(OPTIONS), 0, 0)));
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now. It is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on the row y = 60 spread from 200 px apart to 300 (the gesture starts) and 400: scale 4/3. */
    private void pinch(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        // Each step gives the x of pointer 0 and pointer 1, in this order: down, second finger
        // down 200 apart, move to 300 apart, move to 400 apart, second finger up, up. The
        // pointer-down and pointer-up actions carry pointer index 1, shifted by
        // ACTION_POINTER_INDEX_SHIFT.
        float[][] steps = {{100, 300}, {100, 300}, {50, 350}, {0, 400}, {0, 400}, {0, 400}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        for (int i = 0; i < steps.length; i++) {
            // The first and last steps carry one pointer; the others carry two.
            int count = i == 0 || i == 5 ? 1 : 2;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                properties[p] = new MotionEvent.PointerProperties();
                properties[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = steps[i][p];
                coords[p].y = 60;
            }
            // The events are 20 ms apart and share one down time, with pressure and size 1 and no
            // meta state or flags.
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        AppHost.settle(100);
    }
}
