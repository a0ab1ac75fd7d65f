/*
 * Feeds a grid from an ImageSelector and sizes the cells for four per row. It builds one
 * PhotoItemView per cell and routes its clicks: select clicks toggle the item in the selector and
 * in the cell, and preview clicks go to the preview listener. After every select click, the
 * selector's current selected list goes to the selection listener, even when nothing changed.
 * setPhotos swaps the selector and refreshes the grid; a null selector empties it.
 */
package com.torverex.photopicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torverex.photopicker.media.ImageSelector;
import com.torverex.photopicker.media.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>
        implements PhotoItemView.OnItemClickListener {

    public interface OnSelectionChangeListener {
        void onSelectionChanged(List<MediaItem> selectedItems);
    }

    public interface OnPreviewListener {
        void onPreviewPhoto(MediaItem item);
    }

    /**
     * Action codes that PhotoItemView passes to onItemClick. The check box sends ACTION_SELECT and
     * the image sends ACTION_PREVIEW.
     */
    public static int ACTION_SELECT = 0;
    public static int ACTION_PREVIEW = 1;

    private final Context context;
    private ImageSelector photoList;

    private int itemSize;

    private OnSelectionChangeListener selectionListener;
    private OnPreviewListener previewListener;

    private int themeColor;

    public PhotoAdapter(Context context, ImageSelector photoList) {
        this.context = context;
        this.photoList = photoList;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Side of a square cell in pixels: the screen width minus the three gaps between four
        // columns, divided by four. For a 1080 px screen with 3 px spacing, (1080 - 9) / 4 = 267.
        // PhotoPickerView sets itemSpacing before it creates this adapter.
        itemSize = (screenWidth - PhotoPickerView.itemSpacing * 3) / 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell has view type 1, the only type that onCreateViewHolder builds.
        return 1;
    }

    private MediaItem getPhoto(int position) {
        if (photoList == null) {
            return null;
        }
        // Indexes the selector's item list directly. Positions come from getItemCount over the
        // same list.
        return photoList.getItems().get(position);
    }


    /**
     * Returns the index of the first item with an equal URI, compared null-safely, or -1 if there
     * is none. Matching by URI rather than by object lets a separately held selected item still
     * find its cell.
     */
    private int indexOfPhoto(MediaItem photo) {
        int index = -1;
        final List<MediaItem> items = photoList.getItems();
        final int length = items.size();
        for (int i = 0; i < length; i++) {
            if (com.facebook.common.internal.Objects.equal(items.get(i).getUri(), photo.getUri())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void toggleSelection(MediaItem mediaItem, int position) {
        // Copies the selection before the change, so the previously selected item can still be
        // found afterwards.
        List<MediaItem> oldSelected = new ArrayList<>();
        oldSelected.addAll(photoList.getSelectedItems());
        boolean changed;
        if (mediaItem.isSelected()) {
            changed = photoList.deselect(mediaItem);
        } else {
            changed = photoList.select(mediaItem);
        }
        if (changed) {
            // The item flag flips only when the selector accepted the change, which keeps the two
            // in step.
            mediaItem.setSelected(!mediaItem.isSelected());
            notifyItemChanged(position);
            // When the selector is single-select and something was selected before, the first
            // previously selected item is unmarked and its cell redrawn. Example: with item 2
            // selected, a click on item 5 marks 5, unmarks 2 and refreshes both cells.
            if (photoList.isSingleSelect() && !oldSelected.isEmpty()) {
                MediaItem cancelItem = oldSelected.get(0);
                cancelItem.setSelected(false);
                int pos = indexOfPhoto(cancelItem);
                if (pos != -1) {
                    notifyItemChanged(pos);
                }
            }
        }
        // Reported after every select click, even when the selector rejected the change.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(photoList.getSelectedItems());
        }
    }

    private void notifyPreview(MediaItem photo) {
        if (previewListener != null) {
            previewListener.onPreviewPhoto(photo);
        }
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        MediaItem photo = getPhoto(position);
        if (photo == null) {
            return;
        }
        holder.photoView.bind(photo, position);
    }

    @Override
    public PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new cell gets the shared cell size, this adapter as its click listener and the
        // theme color current at creation time. Cells created earlier keep their old color.
        if (viewType == 1) {
            PhotoItemView itemView = new PhotoItemView(context);
            itemView.setPreBindData(new PhotoItemView.ItemSizeData(itemSize));
            itemView.setOnItemClickListener(this);
            itemView.setThemeColor(themeColor);
            return new PhotoViewHolder(itemView);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return this.photoList == null ? 0 : this.photoList.getItems().size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they carry no identity across data changes.
        return position;
    }

    @Override
    public void onItemClick(MediaItem photo, int position, int action) {
        if (action == ACTION_SELECT) {
            toggleSelection(photo, position);
        } else {
            notifyPreview(photo);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        PhotoItemView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (PhotoItemView) itemView;
        }
    }

    public void setPhotos(ImageSelector photos) {
        if (photos == null) {
            // Removal is announced before the list is dropped, so getItemCount still reports the
            // old size.
            notifyItemRangeRemoved(0, getItemCount());
            this.photoList = null;
        } else {
            this.photoList = photos;
            notifyDataSetChanged();
        }
    }

    public void setPreviewListener(OnPreviewListener listener) {
        this.previewListener = listener;
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    public ImageSelector getPhotos() {
        return photoList;
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
    }
}
