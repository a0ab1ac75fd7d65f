/*
 * Holds the gallery images read from MediaStore cursors and tracks which of them the user has
 * selected. fromCursor or fromCursors builds the list and an id-to-position index, and the index
 * is then used to attach thumbnail URIs. select, deselect and setSelectedItems edit the selection,
 * matching items by Uri rather than by reference. markChecked then copies that selection onto each
 * item's selected flag. All of these calls share the items and selectedItems lists, and getters
 * return those same lists.
 */
package com.torverex.photopicker.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import com.facebook.common.internal.Objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageSelector {

    private boolean singleSelect;
    private List<MediaItem> items = new ArrayList<>();
    private List<MediaItem> selectedItems = new ArrayList<>();
    /**
     * mediastore中的图片id对应的下标: id ==> index
     */
    private LongSparseArray<Integer> indexById = new LongSparseArray<>();

    /**
     * Copies the given elements into a fresh list. indexById stays empty here, so only instances
     * built through fromCursor get a populated index.
     */
    public ImageSelector(List<MediaItem> images) {
        items.clear();
        items.addAll(images);
    }

    /**
     * Matching is by Uri through Objects.equal. A null entry on either side never matches.
     */
    private boolean isSelected(MediaItem item) {
        for (MediaItem i : selectedItems) {
            if (i == null || item == null) continue;
            if (Objects.equal(i.getUri(), item.getUri())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns this selector's own instances, in this selector's order, whose Uri appears among the
     * given items. Items with a null Uri are never collected, so they cannot match.
     */
    private List<MediaItem> matchItems(List<MediaItem> items) {
        List<MediaItem> result = new ArrayList<>();
        // 将 Uri 放在一个列表中便于查找
        List<Uri> uris = new ArrayList<>();
        for (MediaItem item: items) {
            if (item.getUri() != null) {
                uris.add(item.getUri());
            }
        }
        for (MediaItem item: getItems()) {
            if (uris.contains(item.getUri())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Walks the cursor from its current position to the end and keeps only rows whose MIME type
     * passes isImage. Each kept item's id maps to its position in the filtered list, so for kept
     * ids 7 and 3 the index is {7 → 0, 3 → 1}. If two rows share an id, the later position wins.
     */
    public static ImageSelector fromCursor(Cursor cursor) {
        List<MediaItem> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            MediaItem item = MediaItem.fromCursor(cursor);
            // 只添加JPEG、PNG和GIF
            if (item.isImage()) {
                items.add(item);
            }
        }

        LongSparseArray<Integer> indexById = new LongSparseArray<>();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            indexById.put(item.getId(), i);
        }

        ImageSelector imageSelector = new ImageSelector(items);
        imageSelector.setIndexById(indexById);
        return imageSelector;
    }

    /**
     * 根据两个 Cursor 查询记录来获取相册中的媒体文件。
     * <p>一个 Cursor 查询原始图片。
     * <p>另一个 Cursor 查询使用 MediaStore.Images.Thumbnails 下的缩略图。
     */
    public static ImageSelector fromCursors(Cursor imageCursor, Cursor thumbCursor) {
        ImageSelector imageSelector = fromCursor(imageCursor);
        if (thumbCursor == null) return imageSelector;

        // 根据 IndexById 下标查询缩略图 Uri
        LongSparseArray<Integer> indexById = imageSelector.getIndexById();
        List<MediaItem> items = imageSelector.getItems();
        // Without an index or items there is nothing a thumbnail row could attach to, so the
        // selector is returned unchanged.
        if (indexById == null || indexById.size() == 0 || items.size() == 0) return imageSelector;

        while (thumbCursor.moveToNext()) {
            long imageId = thumbCursor.getLong(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
            String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            Integer targetIndex = indexById.get(imageId);
            // Thumbnails whose image id was filtered out or never loaded are skipped. The bounds
            // check keeps a stale index from reaching past the list. When several thumbnail rows
            // name the same image, the last row read wins.
            if (targetIndex == null || targetIndex < 0 || targetIndex >= items.size()) {
                continue;
            }
            MediaItem targetItem = items.get(targetIndex);
            targetItem.setThumbUri(Uri.fromFile(new File(thumbPath)));
        }

        return imageSelector;
    }


    /**
     * In single-select mode, selecting an already selected item returns true and leaves the
     * selection alone; any other item replaces the whole selection. In multi-select mode a
     * duplicate returns false and is not added a second time.
     */
    public boolean select(MediaItem item) {
        if (singleSelect) {
            if (isSelected(item)) {
                return true;
            }
            selectedItems.clear();
            return selectedItems.add(item);
        }
        if (!isSelected(item)) {
            return selectedItems.add(item);
        }
        return false;
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    public LongSparseArray<Integer> getIndexById() {
        return indexById;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    /**
     * Removes only the first selected entry whose Uri equals the item's Uri and reports whether
     * one was found. A null item never matches.
     */
    public boolean deselect(MediaItem item) {
        Iterator<MediaItem> iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            MediaItem i = iterator.next();
            if (i == null || item == null) continue;
            if (Objects.equal(i.getUri(), item.getUri())) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public void setIndexById(LongSparseArray<Integer> indexById) {
        this.indexById = indexById;
    }

    /**
     * A null list is ignored and keeps the current selection. Otherwise the selection becomes this
     * selector's own matching instances, so entries absent from items are dropped.
     */
    public void setSelectedItems(List<MediaItem> items) {
        if (items != null) {
            selectedItems.clear();
            selectedItems.addAll(matchItems(items));
        }
    }

    public void setSingleSelect(boolean isSingle){
        this.singleSelect = isSingle;
    }

    /**
     * When the selection is empty no flags are touched, so flags left over from an earlier call
     * keep their values.
     */
    public void markChecked() {
        if ( !selectedItems.isEmpty() )  {
            List<Uri> uris = new ArrayList<>();
            for (MediaItem item: selectedItems) {
                if (item.getUri() != null) {
                    uris.add(item.getUri());
                }
            }

            for (MediaItem item: getItems()) {
                if (uris.contains(item.getUri()))  {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }
    }
}
