/*
 * Hosts the picker inside a React Native layout. It inflates a four-column RecyclerView grid,
 * loads device images through MediaLoaderCallbacks, wraps them with thumbnails in an ImageSelector
 * and shows them through PhotoAdapter. Selections from JS are kept in selectedPhotos and applied
 * when images load and whenever the prop changes. Selections and previews the user makes go back
 * to JS as onImageSelectionChange and onPreview events. Fresco loading pauses while the grid
 * settles after a fling and resumes when it is idle. release must run when the view is dropped, to
 * remove the scroll listener and destroy the loader.
 */
package com.torverex.photopicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.IFLogger;
import com.torverex.base.remeasure.LayoutRequester;
import com.torverex.base.util.ImageUtils;
import com.torverex.base.util.JsonConverter;
import com.torverex.photopicker.media.ImageItem;
import com.torverex.photopicker.media.ImageSelector;
import com.torverex.photopicker.media.MediaItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Description 图片选择器View
 */

public class PhotoPickerView extends FrameLayout {

    //item 间距
    public static int itemSpacing;

    private RecyclerView recyclerView;
    private TextView hintView;

    private PhotoAdapter adapter;
    private boolean allowMultiSelection;
    /**
     * The latest selection from JS, which may be null. It is applied again to each newly loaded
     * ImageSelector.
     */
    private List<MediaItem> selectedPhotos;

    private ReactContext reactContext;

    /**
     * Kept so release can remove it.
     */
    private RecyclerView.OnScrollListener scrollListener;
    //记录滚动状态
    private int scrollState;

    /**
     * One instance per view, attached in loadPhotos and detached in release.
     */
    private MediaLoaderCallbacks loaderHelper = new MediaLoaderCallbacks();

    private int getScreenItemViewSize() {
        int screenWidth = reactContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = reactContext.getResources().getDisplayMetrics().heightPixels;
        // Divides before multiplying. A 2400 by 1080 screen gives 2400 / 1080 = 2, so 2 * 4 * 4 =
        // 32 cached views, and a screen wider than it is tall gives 0.
        return (screenHeight / screenWidth) * 4 * 4;
    }

    private void loadImageSize(MediaItem item) {
        // Reads the image bounds through ImageUtils only when the loader gave no positive
        // dimensions, so the emitted JSON carries a width and height.
        if (item.getWidth() <= 0 || item.getHeight() <= 0) {
            BitmapFactory.Options options = ImageUtils.getBoundsOptions(getContext(), item.getUri());
            item.setHeight(options.outHeight);
            item.setWidth(options.outWidth);
        }
    }

    public PhotoPickerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Set only while onLayout runs. requestLayout returns early while it is true.
     */
    private boolean suppressLayout;

    /**
     * Created only for a ReactContext. forceLayout and requestLayout call request on it, and
     * onLayout calls cancel.
     */
    private LayoutRequester layoutHelper;

    private void suppressLayout() {
        if (!suppressLayout) {
            suppressLayout = true;
        }
    }

