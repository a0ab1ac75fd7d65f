/*
 * A React Native view group that shows a report grid as four RecyclerView pages split by frozen
 * rows and columns: top-left, top-right, bottom-left and bottom-right. setOptions parses the
 * serialized grid on a background task into the shared model, and rebuildLayout then gives each
 * page a region, border decoration, size provider and adapter. onMeasure and onLayout size the
 * pages in unscaled units from the frozen width and height, place them at scaled offsets, and
 * apply one shared scale to every page. dispatchTouchEvent sends pinches to the scale detector and
 * taps to the cell holders, and scroll position, scale and double taps are reported to JS as
 * events.
 */
package com.torverex.report.border;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.IFLogger;
import com.torverex.base.remeasure.LayoutRequester;
import com.torverex.base.util.ObjectUtils;
import com.torverex.base.util.ReadableMapUtilsKt;
import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.ReportResourceIdsB;
import com.torverex.report.ResourceIds;
import com.torverex.report.cell.CellViewHolder;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.ReportGrid;
import com.torverex.report.border.model.ReportSizeInfo;
import com.torverex.report.module.utils.BoolCallback;
import com.torverex.report.module.utils.GridIndexer;
import com.torverex.report.module.utils.GridParser;
import com.torverex.report.module.utils.GridSizeUtils;
import com.torverex.report.module.utils.PageRecyclerView;
import com.torverex.report.module.utils.PageScrollTracker;
import com.torverex.report.module.utils.ReportCellParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * BoolCallback results turn pinch scaling off or on for the current gesture; the next ACTION_DOWN
 * turns it back on.
 */
public class TableReportView extends ViewGroup implements BoolCallback {

    /**
     * the task parses a single cell from the js options and merges it into the model
     */
    private class CellLoadTask extends AsyncTask<ReadableMap, Void, CellData> {
        /**
         * Runs on a worker thread and parses only the first map passed to execute.
         */
        @Override
        protected CellData doInBackground(ReadableMap... options) {
            return ReportCellParser.INSTANCE.parseCell(options[0]);
        }

