/*
 * Reuses page views in a ViewPager: destroyItem detaches a holder's view and queues the holder,
 * and instantiateItem takes a queued holder or asks the subclass to create one, attaches its view
 * and has the subclass bind it. The holder itself is the key object returned to the pager, which
 * is why isViewFromObject compares its itemView.
 */
package com.quaviro.note.widget;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 重用ViewPager中的item
 */

public abstract class RecyclingPagerAdapter<VH extends RecyclingPagerAdapter.ViewHolder> extends PagerAdapter {
    private final Queue<VH> recycledHolders = new LinkedList<>();
    private final SparseArray<VH> activeHolders = new SparseArray<>();

    public abstract VH createViewHolder(ViewGroup container);

    public abstract void bindViewHolder(VH holder, int position);

    /**
     * Called after the holder's view is detached and queued, so a subclass can release what
     * bindViewHolder set up.
     */
    public void onItemRecycled(VH holder) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final VH holder = (VH) object;
        activeHolders.remove(position);
        container.removeView(holder.itemView);
        this.recycledHolders.offer(holder);
        this.onItemRecycled(holder);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;//确保重新调用instantiateItem方法（ViewPager）
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        // Wraps any pos into 0..getCount()-1, negatives too: with count 5, pos 7 gives 2 and pos
        // -1 gives (5 + -1) % 5 = 4; a count of 0 throws ArithmeticException.
        int position = (getCount() + (pos % getCount())) % getCount();
        // Recycle existing view if available
        VH holder = this.recycledHolders.poll();
        if (holder == null) {
            holder = this.createViewHolder(container);
        }

        this.activeHolders.put(position, holder);

        container.addView(holder.itemView, null);
        this.bindViewHolder(holder, position);

        return holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((VH) object).itemView == view;
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