    /**
     * The caller closes the returned cursor, which may be null.
     */
    private Cursor queryThumbnails(Context context) {
        ContentResolver cr = context.getContentResolver();
        //所有缩略图的id,及路径
        return cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                null, null, null);
    }

    private void init(Context context) {
        // Without a ReactContext the view stays empty: no grid, adapter or loader is set up.
        if (context instanceof ReactContext) {
            reactContext = (ReactContext) context;
            layoutHelper = new LayoutRequester(this);
        } else {
            IFLogger.error("FCTPhotoPickerView", "The instance of Context must be ReactContext");
            return;
        }
        // The grid and adapter must exist before loading starts, because onLoaded and onReset use
        // the adapter.
        setupRecyclerView(context);
        loadPhotos();
    }

    private void loadPhotos() {
        loaderHelper.attach(reactContext, new MediaLoaderCallbacks.LoaderListener() {
            @Override
            public void onReset() {
                adapter.setPhotos(null);
            }

            @Override
            public void onLoaded(Context context, Cursor imageCursor) {
                // The thumbnail cursor is closed right after fromCursors, so ImageSelector must
                // read what it needs during that call. The image cursor belongs to the loader and
                // is not closed here.
                Cursor thumbnailCursor = queryThumbnails(context);
                ImageSelector imageSelector = ImageSelector.fromCursors(imageCursor, thumbnailCursor);
                if (thumbnailCursor != null) {
                    thumbnailCursor.close();
                }
                // The selection mode and the JS selection are set on the selector before
                // markChecked, and only then is the selector handed to the adapter.
                imageSelector.setSingleSelect(!allowMultiSelection);
                imageSelector.setSelectedItems(selectedPhotos);
                imageSelector.markChecked();
                adapter.setPhotos(imageSelector);
            }
        });
        loaderHelper.startLoader(null);
    }

    private void setupRecyclerView(Context context) {
        View container = LayoutInflater.from(context).inflate(LayoutIds.pickerLayout, this, true);
        //间隔1dp
        itemSpacing = (int) PixelUtil.toPixelFromDIP(1);
        recyclerView = container.findViewById(ViewIds.recyclerViewId);
        hintView = container.findViewById(ViewIds.hintViewId);
        adapter = new PhotoAdapter(context, null);
        //设置选择监听
        adapter.setSelectionListener(new PhotoAdapter.OnSelectionChangeListener() {

            @Override
            public void onSelectionChanged(List<MediaItem> selectedItems) {
                emitSelectionChange(selectedItems);
            }
        });
        //设置预览监听
        adapter.setPreviewListener(new PhotoAdapter.OnPreviewListener() {
            @Override
            public void onPreviewPhoto(MediaItem item) {
                emitPreview(item);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        // Uses the same column count and spacing as the cell size formula in PhotoAdapter.
        recyclerView.addItemDecoration(new GridSpacingDecoration(4,
                itemSpacing));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(getScreenItemViewSize());
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations stops notifyItemChanged from animating a cell when its
        // check state toggles.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        //这里处理滑动状态
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // States are RecyclerView's IDLE (0), DRAGGING (1) and SETTLING (2); a drag that
                // interrupts settling keeps the pause() path.
                switch (newState) {
                    case 0:
                        if (com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().isPaused()) {
                            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
                        }
                        break;
                    case 1:
                        if (scrollState == 2) {
                            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
                        } else {
                            if (com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().isPaused()) {
                                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().resume();
                            }
                        }
                        break;
                    case 2:
                        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().pause();
                        break;
                }
                // Stored after the switch, so the next change can tell whether a drag started
                // during settling.
                scrollState = newState;
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Compares by position and URI, so the same images in another order count as a change. Two
     * nulls are equal, while one null counts as a change. Example: [a, b] against [b, a] returns
     * true at index 0.
     */
    private boolean hasSelectionChanged(List<MediaItem> selectedItems, List<MediaItem> selectedPhotos) {
        if (selectedItems == null && selectedPhotos == null) {
            return false;
        }
        if (selectedItems == null || selectedPhotos == null) {
            return true;
        }

        if (selectedItems.size() != selectedPhotos.size()) {
            return true;
        }

        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (!selectedItems.get(i).getUri().equals(selectedPhotos.get(i).getUri())) {
                return true;
            }
        }
        return false;
    }

    private void resumeLayout() {
        if (suppressLayout) {
            suppressLayout = false;
        }
    }

    /**
     * If the conversion fails, the event is still sent, without the image key.
     */
    private void emitPreview(MediaItem item) {
        if (reactContext != null) {
            WritableMap event = Arguments.createMap();
            try {
                WritableMap map = JsonConverter.toWritableMap(ImageItem.fromMediaItem(item).toJson());
                event.putMap("image", map);
            } catch (JSONException e) {
                IFLogger.error("FCTPhotoPickerView", "Error in convert json to object");
            }
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPreview", event);
        }
    }

    private void emitSelectionChange(List<MediaItem> selectedItems) {
        if (reactContext != null) {
            JSONArray imageArray = new JSONArray();
            // Null entries are skipped. Each remaining item gets its size filled in before
            // conversion, and an item whose conversion fails is left out of the array.
            for (MediaItem imageItem : selectedItems) {
                if (imageItem != null) {
                    loadImageSize(imageItem);
                    try {
                        imageArray.put(ImageItem.fromMediaItem(imageItem).toJson());
                    } catch (JSONException e) {
                        IFLogger.error("FCTPhotoPickerView", "Error in convert to JSONObject");
                    }
                }
            }
            WritableMap event = Arguments.createMap();
            try {
                WritableArray writableArray = JsonConverter.toWritableArray(imageArray);
                event.putArray("images", writableArray);
            } catch (JSONException e) {
                IFLogger.error("FCTPhotoPickerView", "Error in convert json to array");
            }
            // getId gives this view's React tag, which routes the event to the matching JS
            // component.
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                    getId(),
                    "onImageSelectionChange",
                    event);
        }
    }

    /**
     * Besides the normal forced layout, this calls request on layoutHelper. onLayout cancels that
     * request once a layout pass actually runs.
     */
    @Override
    public void forceLayout() {
        super.forceLayout();
        if (layoutHelper != null) {
            layoutHelper.request();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Wraps the super call, so requestLayout calls that reach this view during the pass are
        // dropped instead of scheduling another layout.
        suppressLayout();
        super.onLayout(changed, left, top, right, bottom);
        resumeLayout();

        if (layoutHelper != null) {
            layoutHelper.cancel();
        }
    }

    public void release() {
        if (recyclerView != null) {
            // Removal needs the original listener object, so the field is cleared only afterwards.
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }
        // Destroys the loader and drops the listener, so no later load reaches the adapter.
        loaderHelper.detach();
    }

    @Override
    public void requestLayout() {
        if (suppressLayout) {
            return;
        }
        super.requestLayout();

        if (layoutHelper != null) {
            layoutHelper.request();
        }
    }

    public void setAllowMultiSelection(boolean allows) {
        allowMultiSelection = allows;
    }

    /**
     * Stores the list even before images load, so onLoaded can apply it. Once images are loaded,
     * the selector's selection is rebuilt only when hasSelectionChanged reports a difference, so
     * sending the same selection again does not redraw the grid.
     */
    public void setSelectedPhotoItems(List<MediaItem> selectedItems) {
        this.selectedPhotos = selectedItems;
        if (adapter.getPhotos() != null) {
            if (hasSelectionChanged(adapter.getPhotos().getSelectedItems(), selectedItems)) {
                adapter.getPhotos().clearSelection();
                adapter.getPhotos().setSelectedItems(selectedItems);
                adapter.getPhotos().markChecked();
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Reaches only cells created after this call, because PhotoAdapter passes the color when it
     * builds a cell.
     */
    public void setThemeColor(int color) {
        adapter.setThemeColor(color);
    }
}
