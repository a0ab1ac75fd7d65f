/*
 * Keeps chart cell ViewHolders out of RecyclerView's own pool so that their WebViews can be handed
 * back to the same position instead of being rebuilt. recycle stores a holder under its layout
 * position, getViewForPositionAndType returns it when the same position asks for the same view
 * type, and releaseAll destroys every stored WebView. After releaseAll the released flag stays
 * set, so holders recycled later are destroyed at once instead of stored.
 */
package com.torverex.report.module.utils;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.torverex.chart.ChartWebView;
import com.torverex.chart.NestedChartContainer;
import com.torverex.report.cell.CellViewHolder;
import com.torverex.report.cell.ChartCell;

/**
 * 统计视图 Recycler
 * 使用 {@link ChartViewRecycler#recycle(RecyclerView.ViewHolder)} 回收可复用视图，
 * 使用 {@link ChartViewRecycler#getViewForPositionAndType(RecyclerView.Recycler, int, int)} 获取可复用视图
 * 使用 {@link ChartViewRecycler#releaseAll()} 销毁所有视图
 */
public class ChartViewRecycler extends RecyclerView.ViewCacheExtension {
    /**
     * Keyed by layout position, so a later holder recycled at the same position replaces the
     * earlier one.
     */
    private SparseArray<RecyclerView.ViewHolder> pool;
    private boolean released = false;

    public ChartViewRecycler() {
        pool = new SparseArray<>();
    }

    @Override
    public View getViewForPositionAndType(RecyclerView.Recycler recycler, int position, int viewType) {
        // Only view types 2 and 8 are ever cached; any other type returns null so RecyclerView
        // builds or reuses the view its usual way.
        if (!isRecyclableType(viewType))
            return null;

        RecyclerView.ViewHolder vh = pool.get(position);
        // A cached holder is reused only when its type still matches. RecyclerView takes it out of
        // the pool; a look-up without a recycler (CellAdapter.refreshCell) leaves it there.
        if (vh != null && vh.getItemViewType() == viewType) {
            if (recycler != null) {
                pool.remove(position);
            }
            return vh.itemView;
        }

        return null;
    }

    public SparseArray<RecyclerView.ViewHolder> getPool() {
        return pool;
    }

    /**
     * 回收可复用视图
     * @param holder 待回收的 ViewHolder
     */
    public void recycle(RecyclerView.ViewHolder holder) {
        // A ChartCell whose chart view reports itself as not recyclable is neither pooled nor
        // destroyed here.
        if (!isRecyclableType(holder.getItemViewType()))
            return;
        if(holder instanceof ChartCell){
            NestedChartContainer container = (NestedChartContainer) ((ChartCell) holder).getView();
            if(container.getChartView().isNotRecyclable())
                return;
        }
        if (released) {
            WebView chartView;
             // Takes the first child of the holder's view as the WebView to destroy.
             chartView = (WebView) ((ViewGroup) ((CellViewHolder) holder).getView()).getChildAt(0);
            destroyWebView(chartView);
        } else {
            pool.put(holder.getLayoutPosition(), holder);
        }
    }

    /**
     * 销毁所有视图
     */
    public void releaseAll() {
        released = true;
        // Every pooled WebView is torn down before the pool is emptied, and released stays true
        // for the rest of this object's life.
        for (int i = 0, size = pool.size(); i < size; i++) {
            RecyclerView.ViewHolder vh = pool.valueAt(i);
            WebView chartView = (WebView) ((ViewGroup) ((CellViewHolder) vh).getView()).getChildAt(0);
            destroyWebView(chartView);
        }
        pool.clear();
    }

    private void destroyWebView(WebView webView) {
        if (webView == null) return;
        // ChartWebView tears itself down with destroyChart; any other WebView is first detached
        // from its parent and then destroyed.
        if (webView instanceof ChartWebView) {
            ((ChartWebView) webView).destroyChart();
        } else {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    public static boolean isRecyclableType(int viewType) {
        return viewType == 2 || viewType == 8;
    }
}