        @Override
        protected void onPostExecute(final CellData cellData) {
            // A map that parses to no cell changes nothing.
            if (cellData == null) {
                return;
            }
            // Before the first grid has loaded the cell is queued in pendingCells, and
            // rebuildLayout drains that queue once a model exists.
            if (TableReportView.this.model == null) {
                TableReportView.this.pendingCells.add(cellData);
            } else {
                // Posting defers the lookup and rebinding until after the work already queued on
                // the UI thread.
                TableReportView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        CellData target = ReportCellParser.INSTANCE.findTargetCell(TableReportView.this.model, cellData);
                        // With no matching cell in the model there is nothing to refresh.
                        if (target == null) {
                            return;
                        }
                        // The pages are tried in this order, and bindCellToViews stops at the
                        // first adapter that reports it refreshed the cell.
                        TableReportView.this.bindCellToViews(target, bottomRightView, bottomLeftView, topRightView, topLeftView);
                    }
                });
            }
        }
    }

    /**
     * the task parse text (source of a ReportGrid) and prepare the model
     */
    private class OptionsParseTask extends AsyncTask<String, Void, ReportGrid> {
        @Override
        protected ReportGrid doInBackground(String... options) {
            // Any parse exception yields null. The current model then stays in place and
            // loadingOptions is cleared.
            try {
                String grid = options[0];
                // Clears UseBigDecimal from fastjson's static default parser features so that
                // decimals parse as floating-point values; being a static field, the change also
                // holds for later parses in the process that use the defaults.
                com.alibaba.fastjson.JSON.DEFAULT_PARSER_FEATURE &= ~com.alibaba.fastjson.parser.Feature.UseBigDecimal.mask;
                GridParser gridParser = new GridParser(grid);
                return gridParser.parse();
            } catch (Exception e) {
                IFLogger.warn("error in parse table options", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ReportGrid grid) {
            // A task that setOptions has cancelled leaves the model alone and leaves
            // loadingOptions set for the newer task.
            if (isCancelled()) {
                return;
            }
            // Cleared even when parsing failed, so setScale and setSizeInfo stop deferring.
            TableReportView.this.loadingOptions = false;
            if (grid == null) {
                return;
            }
            // The model is assigned before rebuildLayout, which reads its size info, and the
            // layout request that follows lets measure and layout use the new frozen sizes.
            TableReportView.this.model = grid;
            TableReportView.this.rebuildLayout();
            TableReportView.this.requestLayout();
        }
    }

    /**
     * Called by the scroll tracker with pixel offsets, which are forwarded to JS as dp.
     */
    public interface OnPositionChangeListener {
        void onPositionChange(int x, int y);
    }


    /**
     * One factor used for both axes of every page; 1.0 is unscaled, and onScale rejects values
     * below 0.01.
     */
    private float scale = 1.0f;

    /**
     * ================================================================================
     * the TableReportView itself data
     * ================================================================================
     */
    private ReportSizeInfo sizeInfo = null;
    /**
     * Null until the first successful parse; measure, layout and tap mapping pass it to
     * GridSizeUtils either way.
     */
    private ReportGrid model;
    /**
     * True from setOptions until a parse result arrives; meanwhile setScale only stores the value
     * and setSizeInfo only stores the size info.
     */
    private boolean loadingOptions;
    /**
     * Kept so a newer setOptions call can cancel a parse still running.
     */
    private OptionsParseTask optionsTask;

    /**
     * ================================================================================
     * the four isolated regions
     * ================================================================================
     */
    private PageRecyclerView topLeftView;
    private PageRecyclerView topRightView;
    private PageRecyclerView bottomLeftView;
    private PageRecyclerView bottomRightView;
    /**
     * Border decorations for each region; rebuildLayout keeps these references so it can remove
     * the old ones before adding new ones.
     */
    private TableBorderDecoration topLeftBlock;
    private TableBorderDecoration bottomLeftBlock;
    private TableBorderDecoration topRightBlock;
    private TableBorderDecoration bottomRightBlock;
    /**
     * Each page has its own layout manager, whose size provider and span count are replaced on
     * every rebuild.
     */
    private TableLayoutManager topLeftLayout = new TableLayoutManager();
    private TableLayoutManager bottomLeftLayout = new TableLayoutManager();
    private TableLayoutManager topRightLayout = new TableLayoutManager();
    private TableLayoutManager bottomRightLayout = new TableLayoutManager();
    /**
     * Built in initViews from pageViews; it tracks the shared scroll position and reports changes
     * through OnPositionChangeListener.
     */
    private PageScrollTracker scrollHelper;
    /**
     * initViews replaces these four nulls with the pages in the order top-left, top-right,
     * bottom-left, bottom-right, and every loop over pages follows that order.
     */
    private PageRecyclerView[] pageViews = new PageRecyclerView[4];

    /**
     * ================================================================================
     * gesture and event
     * ================================================================================
     */
    private boolean gestureBlocked;
    /**
     * When true, touch events bypass the scale detector.
     */
    private boolean scaleGestureBlocked;
    /**
     * Taken from gestureBlocked at each ACTION_DOWN; while true, children receive no raw events
     * and a confirmed single tap is replayed to them as a down and up pair.
     */
    private boolean tapAsClick;
    /**
     * Reset to true at each ACTION_DOWN; onScaleBegin refuses to start a pinch while it is false.
     */
    private boolean scaleEnabled;
    /**
     * Set once a pinch is in progress and kept until the next ACTION_DOWN, so the rest of the
     * gesture is consumed here.
     */
    private boolean scaling;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;
    /**
     * The latest event given to dispatchTouchEvent, read by onScale to require two pointers.
     */
    private MotionEvent lastMotionEvent;


    /**
     * ================================================================================
     * layout measure and draw concerned data
     * ================================================================================
     */
    private final Rect drawingRect = new Rect();
    /**
     * Set during onLayout so requestLayout calls made by children while they are laid out are
     * dropped.
     */
    private boolean layoutPending;
    /**
     * Cells parsed before any model existed, replayed by rebuildLayout.
     */
    private final List<CellData> pendingCells = new ArrayList<>();

    /**
     * ================================================================================
     * helper member
     * ================================================================================
     */
    private LayoutRequester layoutHelper;

    public TableReportView(Context context) {
        // The layout requester exists before the children are inflated, and initViews creates the
        // scroll tracker that the gesture callbacks use later.
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        this.layoutHelper = new LayoutRequester(this);
        initScaleGestures();
        setClickable(true);
        initViews();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Each find method binds its page to its own TableLayoutManager, so the four regions never
     * share layout state.
     */
    private void findBottomLeftView() {
        this.bottomLeftView = (PageRecyclerView) findViewById(ResourceIds.bottom_left_page);
        this.bottomLeftView.setLayoutManager(this.bottomLeftLayout);
    }

    private void findTopRightView() {
        this.topRightView = (PageRecyclerView) findViewById(ResourceIds.top_right_page);
        this.topRightView.setLayoutManager(this.topRightLayout);
    }

    private void findTopLeftView() {
        this.topLeftView = (PageRecyclerView) findViewById(ResourceIds.top_left_page);
        this.topLeftView.setLayoutManager(this.topLeftLayout);
    }

    private void initScaleGestures() {
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Finger span when the pinch began; 0 means no accepted pinch is active.
            private float scaleFactor = 0.0f;
            // Scale at the start of the pinch, so each step scales from that base and not from the
            // previous step.
            private float scaleOnScaleBegin = 1.0f;

            // The new scale is the start scale times current span over start span; for example,
            // starting at 1.0 with a 200 px span, a 300 px span gives 1.5.
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale;
                float span = detector.getCurrentSpan();
                // A zero start span means onScaleBegin refused this pinch or it has ended.
                if (this.scaleFactor == 0.0f) {
                    return false;
                }
                boolean failedByPointerCount = true;
                boolean lowerScale = (newScale = this.scaleOnScaleBegin * (span / this.scaleFactor)) < 0.01f;
                if (!(TableReportView.this.lastMotionEvent == null || TableReportView.this.lastMotionEvent.getPointerCount() < 2)) {
                    failedByPointerCount = false;
                }
                // Steps that would go below 0.01, or that come with fewer than two pointers, are
                // skipped without changing the scale.
                if (lowerScale || failedByPointerCount) {
                    return true;
                }
                TableReportView.this.applyScale(newScale);
                return false;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false keeps the detector from starting this pinch.
                if (!TableReportView.this.scaleEnabled) {
                    return false;
                }
                this.scaleFactor = detector.getCurrentSpan();
                this.scaleOnScaleBegin = TableReportView.this.scale;
                // Stops parent containers from intercepting the pinch, and disabling nested
                // scrolling keeps the pages from scrolling a parent during it.
                if (TableReportView.this.getParent() != null) {
                    TableReportView.this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                TableReportView.this.topLeftView.setNestedScrollingEnabled(false);
                TableReportView.this.bottomLeftView.setNestedScrollingEnabled(false);
                TableReportView.this.topRightView.setNestedScrollingEnabled(false);
                TableReportView.this.bottomRightView.setNestedScrollingEnabled(false);
                return true;
            }

            // Resets the start span, restores nested scrolling, then reports the final scroll
            // position and scale to JS.
            public void onScaleEnd(ScaleGestureDetector detector) {
                this.scaleFactor = 0.0f;
                this.scaleOnScaleBegin = TableReportView.this.scale;
                TableReportView.this.topLeftView.setNestedScrollingEnabled(true);
                TableReportView.this.bottomLeftView.setNestedScrollingEnabled(true);
                TableReportView.this.topRightView.setNestedScrollingEnabled(true);
                TableReportView.this.bottomRightView.setNestedScrollingEnabled(true);
                TableReportView.this.scrollHelper.updateOffsets();
                TableReportView.this.emitScrollPosition(TableReportView.this.scrollHelper.getScrollX(), TableReportView.this.scrollHelper.getScrollY());
                TableReportView.this.emitScaleChange(TableReportView.this.scale);
            }
        });
        if (Build.VERSION.SDK_INT >= 19) {
            // Quick scale (double-tap then drag) is switched off so a double tap reaches the tap
            // detector as a double tap.
            this.scaleDetector.setQuickScaleEnabled(false);
        }
        try {
            // Sets the detector's private minimum span to 1 px through reflection so pinches with
            // the fingers close together still begin; if the field cannot be set, the failure is
            // logged and the default stays.
            Field minSpanField = this.scaleDetector.getClass().getDeclaredField("mMinSpan");
            minSpanField.setAccessible(true);
            minSpanField.set(this.scaleDetector, 1);
        } catch (Exception e) {
            IFLogger.debug("FCTReportView", "Unable to reset scaleGestureDetector.mMinSpan", e);
        }
        this.tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // A double tap only raises the JS double-tap event.
            public boolean onDoubleTap(MotionEvent event) {
                TableReportView.this.handleDoubleTap();
                return true;
            }

            // A confirmed single tap first goes to the cell under it, then, when taps are
            // forwarded as clicks, is replayed to the children.
            public boolean onSingleTapConfirmed(MotionEvent event) {
                TableReportView.this.handleSingleTap(event);
                if (TableReportView.this.tapAsClick) {
                    TableReportView.this.dispatchSyntheticTap(event);
                }
                return true;
            }
        });
    }

    private void findBottomRightView() {
        this.bottomRightView = (PageRecyclerView) findViewById(ResourceIds.bottom_right_page);
        this.bottomRightView.setLayoutManager(this.bottomRightLayout);
    }

    /**
     * Relies on pageViews already holding the four pages, which initViews ensures by calling this
     * after filling the array.
     */
    private void initScrollHelper() {
        this.scrollHelper = new PageScrollTracker(new OnPositionChangeListener() {
            @Override
            public void onPositionChange(int x, int y) {
                TableReportView.this.emitScrollPosition(x, y);
            }
        }, this.pageViews);
    }

    private boolean isPointInView(View view, float x, float y) {
        // Bounds are inclusive on every edge and compared in the coordinates of the view's parent
        // page.
        return ((float) view.getLeft()) <= x && ((float) view.getRight()) >= x && ((float) view.getTop()) <= y && ((float) view.getBottom()) >= y;
    }

    private int makeExactSpec(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private void dispatchSyntheticTap(MotionEvent event) {
        // Copies the tap and sends a down then an up to the superclass dispatch, so the children
        // see a whole click without passing through this class's own dispatchTouchEvent; both
        // copies are recycled afterwards.
        MotionEvent down = MotionEvent.obtain(event);
        down.setAction(0);
        MotionEvent up = MotionEvent.obtain(event);
        up.setAction(1);
        super.dispatchTouchEvent(down);
        super.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private void bindCellToViews(CellData cell, RecyclerView... views) {
        // Null pages and adapters other than CellAdapter are skipped, and the loop ends at the
        // first adapter whose refreshCell returns true.
        for (RecyclerView view : views) {
            if (view != null && (view.getAdapter() instanceof CellAdapter) && ((CellAdapter) view.getAdapter()).refreshCell(cell)) {
                return;
            }
        }
    }

    private void applyBlockToViews() {
        // Passes the block flag to each page that exists.
        for (PageRecyclerView pageView : this.pageViews) {
            if (pageView != null) {
                pageView.setBlock(this.gestureBlocked);
            }
        }
    }

    /**
     * Maps a touch to the page's content coordinates by undoing the scale and then the frozen
     * offset of pages right of or below the splitters; for example, with scale 2 and frozen width
     * 100, x = 300 in the top-right page becomes 300 / 2 - 100 = 50.
     */
    private float[] toCellCoordinates(View view, MotionEvent event) {
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        if (view == this.topRightView) {
            offsetX = GridSizeUtils.getFrozenWidth(this.model);
        } else if (view == this.bottomLeftView) {
            offsetY = GridSizeUtils.getFrozenHeight(this.model);
        } else if (view == this.bottomRightView) {
            offsetX = GridSizeUtils.getFrozenWidth(this.model);
            offsetY = GridSizeUtils.getFrozenHeight(this.model);
        }
        return new float[]{(event.getX() / this.scale) - offsetX, (event.getY() / this.scale) - offsetY};
    }

    private void relayoutCachedViews(PageRecyclerView report) {
        // For every view held in the page's cache extension pool, the layout manager stops
        // ignoring it so that it is laid out again after an adapter swap.
        SparseArray<RecyclerView.ViewHolder> cacheMap = report.getReportCacheExtension().getPool();
        int count = cacheMap.size();
        for (int i = 0; i < count; i++) {
            report.getLayoutManager().stopIgnoringView(cacheMap.valueAt(i).itemView);
        }
    }

    private void applyScale(float newScale) {
        // Requests a layout after applying the scale.
        applyScaleTo(newScale, true);
    }

    private void applyScaleTo(float newScale, boolean requestLayout) {
        // The scroll position is refreshed and sent to JS before the scale changes, so the
        // reported offsets still belong to the old scale.
        if (this.scale != newScale) {
            this.scrollHelper.updateOffsets();
            emitScrollPosition(this.scrollHelper.getScrollX(), this.scrollHelper.getScrollY());
        }
        this.scale = newScale;
        // Pages pivot at their top-left corner (set in initViews), so scaling grows them right and
        // down from where onLayout places them.
        for (PageRecyclerView view : this.pageViews) {
            if (view != null) {
                view.setScaleX(newScale);
                view.setScaleY(newScale);
            }
        }
        // onLayout passes false here so it does not request another layout while one is running.
        if (requestLayout) {
            requestLayout();
        }
    }

    private void animateScale(float newScale) {
        // Animates from the current scale to the target over 500 ms, applying every frame with a
        // layout request.
        ValueAnimator va = ValueAnimator.ofFloat(this.scale, newScale);
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float newScale = (float) animation.getAnimatedValue();
                TableReportView.this.applyScaleTo(newScale, true);
            }
        });
        va.start();
    }

    private void notifyDoubleTap() {
        // The double-tap event carries an empty map.
        WritableMap doubleTapMap = Arguments.createMap();
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onNativeDoubleTap", doubleTapMap);
    }

    private void emitScaleChange(float newScale) {
        WritableMap responseData = Arguments.createMap();
        responseData.putDouble("scale", (double) newScale);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onNativeScaleChange", responseData);
    }

    private void emitScrollPosition(int scrollX, int scrollY) {
        WritableMap position = Arguments.createMap();
        // Pixel offsets are turned into dp and truncated to int before being sent to JS.
        position.putInt("x", (int) PixelUtil.toDIPFromPixel((float) scrollX));
        position.putInt("y", (int) PixelUtil.toDIPFromPixel((float) scrollY));
        WritableMap response = Arguments.createMap();
        response.putMap("position", position);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onScrollPositionChange", response);
    }

    private void layoutChild(View child, int l, int t, int w, int h) {
        child.layout(l, t, l + w, t + h);
    }

    private void handleSingleTap(MotionEvent event) {
        // Pages are searched in pageViews order; the first enabled CellViewHolder that is not a
        // SpaceHolder and lies under the mapped point gets the tap, with cell-local coordinates
        // and the raw screen coordinates, and the search then stops.
        for (PageRecyclerView view : this.pageViews) {
            float[] cellCoord = toCellCoordinates(view, event);
            float x = cellCoord[0];
            float y = cellCoord[1];
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = view.getChildAt(i);
                RecyclerView.ViewHolder holder = view.getChildViewHolder(child);
                if ((holder instanceof CellViewHolder) && !(holder instanceof CellAdapter.SpaceHolder) && holder.itemView.isEnabled() && isPointInView(child, x, y)) {
                    ((CellViewHolder) holder).handleTapAt(x - ((float) child.getLeft()), y - ((float) child.getTop()), event.getRawX(), event.getRawY());
                    return;
                }
            }
        }
    }

    private void rebuildLayout() {
        if (this.model == null) {
            return;
        }
        // Stored size info is applied first, so sizes set while parsing was still running reach
        // the new model.
        GridSizeUtils.applySizeInfo(this.model, this.sizeInfo);
        if (!this.pendingCells.isEmpty()) {
            // Each queued cell is looked up in the new model and the queue is then emptied.
            for (CellData it : this.pendingCells) {
                ReportCellParser.INSTANCE.findTargetCell(this.model, it);
            }
            this.pendingCells.clear();
        }
        // The model's size info, when present, becomes the view's own; without it the pages keep
        // their previous setup.
        ReportSizeInfo information = this.model.getSizeInfo();
        if (information != null) {
            this.sizeInfo = information;
            int frozenRows = information.getFrozenRowCount();
            int frozenColumns = information.getFrozenColumnCount();
            int rows = information.getRowCount();
            int columns = information.getColumnCount();
            GridIndexer topLeftRegion = new GridIndexer(0, 0, frozenRows, frozenColumns);
            // Frozen counts split the grid. For example, 10 rows with 2 frozen gives this
            // region (the bottom-left page's) rows 2 to 9, a height of 8.
            GridIndexer bottomLeftRegion = new GridIndexer(frozenRows, 0, rows - frozenRows, frozenColumns);
            // The top-right region starts at column frozenColumns and spans the remaining columns;
            // with 6 columns and 1 frozen that is columns 1 to 5.
            GridIndexer topRightRegion = new GridIndexer(0, frozenColumns, frozenRows, columns - frozenColumns);
            GridIndexer bottomRightRegion = new GridIndexer(frozenRows, frozenColumns, rows - frozenRows, columns - frozenColumns);
            // Old decorations are removed before the new ones are added so no page draws two sets
            // of borders.
            if (this.topLeftBlock != null) {
                this.topLeftView.removeItemDecoration(this.topLeftBlock);
            }
            if (this.topRightBlock != null) {
                this.topRightView.removeItemDecoration(this.topRightBlock);
            }
            if (this.bottomLeftBlock != null) {
                this.bottomLeftView.removeItemDecoration(this.bottomLeftBlock);
            }
            if (this.bottomRightBlock != null) {
                this.bottomRightView.removeItemDecoration(this.bottomRightBlock);
            }
            this.topLeftBlock = new TableBorderDecoration(this.model, topLeftRegion);
            this.topRightBlock = new TableBorderDecoration(this.model, topRightRegion);
            this.bottomLeftBlock = new TableBorderDecoration(this.model, bottomLeftRegion);
            this.bottomRightBlock = new TableBorderDecoration(this.model, bottomRightRegion);
            this.topLeftView.addItemDecoration(this.topLeftBlock);
            this.bottomLeftView.addItemDecoration(this.bottomLeftBlock);
            this.topRightView.addItemDecoration(this.topRightBlock);
            this.bottomRightView.addItemDecoration(this.bottomRightBlock);
            // All four providers share the same column and row size lists, and each region shifts
            // its own indexes into them.
            List<Integer> hi = information.getColumnSizes();
            List<Integer> vi = information.getRowSizes();
            this.topLeftLayout.setSizeProvider(new RegionSizeProvider(hi, vi, topLeftRegion));
            this.bottomLeftLayout.setSizeProvider(new RegionSizeProvider(hi, vi, bottomLeftRegion));
            this.topRightLayout.setSizeProvider(new RegionSizeProvider(hi, vi, topRightRegion));
            this.bottomRightLayout.setSizeProvider(new RegionSizeProvider(hi, vi, bottomRightRegion));
            // The span count of each page is the number of columns in its region.
            this.topLeftLayout.setSpanCount(frozenColumns);
            this.bottomLeftLayout.setSpanCount(frozenColumns);
            this.topRightLayout.setSpanCount(columns - frozenColumns);
            this.bottomRightLayout.setSpanCount(columns - frozenColumns);
            // Swapping with false keeps the existing item views so the new adapter can rebind them
            // instead of recycling them first.
            this.topLeftView.swapAdapter(new CellAdapter(0, 0, frozenRows, frozenColumns, this.model, getId()), false);
            this.bottomLeftView.swapAdapter(new CellAdapter(frozenRows, 0, rows - frozenRows, frozenColumns, this.model, getId()), false);
            this.topRightView.swapAdapter(new CellAdapter(0, frozenColumns, frozenRows, columns - frozenColumns, this.model, getId()), false);
            this.bottomRightView.swapAdapter(new CellAdapter(frozenRows, frozenColumns, rows - frozenRows, columns - frozenColumns, this.model, getId()), false);
            // Cached views are released back to their layout managers after the adapters change.
            relayoutCachedViews(this.topLeftView);
            relayoutCachedViews(this.bottomLeftView);
            relayoutCachedViews(this.topRightView);
            relayoutCachedViews(this.bottomRightView);
        }
    }

    private void initViews() {
        // Inflates the page layout into this view group, then binds each page to its layout
        // manager.
        LayoutInflater.from(getContext()).inflate(ReportResourceIdsB.report_table_view, this);
        findTopLeftView();
        findBottomLeftView();
        findTopRightView();
        findBottomRightView();
        // The array must be filled before initScrollHelper, which receives it.
        this.pageViews = new PageRecyclerView[]{this.topLeftView, this.topRightView, this.bottomLeftView, this.bottomRightView};
        initScrollHelper();
        for (PageRecyclerView view : this.pageViews) {
            if (view != null) {
                // A top-left pivot matches the scaled offsets computed in onLayout, and a null
                // item animator keeps cell refreshes from animating.
                view.setPivotX(0.0f);
                view.setPivotY(0.0f);
                view.setItemAnimator(null);
            }
        }
    }

    /**
     * handle user's double_tap event
     */
    private void handleDoubleTap() {
        notifyDoubleTap();
    }

    /**
     * switch to edit mode
     *
     * @param cellData the cell to edit
     */
    public void focusEditor(CellData cellData) {
        // Only the bottom-right page's adapter is asked to refresh the holder for the cell.
        CellAdapter adapter = (CellAdapter) bottomRightView.getAdapter();
        adapter.refreshCellHolder(cellData);
    }

    /**
     * handle the js command of cell
     *
     * @param command the command with its type and the target position
     */
    public void handleCommand(ReadableMap command) {
        // 1 get command type and target
        String commandType = command.getString("type");
        ReadableMap positionMap = command.getMap("position");
        // Needs a loaded model and a position map with row and col; unknown command types are
        // ignored after the lookup.
        CellData targetCell = this.model.getCell(positionMap.getInt("row"), positionMap.getInt("col"));
        switch (commandType) {
            // 2 switch to edit mode
            case "focusTextInput":
                this.focusEditor(targetCell);
                break;
            default:
                break;
        }
    }


    /**
     * <pre>
     *      request all related pages to refresh their visible immediately
     * </pre>
     */
    public void notifyDataChanged() {
        for (PageRecyclerView report : this.pageViews) {
            // Invalidating decorations makes every page redraw its borders.
            report.invalidateItemDecorations();
        }
    }

    void clearLayoutPending() {
        if (this.layoutPending) {
            // Lets requestLayout calls through again once layout has finished.
            this.layoutPending = false;
        }
    }

    public void scrollToPosition(ReadableMap position) {
        // The target is given in dp, missing keys counting as 0, and is converted to pixels; for
        // example, at density 2 a target x of 50 dp is 100 px.
        int targetScrollX = (int) PixelUtil.toPixelFromDIP((float) ReadableMapUtilsKt.getIntOrDefault(position, "x", 0));
        int targetScrollY = (int) PixelUtil.toPixelFromDIP((float) ReadableMapUtilsKt.getIntOrDefault(position, "y", 0));
        int dScrollX = targetScrollX - this.scrollHelper.getScrollX();
        int dScrollY = targetScrollY - this.scrollHelper.getScrollY();
        // The difference from the tracked scroll position is scrolled smoothly on the bottom-right
        // page.
        this.bottomRightView.smoothScrollBy(dScrollX, dScrollY);
    }

    public void setScale(float expectScale, boolean animated) {
        // While parsing, the value is only stored; the onLayout that follows the parse applies it
        // to the pages through applyScaleTo.
        if (this.loadingOptions) {
            this.scale = expectScale;
        } else if (animated) {
            animateScale(expectScale);
        } else {
            applyScale(expectScale);
        }
    }

    @Override
    public void onResult(boolean block) {
        // A true result disables pinch scaling until the next ACTION_DOWN resets it.
        this.scaleEnabled = !block;
    }

    public void loadCells(ReadableMap options) {
        // Parsing runs on a background task, and the result is bound in onPostExecute.
        new CellLoadTask().execute(options);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        this.lastMotionEvent = event;
        // Each new gesture resets the per-gesture flags, and a blocked view forwards only
        // synthetic taps.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.scaleEnabled = true;
            this.scaling = false;
            this.tapAsClick = this.gestureBlocked;
        }
        if (!this.scaleGestureBlocked) {
            this.scaleDetector.onTouchEvent(event);
            if (this.scaleDetector.isInProgress()) {
                // Children get a single CANCEL when scaling begins, so their own touch sequence ends
                // before the rest of the gesture is consumed.
                if (!this.scaling) {
                    // end the children's touch sequence once scaling starts
                    MotionEvent up = MotionEvent.obtain(event);
                    up.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(up);
                    up.recycle();
                }
                this.scaling = true;
            }
        }
        // Once scaling, every event of the gesture is consumed here, including those that reach
        // neither the tap detector nor the children.
        if (this.scaling) {
            return true;
        }
        this.tapDetector.onTouchEvent(event);
        // With taps forwarded as clicks, the children only receive the down and up pairs sent by
        // dispatchSyntheticTap.
        if (this.tapAsClick) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Prevent children from drawing outside this view. Need to do this before
     * children are drawn in dispatchDraw.
     */
    @Override
    public void draw(final Canvas canvas) {
        getDrawingRect(drawingRect);
        canvas.clipRect(drawingRect);
        super.draw(canvas);
    }

    /**
     * @see android.view.View#forceLayout()
     */
    @Override
    public void forceLayout() {
        super.forceLayout();
        // Also asks the layout requester to perform the layout.
        if (layoutHelper != null) {
            layoutHelper.request();
        }
    }

    /**
     * @see ViewGroup#onLayout
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        markLayoutPending(); // Prevent spurious requestLayout() calls
        // Pages are sized in unscaled units and placed at scaled offsets. For example, with a 1000
        // by 800 view, scale 2 and frozen 100 by 50, the splitters sit at 200 and 100, and the
        // bottom-right page is 400 by 350, which scales to 800 by 700 and reaches the far corner.
        float scaleX = this.scale;
        float scaleY = this.scale;
        int measureWidth = this.getMeasuredWidth();
        int measureHeight = this.getMeasuredHeight();
        // 1 the frozen width and height from the report grid
        int frozenWidth = GridSizeUtils.getFrozenWidth(this.model);
        int frozenHeight = GridSizeUtils.getFrozenHeight(this.model);
        // 2 the hsplitter_position and vsplitter_position for four layouts respectively
        int hsplitterPosition = Math.round(frozenWidth * scaleX);
        int vsplitterPosition = Math.round(frozenHeight * scaleY);
        // 3 the WIDTH and HEIGHT for four layouts respectively
        int innerWidth = Math.round(measureWidth / scaleX - frozenWidth);
        int innerHeight = Math.round(measureHeight / scaleY - frozenHeight);
        // 4 layout four PageRecyclerViews respectively
        this.layoutChild(this.topLeftView, 0, 0, frozenWidth, frozenHeight);
        this.layoutChild(this.bottomLeftView, 0, vsplitterPosition, frozenWidth, innerHeight);
        this.layoutChild(this.topRightView, hsplitterPosition, 0, innerWidth, frozenHeight);
        this.layoutChild(this.bottomRightView, hsplitterPosition, vsplitterPosition, innerWidth, innerHeight);
        // Clears the pending flag, cancels any request still held by the layout requester, and
        // reapplies the current scale without asking for another layout.
        this.clearLayoutPending();
        this.layoutHelper.cancel();
        applyScaleTo(scaleX, false);
    }

    /**
     * @see ViewGroup#onMeasure
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Children are measured exactly in unscaled units: the frozen size, or the rest of the
        // spec size divided by the scale.
        float scaleX = this.scale;
        float scaleY = this.scale;
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // calculate size for all children and measure it
        // 1 the frozen width and height from the report grid
        int frozenWidth = GridSizeUtils.getFrozenWidth(this.model);
        int frozenHeight = GridSizeUtils.getFrozenHeight(this.model);
        // 2 the innerWidth and innerHeight for four layouts respectively
        int innerWidth = (int) (width / scaleX - frozenWidth);
        int innerHeight = (int) (height / scaleY - frozenHeight);
        // 3 measure four PageRecyclerViews respectively
        this.topLeftView.measure(makeExactSpec(frozenWidth), makeExactSpec(frozenHeight));
        this.bottomLeftView.measure(makeExactSpec(frozenWidth), makeExactSpec(innerHeight));
        this.topRightView.measure(makeExactSpec(innerWidth), makeExactSpec(frozenHeight));
        this.bottomRightView.measure(makeExactSpec(innerWidth), makeExactSpec(innerHeight));
        // The view takes the spec sizes whatever their mode.
        this.setMeasuredDimension(width, height);
    }

    @Override
    public void requestLayout() {
        // Requests made while onLayout runs are dropped; other requests also go through the layout
        // requester.
        if (this.layoutPending) {
            return;
        }
        super.requestLayout();
        if (this.layoutHelper != null) {
            this.layoutHelper.request();
        }
    }

    /**
     * set gesture blocked
     *
     * @param block whether gestures are blocked
     */
    public void setGestureBlock(boolean block) {
        // Blocks both plain gestures and pinch scaling, and passes the block to each page.
        this.gestureBlocked = block;
        this.scaleGestureBlocked = block;
        applyBlockToViews();
    }

    /**
     * parse text as the model
     *
     * @param options the serialized table options
     */
    public void setOptions(String options) {
        // A parse still running is cancelled so its result is ignored in onPostExecute.
        if (this.optionsTask != null && this.optionsTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.optionsTask.cancel(true);
        }
        loadingOptions = true;
        this.optionsTask = new OptionsParseTask();
        this.optionsTask.execute(options);
    }

    /**
     * share recycledViewPool among four PageRecyclerViews
     *
     * @param pool the shared pool
     */
    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        for (PageRecyclerView view : this.pageViews) {
            // Every page shares the given pool.
            view.setRecycledViewPool(pool);
        }
    }

    public void setScaleGestureBlock(boolean block) {
        // Affects only pinch scaling; plain gestures keep their own flag.
        this.scaleGestureBlocked = block;
    }

    /**
     * @param newSizeInfo the new size info
     */
    public void setSizeInfo(ReportSizeInfo newSizeInfo) {
        // Size info equal to the stored one changes nothing.
        if (ObjectUtils.equalsNullSafe(this.sizeInfo, newSizeInfo)) {
            // no difference
            return;
        }
        // Stored even when no model has loaded or parsing is running, so that rebuildLayout
        // applies it later.
        this.sizeInfo = newSizeInfo;
        if (this.model == null || loadingOptions) {
            return;
        }
        // A size info that does not fit the model's current one rebuilds every region; otherwise
        // the pages are resized in place.
        if (!GridSizeUtils.isSameSizeInfo(this.model, newSizeInfo)) {
            this.rebuildLayout();
        } else {
            // in place resize
            if (GridSizeUtils.sizeInfoChanged(this.model, this.sizeInfo)) {
                // Cached sizes are dropped only when the sizes actually differ, while decoration
                // caches are cleared on every in-place update.
                this.topLeftLayout.clearSizeCache();
                this.bottomLeftLayout.clearSizeCache();
                this.topRightLayout.clearSizeCache();
                this.bottomRightLayout.clearSizeCache();
            }
            this.topLeftBlock.clearCache();
            this.bottomLeftBlock.clearCache();
            this.topRightBlock.clearCache();
            this.bottomRightBlock.clearCache();
            GridSizeUtils.applySizeInfo(this.model, newSizeInfo);
        }
        // Either way a new layout is requested so the pages are measured and placed with the new
        // sizes.
        this.requestLayout();
    }

    void markLayoutPending() {
        // Set at the start of onLayout and cleared at its end by clearLayoutPending.
        if (!this.layoutPending) {
            this.layoutPending = true;
        }
    }
}
