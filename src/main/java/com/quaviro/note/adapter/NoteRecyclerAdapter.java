/*
 * Feeds a RecyclerView a mix of panels: a header, a coin panel, an sms panel, a footer and one
 * panel per folder. Each panel is a PanelController whose mode doubles as its view type. allItems
 * is the master list, ordered by mode and, among folders, by folder position. Methods that change
 * it are synchronized on the adapter and don't notify. ItemFilter copies allItems into
 * visibleItems, which alone drives counts, types and binding, so changes appear only after a
 * filter pass. The last coin holder created is kept so the host can refresh it.
 */
package com.quaviro.note.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.quaviro.note.R;
import com.quaviro.note.db.Folder;
import com.quaviro.note.holder.BannerViewHolder;
import com.quaviro.note.holder.BaseViewHolder;
import com.quaviro.note.holder.BaseViewHolder.ItemActionListener;
import com.quaviro.note.holder.PanelItem;
import com.quaviro.note.holder.DefaultViewHolder;
import com.quaviro.note.holder.FolderViewHolder;
import com.quaviro.note.holder.SmsViewHolder;
import com.quaviro.note.panel.PanelController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public class NoteRecyclerAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Starts empty, so nothing shows until the first filter pass publishes.
     */
    private List<PanelController> visibleItems = new ArrayList<>();
    private ArrayList<PanelController> allItems = new ArrayList<>();
    private ItemFilter filter;
    private Context context;
    private ItemActionListener clickListener;
    /**
     * The most recently created coin holder, or null until one exists. getCoinHolder and
     * refreshCoins use it.
     */
    private BannerViewHolder coinHolder;
    /**
     * Shared by every sort of allItems.
     */
    private ItemComparator comparator = new ItemComparator();

    public NoteRecyclerAdapter(Context context, ItemActionListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // Order is header, coin, sms, footer. Sorting by mode later puts any folders between them.
        addHeaderItem();
        addCoinItem();
        addSmsItem();
        addFooterItem();
    }

    /**
     * Returns the first panel with this mode, or null if none exists.
     */
    private PanelController findItemByType(int mode) {
        for (PanelController panelController : allItems) {
            if (panelController.mode == mode) {
                return panelController;
            }
        }
        return null;
    }

    /**
     * nextInt(2) yields 0 or 1 and picks which of the two entries is added first. The panel joins
     * allItems only if it ends up with at least one entry. Otherwise no mode-1 panel exists until
     * setCoinViews creates one.
     */
    private void addCoinItem() {
        PanelController item = new PanelController(1);
        Random random = new Random();
        int order = random.nextInt(2);
        if (order == 0) {
            item.addDefaultItem();
            item.addOptionalItem();
        } else if (order == 1) {
            item.addOptionalItem();
            item.addDefaultItem();
        }
        if (item.items.size() == 0) {
            return;
        }
        allItems.add(item);
    }

    private void addHeaderItem() {
        allItems.add(new PanelController(0));
    }

    private void addSmsItem() {
        allItems.add(new PanelController(2));
    }

    private void addFooterItem() {
        allItems.add(new PanelController(4));
    }

    /**
     * Drops every panel whose isFolderPanel() is true, so that setFolders replaces those panels
     * instead of adding to them.
     */
    private void removeFolderItems() {
        if (allItems == null) {
            return;
        }
        ListIterator<PanelController> iterator = allItems.listIterator();
        if (iterator == null) {
            return;
        }
        while (iterator.hasNext()) {
            PanelController panelController = iterator.next();
            if (panelController.isFolderPanel()) {
                iterator.remove();
            }
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    // view types: 3 folder, 2 sms folder, 1 coin panel, anything else header/footer
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 3) {
            // Folder and sms panels share one row layout and differ only in their holder class.
            FolderViewHolder folderViewHolder = new FolderViewHolder(LayoutInflater.from(context).inflate(R.layout.note_foler_item, parent, false));
            return folderViewHolder.setListener(clickListener);
        } else if (viewType == 2) {
            SmsViewHolder smsViewHolder = new SmsViewHolder(LayoutInflater.from(context).inflate(R.layout.note_foler_item, parent, false));
            return smsViewHolder.setListener(clickListener);
        } else if (viewType == 1) {
            // Each new mode-1 holder replaces the stored one.
            coinHolder = (BannerViewHolder) new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.coin_layout, parent, false)).setListener(clickListener);
            // The first onResume comes before this row exists, so the banner starts turning here.
            coinHolder.startAutoScroll();
            return coinHolder;
        } else {
            return new DefaultViewHolder(LayoutInflater.from(context).inflate(R.layout.header_footer_layout, parent, false));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // createHolder switches on this value.
        return visibleItems.get(position).mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bind(visibleItems.get(position));
    }


    /**
     * Finds or creates the coin panel. It adds the views only while the panel reports no image
     * item, and returns early otherwise. A newly created panel is appended at the end, and the
     * sort moves it between the header (0) and sms (2) panels.
     */
    public synchronized void setCoinViews(List<View> list) {
        PanelController controller = findItemByType(1);
        if (controller == null) {
            controller = new PanelController(1);
            allItems.add(controller);
        }
        if (controller.hasImageItem()) {
            return;
        }
        controller.addViews(list);
        Collections.sort(allItems, comparator);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PanelController> getAllItems() {
        return allItems;
    }

    /**
     * Collections.sort is stable, so folders with equal getFolderPosition keep their insertion
     * order.
     */
    public synchronized void addFolder(Folder folder) {
        PanelController controller = new PanelController(3);
        controller.folder = folder;
        allItems.add(controller);
        Collections.sort(allItems, comparator);
    }

    /**
     * Drops the old folder panels first, then adds one mode-3 panel per given folder and re-sorts,
     * so the folder set is replaced rather than extended.
     */
    public synchronized void setFolders(List<Folder> folders) {
        removeFolderItems();
        List<PanelController> tmp = new ArrayList<>();
        for (Folder folder : folders) {
            PanelController panel = new PanelController(3);
            panel.folder = folder;
            tmp.add(panel);
        }
        allItems.addAll(tmp);
        Collections.sort(allItems, comparator);
    }

    /**
     * Returns the coin panel's own item list, or null when there is no mode-1 panel.
     */
    public List<PanelItem> getCoinViews() {
        for (PanelController panelController : allItems) {
            if (panelController.mode == 1) {
                return panelController.items;
            }
        }
        return null;
    }

    public List<PanelController> getVisibleItems() {
        return visibleItems;
    }

    /**
     * Collects folders in their current sorted order, including any the filter hides.
     */
    public List<Folder> getFolders() {
        List<Folder> folderList = new ArrayList<>();
        for (PanelController panelController : allItems) {
            if (panelController.isFolderPanel()) {
                folderList.add(panelController.folder);
            }
        }
        return folderList;
    }

    public BannerViewHolder getCoinHolder() {
        return coinHolder;
    }

    public void refreshCoins() {
        if (coinHolder != null) {
            coinHolder.refresh();
        }
    }

    /**
     * Counts folder panels in allItems, whatever the filter currently shows.
     */
    public int countFolders() {
        final List<Folder> folders = getFolders();
        if (folders != null) {
            return folders.size();
        }
        return 0;
    }

    /**
     * Removes matching entries from the first coin panel and drops the panel once it is empty. The
     * removal inside the for-each is followed at once by break, so the iterator never advances
     * after the list changes.
     */
    public synchronized void removeCoinItemOfType(final int type) {
        for (final PanelController item : allItems) {
            if (item.mode == 1) {
                item.removeItemOfType(type);
                if (!item.hasItems()) {
                    allItems.remove(item);
                }
                break;
            }
        }
    }

    /**
     * Same as removeCoinItemOfType, but matches an entry by its view.
     */
    public synchronized void removeCoinView(final View view) {
        for (final PanelController item : allItems) {
            if (item.mode == 1) {
                item.removeItemByView(view);
                if (!item.hasItems()) {
                    allItems.remove(item);
                }
                break;
            }
        }
    }

    /**
     * Matches the folder by reference, not equals, and removes only the first match.
     */
    public synchronized void removeFolder(Folder folder) {
        for (PanelController panelController : allItems) {
            if (panelController.isFolderPanel() && panelController.folder != null) {
                if (panelController.folder == folder) {
                    allItems.remove(panelController);
                    break;
                }
            }
        }
    }

    /**
     * performFiltering runs on a worker thread, on a copy of allItems taken under the adapter's
     * lock, which the methods that change allItems hold; publishResults runs on the UI thread.
     * Panels that are not folders always pass. Folders pass when their name contains the query,
     * ignoring case. Example: "wo" matches "Work".
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();
            ArrayList<PanelController> items;
            synchronized (NoteRecyclerAdapter.this) {
                items = new ArrayList<>(allItems);
            }

            if (charSequence != null && charSequence.length() != 0) {
                List<PanelController> tmpList = new ArrayList<>();
                String lowSearchStr = charSequence.toString().toLowerCase();
                for (PanelController item : items) {
                    if (item.mode == 3) {
                        if (item.folder.name.toLowerCase().contains(lowSearchStr)) {
                            tmpList.add(item);
                        }
                    } else {
                        tmpList.add(item);
                    }
                }
                results.values = tmpList;
                results.count = tmpList.size();
            } else {
                results.values = items;
                results.count = items.size();
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Both branches store an ArrayList, so the cast holds. visibleItems is refilled rather
            // than replaced, so a list returned earlier by getVisibleItems sees the update.
            ArrayList<PanelController> items = (ArrayList<PanelController>) results.values;

            visibleItems.clear();
            visibleItems.addAll(items);

            notifyDataSetChanged();
        }

    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    /**
     * Sorts panels by ascending mode, so the header (0) comes first, then coin (1), sms (2),
     * folders (3) and footer (4). Folders are then ordered by getFolderPosition. For example,
     * modes 4, 3, 1 sort to 1, 3, 4. It is a raw Comparator, so compare casts both arguments.
     */
    class ItemComparator implements Comparator {

        public int compareItems(final PanelController item1, final PanelController item2) {
            if (item1.mode > item2.mode) {
                return 1;
            } else if (item1.mode < item2.mode) {
                return -1;
            } else {
                if (item1.mode == 3) {
                    if (item1.getFolderPosition() > item2.getFolderPosition()) {
                        return 1;
                    } else if (item1.getFolderPosition() < item2.getFolderPosition()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }

        }

        @Override
        public int compare(final Object o1, final Object o2) {
            return compareItems((PanelController) o1, (PanelController) o2);
        }
    }

}
