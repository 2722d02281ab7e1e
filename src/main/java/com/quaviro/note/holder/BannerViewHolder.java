/*
 * Shows a row of auto-scrolling pages sized to the screen, with a dot indicator below. Each page
 * is either a built-in tip view or an ad view carried by its PanelItem. bind copies the panel's
 * items into BannerAdapter, which gives each page a bare FrameLayout and swaps in the right child
 * on each bind. Tip clicks and ad rendering both go through the listener inherited from
 * BaseViewHolder.
 */
package com.quaviro.note.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quaviro.note.MyApplication;
import com.quaviro.note.R;
import com.quaviro.note.panel.PanelController;
import com.quaviro.note.util.AppSettings;
import com.quaviro.note.util.DensityUtil;
import com.quaviro.note.widget.AutoViewPager;
import com.quaviro.note.widget.CircleIndicator;
import com.quaviro.note.widget.RecyclingPagerAdapter;
import com.quaviro.note.widget.TipItemView;

import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends BaseViewHolder {
    private AutoViewPager viewPager;
    private BannerAdapter adapter;
    private CircleIndicator indicator;

    public BannerViewHolder(View itemView) {
        super(itemView);
        viewPager = (AutoViewPager) itemView.findViewById(R.id.viewPager);
        indicator = (CircleIndicator) itemView.findViewById(R.id.indicator);

        // The pager spans the screen width less 20 dp and keeps a 1280:720 ratio, multiplying
        // before dividing. For example, if 20 dp is 60 px, a 1080 px screen gives 1020 wide and
        // 1020*720/1280 = 573 high.
        int width = MyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
        width = width - DensityUtil.dpToPx(MyApplication.getAppContext(), 20);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width * 720 / 1280;
        viewPager.setLayoutParams(layoutParams);

        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);
        indicator.setDotMargin(9);
        indicator.setRadius(3);
        indicator.setPaddingBottom(0);
        indicator.setPaddingTop(3);
        // Selected dots follow the theme colour and unselected dots use a fixed colour. bind
        // reapplies the theme colour, so a theme change shows after the next bind.
        indicator.setSelected_color(AppSettings.getInstance().getThemeColor());
        indicator.setUnselected_color(0xff8d7e7e);
        indicator.setViewPager(viewPager);
    }

    @Override
    public void bind(PanelController panel) {
        super.bind(panel);
        adapter.setItems(panel.items);
        indicator.setSelected_color(AppSettings.getInstance().getThemeColor());
    }

    public void startAutoScroll() {
        viewPager.startAutoScroll();
    }

    public void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }

    public void refresh() {
        // Skips the notify when there are no pages.
        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    public class BannerAdapter extends RecyclingPagerAdapter<RecyclingPagerAdapter.ViewHolder> {
        List<PanelItem> items = new ArrayList<>();
        TipItemView.NextListener pageListener = new TipItemView.NextListener() {
            @Override
            public void onNext(int type) {
                // Tip pages forward their type to the holder's listener, when one is set.
                if (listener != null) {
                    listener.onBannerClick(type);
                }
            }
        };

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public void setItems(List<PanelItem> paramItems) {
            // A null list is ignored. A list the same size as the current one is treated as
            // unchanged, so an equal-length list with different items is not copied.
            if(paramItems == null) {
                return;
            }

            if(paramItems.size() == items.size()) {
                return;
            }

            items.clear();
            items.addAll(paramItems);
            viewPager.setPageMargin(DensityUtil.dpToPx(MyApplication.getAppContext(), 10));
            // The indicator is hidden only for exactly one page.
            indicator.setVisibility(getCount() == 1 ? View.GONE: View.VISIBLE);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public BannerAdapter.ViewHolder createViewHolder(ViewGroup parent) {
            // Each page is a bare container, so a recycled page can switch between tip content and
            // an ad view in bindViewHolder.
            FrameLayout holderView = new FrameLayout(parent.getContext());
            return new BannerAdapter.ViewHolder(holderView);
        }

        @Override
        public void bindViewHolder(BannerAdapter.ViewHolder viewHolder, int position) {
            PanelItem panelItem = items.get(position);
            ViewGroup vg = (ViewGroup) viewHolder.itemView;
            // types 0 and 2 are tip pages; any other item brings its own ad view
            if (panelItem.type == 0 || panelItem.type == 2) {
                // A TipItemView already in the container is reused with the new type; anything
                // else is cleared and replaced by a fresh one.
                if (vg.getChildCount() > 0 && vg.getChildAt(0) instanceof TipItemView) {
                    TipItemView tip = (TipItemView) vg.getChildAt(0);
                    tip.setType(panelItem.type);
                } else {
                    vg.removeAllViews();
                    TipItemView view = new TipItemView(vg.getContext());
                    view.setListener(pageListener);
                    view.setType(panelItem.type);
                    vg.addView(view);
                }
            } else {
                View child = panelItem.view;
                if (vg.getChildCount() == 0) {
                    // A view can have only one parent, so the ad view is detached from its old
                    // parent before being added here. If it is already the first child, nothing
                    // moves.
                    if (child.getParent() != null) {
                        ((ViewGroup) child.getParent()).removeView(child);
                    }
                    vg.addView(child);
                } else if (vg.getChildAt(0) != child) {
                    vg.removeAllViews();
                    if (child.getParent() != null) {
                        ((ViewGroup) child.getParent()).removeView(child);
                    }
                    vg.addView(child);
                }
                // Renders the ad on every bind, even when the view was already in place. Unlike
                // pageListener, this needs listener to be set.
                listener.getAdProvider().renderView(child);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

}
