/*
 * Lets React Native treat a ViewPager2 as a parent view. React's child operations (add, count,
 * get, remove) are routed to the list held by each pager's own PageAdapter, and the adapter is
 * notified so the pager updates its pages. Each pager gets a new adapter when it is created, and
 * adapterOf casts it back, so a pager's adapter must not be replaced. The adapter makes an empty
 * full-size FrameLayout for each holder and, on binding, moves the React child into it.
 */
package com.torverex.viewpager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the "FCTViewPager" component: a ViewPager2 whose pages are the React children, one page
 * each, in order.
 */
public class FCTViewPagerManager extends ViewGroupManager<ViewPager2> {

    /**
     * Holds the React children and shows each one inside a full-size page.
     */
    private static class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The React children in React's order; a child's index here is both its page position and
         * its React child index.
         */
        private final List<View> pages = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewPager2 requires pages that fill it (match_parent both ways) and throws
            // otherwise.
            FrameLayout page = new FrameLayout(parent.getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FrameLayout page = (FrameLayout) holder.itemView;
            View child = pages.get(position);
            // A recycled holder may still hold the child of another position, so the page is
            // emptied first.
            page.removeAllViews();
            // A child can have one parent only, so it leaves the page that showed it before.
            if (child.getParent() != null) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            page.addView(child);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }

    @Override
    public String getName() {
        return "FCTViewPager";
    }

    @Override
    protected ViewPager2 createViewInstance(ThemedReactContext reactContext) {
        ViewPager2 pager = new ViewPager2(reactContext);
        pager.setAdapter(new PageAdapter());
        return pager;
    }

    /**
     * Casts back the adapter set in createViewInstance; it fails if any other adapter was set on
     * the pager.
     */
    private static PageAdapter adapterOf(ViewPager2 parent) {
        return (PageAdapter) parent.getAdapter();
    }

    @Override
    public void addView(ViewPager2 parent, View child, int index) {
        // Inserting shifts later pages up by one: adding at 1 to [A, B] gives [A, new, B], and the
        // pager is told that only position 1 is new.
        adapterOf(parent).pages.add(index, child);
        adapterOf(parent).notifyItemInserted(index);
    }

    @Override
    public int getChildCount(ViewPager2 parent) {
        return adapterOf(parent).pages.size();
    }

    @Override
    public View getChildAt(ViewPager2 parent, int index) {
        return adapterOf(parent).pages.get(index);
    }

    @Override
    public void removeViewAt(ViewPager2 parent, int index) {
        // The removed child is taken out of the page it was shown in, so it can later be added to
        // another parent without the one-parent error.
        View child = adapterOf(parent).pages.remove(index);
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        // Notified after the list has changed, because RecyclerView expects its data to already
        // reflect the removal.
        adapterOf(parent).notifyItemRemoved(index);
    }
}
