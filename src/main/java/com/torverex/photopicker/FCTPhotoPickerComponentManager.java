/*
 * Registers the picker as a React Native view manager. createViewInstance builds a PhotoPickerView
 * and keeps its context, and the three props forward the multi-select flag, the preselected images
 * and the theme color to that view. onDropViewInstance releases the view before the base teardown
 * runs. Preselected images arrive as a ReadableArray, are converted to JSON and become MediaItems
 * whose URIs are resolved to file URIs. Two bubbling events, onImageSelectionChange and onPreview,
 * are declared so the view can emit them to JS.
 */
package com.torverex.photopicker;

import android.net.Uri;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.torverex.base.IFLogger;
import com.torverex.base.util.ColorParser;
import com.torverex.base.util.JsonConverter;
import com.torverex.photopicker.media.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCTPhotoPickerComponentManager extends SimpleViewManager<PhotoPickerView> {

    private ReactContext mReactContext;

    private static final String REACT_CLASS = "FCTPhotoPickerView";

    /**
     * Returns null, not an empty list, for a null or empty array. Entries that are not objects are
     * skipped, so the result can be shorter than the input. Each URI goes through
     * UriUtils.resolveFileUri with the context saved by createViewInstance, so a content URI
     * becomes a file URI and any other scheme becomes null.
     */
    private List<MediaItem> parseJsonArray(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<MediaItem> items = new ArrayList<>();
        JSONObject jsonObject;
        MediaItem mediaItem;
        int length = array.length();
        for (int i = 0; i < length; i++) {
            jsonObject = array.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            mediaItem = new MediaItem();
            // optLong gives 0 when the id key is missing.
            mediaItem.setId(jsonObject.optLong("id"));
            Uri uri = UriUtils.resolveFileUri(mReactContext, Uri.parse(jsonObject.optString("uri")));
            mediaItem.setUri(uri);
            items.add(mediaItem);
        }
        return items;
    }

    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Maps each event name to its bubbled registration name, so the receiveEvent calls in
        // PhotoPickerView reach the JS handlers with the same names.
        return MapBuilder.<String, Object>builder()
                .put("onImageSelectionChange", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled",
                        "onImageSelectionChange")))
                .put("onPreview", MapBuilder.of("phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onPreview"))).build();

    }

    @ReactProp(name = "allowsMultipleSelection")
    public void setAllowsMultipleSelection(PhotoPickerView view, boolean allows) {
        view.setAllowMultiSelection(allows);
    }

    @ReactProp(name = "selectedImages")
    public void setSelectedImages(PhotoPickerView view, ReadableArray array) {
        // A null array leaves the current selection as it is. A failed conversion is only logged
        // and also leaves it unchanged.
        if (array != null) {
            try {
                JSONArray jsonArray = JsonConverter.toJsonArray(array);
                view.setSelectedPhotoItems(parseJsonArray(jsonArray));
            } catch (JSONException e) {
                IFLogger.error("FCTPhotoPickerView", "Error in converting array to json!");
            }
        }
    }

    @ReactProp(name = "themeColor")
    public void setThemeColor(PhotoPickerView view, String color) {
        view.setThemeColor(ColorParser.parse(color));
    }

    @Override
    protected PhotoPickerView createViewInstance(ThemedReactContext reactContext) {
        // Used by parseJsonArray to resolve URIs. Each new view instance overwrites it.
        mReactContext = reactContext;
        return new PhotoPickerView(reactContext);
    }

    @Override
    public void onDropViewInstance(PhotoPickerView view) {
        // Detaches the media loader and removes the scroll listener before the framework drops the
        // view.
        view.release();
        super.onDropViewInstance(view);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
