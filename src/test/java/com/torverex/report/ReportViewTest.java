package com.torverex.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.torverex.text.BaseEditText;
import com.torverex.testing.PictureServer;

import com.facebook.react.uimanager.UIManagerModule;
import com.torverex.report.border.model.CellData;
import com.torverex.report.module.utils.ViewPoolCache;
import com.torverex.text.ToolbarPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ReportViewTest {
    private static final String Q = "\\\"";

    private static String cell(int row, int col, String content) {
        return "{" + Q + "position" + Q + ":{" + Q + "row" + Q + ":" + row + "," + Q + "col" + Q + ":" + col + "," + Q + "rowSpan" + Q + ":1,"
                + Q + "colSpan" + Q + ":1}," + Q + "content" + Q + ":" + content + "," + Q + "style" + Q + ":{" + Q + "font" + Q + ":{" + Q + "size" + Q + ":12},"
                + Q + "border" + Q + ":{" + Q + "bottom" + Q + ":[{" + Q + "width" + Q + ":1," + Q + "color" + Q + ":" + Q + "#0000FF" + Q + "}]}}}";
    }

    private static String text(String value) {
        return "{" + Q + "type" + Q + ":" + Q + "text" + Q + "," + Q + "value" + Q + ":" + Q + value + Q + "}";
    }

    private static String widget(String type, String text) {
        return "{" + Q + "type" + Q + ":" + Q + "widget" + Q + "," + Q + "value" + Q + ":{" + Q + "type" + Q + ":" + Q + type + Q + "," + Q + "text" + Q + ":" + Q + text + Q + "}}";
    }

    /** Row-major "row,col:type" of the cells a page shows. */
    private static String cells(View page) {
        java.util.TreeSet<String> out = new java.util.TreeSet<>();
        for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
            CellData cell = (CellData) ((ViewGroup) page).getChildAt(i).getTag(ResourceIds.cellDataTag);
            out.add(cell.getRow() + "," + cell.getColumn() + ":" + cell.getViewType());
        }
        return String.join(" ", out);
    }

    private static View position0(View page) {
        return ((androidx.recyclerview.widget.RecyclerView) page).getLayoutManager().findViewByPosition(0);
    }

    private static ViewGroup showGrid(AppHost host, int tag, String sizeInfo, String grid) throws Exception {
        host.run("[\"call\",\"UIManager\",\"createView\"," + tag + ",\"FCTReportView\",1,{\"sizeInfo\":\"" + sizeInfo + "\"}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[" + tag + "]]");
        host.run("[\"frame\",1," + tag + ",0,0,300,200]");
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\"," + tag + ",5,[\"" + grid + "\"]]");
        host.run("[\"wait\",500]");
        return (ViewGroup) host.context.getNativeModule(UIManagerModule.class).resolveView(tag);
    }

    @Test
    public void theReportGridShowsItsCellsInFourPagesAndAnswersTheCommands() throws Exception {
        List<String> js = new ArrayList<>();
        // 5 rows of 3 columns, 2 frozen rows and 1 frozen column: no count equals another.
        String size = "{" + Q + "colCount" + Q + ":3," + Q + "rowCount" + Q + ":5," + Q + "frozenCol" + Q + ":1," + Q + "frozenRow" + Q + ":2,"
                + Q + "colWidth" + Q + ":[80,100,100]," + Q + "rowHeight" + Q + ":[30,20,40,40,40]}";
        String grid = "[[" + cell(0, 0, text("A")) + "," + cell(0, 1, text("B")) + "," + cell(0, 2, text("C")) + "],["
                + cell(1, 0, text("D")) + "," + cell(1, 1, text("E")) + "," + cell(1, 2, text("F")) + "],["
                + cell(2, 0, widget("file", "doc")) + "," + cell(2, 1, "{" + Q + "type" + Q + ":" + Q + "image" + Q + "," + Q + "value" + Q + ":{" + Q + "src" + Q + ":" + Q + "PICTURE" + Q + "}}")
                + "," + cell(2, 2, widget("checkbox", "ok")) + "],["
                + cell(3, 0, text("G")) + "," + cell(3, 1, widget("button", "go")) + "," + cell(3, 2, text("H")) + "],["
                + cell(4, 0, text("I")) + "," + cell(4, 1, text("J")) + "," + cell(4, 2, text("K")) + "]]";
        // A red background on the first cell.
        grid = grid.replaceFirst(Pattern.quote("{" + Q + "font"), Matcher.quoteReplacement("{" + Q + "background" + Q + ":{" + Q + "type" + Q + ":" + Q + "color" + Q + "," + Q + "value" + Q + ":" + Q + "#FF0000" + Q + "}," + Q + "font"));
        // The resumed activity's window is visible, as on a device (Robolectric marks it so itself only under NATIVE
        // graphics); the image cell's drawee loads only in a visible window.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        AppHost host = AppHost.start(js::add, false);
        PictureServer pictures = new PictureServer();
        grid = grid.replace("PICTURE", pictures.url("/picture.png"));
        // The start fills the report cell pool: 500 holders each of the two plain kinds.
        assertEquals(500, ViewPoolCache.INSTANCE.getPool().getRecycledViewCount(1));
        ViewGroup view = showGrid(host, 3, size, grid);

        // Frozen rows 0-1 and column 0: top-left, top-right, bottom-left, bottom-right.
        assertEquals("0,0:0 1,0:0", cells(view.getChildAt(0)));
        assertEquals("0,1:0 0,2:0 1,1:0 1,2:0", cells(view.getChildAt(1)));
        assertEquals("2,0:6 3,0:0 4,0:0", cells(view.getChildAt(2)));
        assertEquals(0xFFFF0000, ((ColorDrawable) ((ViewGroup) view.getChildAt(0)).getChildAt(0).getBackground()).getColor());
        assertEquals("2,1:9 2,2:7 3,1:5 3,2:0 4,1:0 4,2:0", cells(view.getChildAt(3)));
        // The image cell fetches the served picture.
        host.run("[\"wait\",1000]");
        assertEquals(List.of("/picture.png"), pictures.requested);
        pictures.close();

        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",3,1,[{\"position\":{\"row\":4,\"col\":2,\"rowSpan\":1,\"colSpan\":1},"
                + "\"content\":{\"type\":\"widget\",\"value\":{\"type\":\"checkbox\",\"text\":\"Z\"}},\"style\":{\"font\":{\"size\":12}}}]]");
        host.run("[\"wait\",500]");
        // An update that changes the cell's kind rebinds it with the new kind's view.
        assertEquals("2,1:9 2,2:7 3,1:5 3,2:0 4,1:0 4,2:7", cells(view.getChildAt(3)));
        // Content without a value (an empty text cell) still replaces the cell.
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",3,1,[{\"position\":{\"row\":4,\"col\":2,\"rowSpan\":1,\"colSpan\":1},"
                + "\"content\":{\"type\":\"text\"},\"style\":{\"font\":{\"size\":12}}}]]");
        host.run("[\"wait\",500]");
        assertEquals("2,1:9 2,2:7 3,1:5 3,2:0 4,1:0 4,2:0", cells(view.getChildAt(3)));
        // The frozen column and rows take their widths and heights: 80 by 30 + 20.
        assertEquals(80, view.getChildAt(0).getWidth());
        assertEquals(50, view.getChildAt(0).getHeight());

        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",3,2,[2.0,false]]");
        // A zoom from JS scales the four pages and reports the scroll position; only a pinch reports onNativeScaleChange.
        assertEquals(2.0f, view.getChildAt(3).getScaleX(), 0f);
        assertTrue(js.toString(), js.get(js.size() - 1).contains("onScrollPositionChange, {position={x=0.0, y=0.0}}"));

        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",3,7,[{\"x\":50,\"y\":0}]]");
        host.run("[\"wait\",500]");
        assertTrue(js.toString(), js.get(js.size() - 1).contains("onScrollPositionChange, {position={x=50.0, y=0.0}}"));
        // The scrollable columns move under the frozen rows too; at scale 2 rows 2 and 3 fill the bottom-right page.
        assertEquals(-50, position0(view.getChildAt(3)).getLeft());
        assertEquals(-50, position0(view.getChildAt(1)).getLeft());
        assertEquals(0, position0(view.getChildAt(2)).getLeft());

        // A size info without a required key is dropped; options that do not parse and an unknown command change nothing.
        ViewGroup broken = showGrid(host, 5, "{" + Q + "colCount" + Q + ":1}", "[[" + cell(0, 0, text("A")) + "]]");
        assertEquals(0, ((ViewGroup) broken.getChildAt(0)).getChildCount());
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",3,5,[\"[[{\"]]");
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",3,99,[1]]");
        assertEquals("2,1:9 2,2:7 3,1:5 3,2:0", cells(view.getChildAt(3)));
        // A zoom after them still applies and is reported.
        js.clear();
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",3,2,[3.0,false]]");
        assertEquals(3.0f, view.getChildAt(3).getScaleX(), 0f);
        assertTrue(js.toString(), js.toString().contains("onScrollPositionChange"));

        // globalBlur hides the keyboard of the report editor that has focus.
        BaseEditText editor = new BaseEditText(host.activity, null);
        host.activity.addContentView(editor, new ViewGroup.LayoutParams(100, 40));
        InputMethodManager manager = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editor, 0);
        ToolbarPopup.setEditText(editor);

        host.run("[\"call\",\"FCTReportComponentModule\",\"globalBlur\"]");
        assertFalse(shadowOf(manager).isSoftInputVisible());

        // The report's pager shows its React children as pages, the first one first.
        host.run("[\"call\",\"UIManager\",\"createView\",8,\"RCTView\",1,{\"backgroundColor\":-65536}]");
        host.run("[\"call\",\"UIManager\",\"createView\",9,\"RCTView\",1,{\"backgroundColor\":-16776961}]");
        host.run("[\"call\",\"UIManager\",\"createView\",7,\"FCTViewPager\",1,{}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",7,[8,9]]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[7]]");
        host.run("[\"frame\",1,7,0,0,300,200]");
        ViewGroup pager = (ViewGroup) host.context.getNativeModule(UIManagerModule.class).resolveView(7);
        assertEquals(2, ((androidx.viewpager2.widget.ViewPager2) pager).getAdapter().getItemCount());
        assertTrue(host.context.getNativeModule(UIManagerModule.class).resolveView(8).isAttachedToWindow());
        host.stop();
    }

    @Test
    public void cellsWithoutAFontWithABrokenLineFittedToTheWidthOrWithAPathlessPictureStillShow() throws Exception {
        Robolectric.buildContentProvider(PathlessPictures.class).create("report.test.pictures");
        AppHost host = AppHost.start(line -> { }, false);
        String size = "{" + Q + "colCount" + Q + ":3," + Q + "rowCount" + Q + ":1," + Q + "frozenCol" + Q + ":0," + Q + "frozenRow" + Q + ":0,"
                + Q + "colWidth" + Q + ":[100,100,100]," + Q + "rowHeight" + Q + ":[40]}";
        // A text cell whose style has no font, one fitted to the width (textStyle 2) whose text has a line break, and a
        // picture chosen from a provider that gives no file path.
        String noFont = cell(0, 0, text("A")).replace("{" + Q + "font" + Q + ":{" + Q + "size" + Q + ":12},", "{");
        String fitToWidth = cell(0, 1, text("a\\\\nb")).replace(Q + "border" + Q, Q + "textStyle" + Q + ":2," + Q + "border" + Q);
        String picture = cell(0, 2, widget("file", "doc").replace("}}", "," + Q + "selectedImageURI" + Q + ":" + Q + "content://report.test.pictures/1" + Q + "}}"));
        ViewGroup view = showGrid(host, 3, size, "[[" + noFont + "," + fitToWidth + "," + picture + "]]");

        assertEquals("0,0:0 0,1:0 0,2:6", cells(view.getChildAt(3)));
        host.stop();
    }

    @Test
    public void aBiasCellBoundAgainWithoutBoldDropsTheBold() throws Exception {
        AppHost host = AppHost.start(line -> { }, false);
        String size = "{" + Q + "colCount" + Q + ":1," + Q + "rowCount" + Q + ":1," + Q + "frozenCol" + Q + ":0," + Q + "frozenRow" + Q + ":0,"
                + Q + "colWidth" + Q + ":[100]," + Q + "rowHeight" + Q + ":[40]}";
        String bias = "{" + Q + "type" + Q + ":" + Q + "bias" + Q + "," + Q + "value" + Q + ":{" + Q + "texts" + Q + ":[" + Q + "a" + Q + "," + Q + "b" + Q + "]}}";
        String boldBias = cell(0, 0, bias).replace(Q + "size" + Q + ":12}", Q + "size" + Q + ":12," + Q + "bold" + Q + ":true}");
        ViewGroup page = (ViewGroup) showGrid(host, 3, size, "[[" + boldBias + "]]").getChildAt(3);
        View axis = find(page, "AxisCanvas");
        Field paint = axis.getClass().getDeclaredField("paint");
        paint.setAccessible(true);
        Typeface bold = ((Paint) paint.get(axis)).getTypeface();
        assertNotNull(bold);

        // An update with a plain bias cell binds the same holder again.
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",3,1,[{\"position\":{\"row\":0,\"col\":0,\"rowSpan\":1,\"colSpan\":1},"
                + "\"content\":{\"type\":\"bias\",\"value\":{\"texts\":[\"c\"]}},\"style\":{\"font\":{\"size\":12}}}]]");
        host.run("[\"wait\",500]");
        assertNotSame(bold, ((Paint) paint.get(find(page, "AxisCanvas"))).getTypeface());
        host.stop();
    }

    /** The first view under root, itself included, whose class has the given simple name. */
    private static View find(View root, String simpleName) {
        if (root.getClass().getSimpleName().equals(simpleName)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), simpleName);
            if (found != null) return found;
        }
        return null;
    }

    /** A provider that, like many current ones, has a _data column but no file path in it. */
    public static class PathlessPictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void clearWindowsMarkedVisible() {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }
}
