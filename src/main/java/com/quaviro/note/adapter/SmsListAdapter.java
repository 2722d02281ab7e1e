/*
 * Lists SMS messages newest first, with search and multi-select, and appends ad views after the
 * messages once there are at least four. allItems is the caller's own list, and SmsFilter copies
 * matches into filteredItems, which positions index. setItems therefore shows nothing new until a
 * filter pass runs. Selection is kept on the SmsItem objects. The context must be an
 * SmsListActivity, because taps and long presses cast it to report selection changes.
 */
package com.quaviro.note.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quaviro.note.R;
import com.quaviro.note.data.SmsItem;
import com.quaviro.note.ui.SmsDetailActivity;
import com.quaviro.note.ui.SmsListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmsListAdapter extends BaseAdapter implements Filterable {
    private SmsFilter filter;
    private List<SmsItem> filteredItems = new ArrayList<>();
    /**
     * Public and filled by the caller. getView returns each entry as its own row view.
     */
    public List<View> adViews = new ArrayList<>();

    private List<SmsItem> allItems = new ArrayList<>();
    protected Context context;
    /**
     * Set by the host. When true, getCount leaves out the ads and taps toggle selection.
     */
    public boolean multiSelectMode;
    public SmsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Binds a message row, reusing convertView when one is given. The listeners are set on every
     * bind, so they act on the item now at this position.
     */
    private View createSmsView(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sms_list_item, null);
        }
        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        final View checkBg = convertView.findViewById(R.id.check_bg);
        final SmsItem item = filteredItems.get(position);
        checkBg.setVisibility(multiSelectMode && item.selected ? View.VISIBLE : View.GONE);
        content.setText(item.content);
        // Shows the name when it isn't empty, otherwise the address.
        name.setText(TextUtils.isEmpty(item.name) ? item.address : item.name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode a tap flips the flag and this row's check background, then
                // notifies the activity. Otherwise it opens the message's detail screen by id.
                if (multiSelectMode) {
                    item.selected = !item.selected;
                    checkBg.setVisibility(multiSelectMode && item.selected ? View.VISIBLE : View.GONE);
                    ((SmsListActivity) context).updateSelectionState();
                } else {
                    SmsDetailActivity.start(context, item.id);
                }
            }
        });
        // Enters multi-select mode with this item already selected. Returns true, so the long
        // press is consumed and no click follows it to undo the selection.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!multiSelectMode) {
                    item.selected = true;
                    ((SmsListActivity) context).setEditMode(true);
                }
                return true;
            }
        });
        return convertView;
    }

    /**
     * Sorts allItems in place, newest timeStamp first: 500 and 900 end up as 900, 500. Since
     * setItems keeps the caller's list, the caller's order changes too.
     */
    private void sortItems() {
        if (allItems == null) {
            return;
        }
        if (allItems.isEmpty()) {
            return;
        }
        Collections.sort(allItems, new Comparator<SmsItem>() {
            @Override
            public int compare(SmsItem lhs, SmsItem rhs) {
                if (lhs.timeStamp - rhs.timeStamp > 0) {
                    return -1;
                } else if (lhs.timeStamp - rhs.timeStamp < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Keeps messages whose content contains the query, ignoring case, so "code" matches "Your Code
     * is". A null or empty query keeps all. Filtering runs on a worker thread, and publishing runs
     * on the UI thread.
     */
    private class SmsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();

            if (charSequence != null && charSequence.length() != 0) {
                String constraintString = charSequence.toString().toLowerCase();
                List<SmsItem> matches = new ArrayList<>();
                for (SmsItem sms : allItems) {
                    if (sms.content.toLowerCase().contains(constraintString)) {
                        matches.add(sms);
                    }
                }
                results.values = matches;
                results.count = matches.size();
            } else {
                // Copying keeps filteredItems from sharing allItems, which matters because
                // publishResults clears filteredItems before adding.
                ArrayList<SmsItem> list = new ArrayList(allItems);
                results.values = list;
                results.count = list.size();

            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<SmsItem> items = (ArrayList<SmsItem>) results.values;
            filteredItems.clear();
            if (items != null) {
                filteredItems.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SmsFilter();
        }
        return filter;
    }
    //--- adapter zone ---
    @Override
    public int getCount() {
        // Multi-select mode never shows ads. Otherwise 3 messages and 2 ads give 3 rows, and 4
        // messages and 2 ads give 6.
        if (multiSelectMode) {
            return filteredItems.size();
        }
        if (filteredItems.size() < 4) {
            return filteredItems.size();
        } else {
            return filteredItems.size() + adViews.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // With 4 messages, position 5 returns adViews entry 1.
        return position < filteredItems.size() ? filteredItems.get(position) : adViews.get(position - filteredItems.size());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < filteredItems.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Positions past the messages are the ad views themselves.
        if (position >= filteredItems.size()) {
            return (View) getItem(position);
        }
        return createSmsView(convertView, position);
    }

    @Override
    public int getViewTypeCount() {
        // Only types 0 and 1 are returned, and both must stay below this count.
        return 4;
    }
    //---- end adapter zone----

    public void clearSelection() {
        // Clears every item, including those the filter hides. It does not notify.
        for (SmsItem item : allItems) {
            item.selected = false;
        }
    }

    /**
     * Keeps the given list itself, not a copy, sorts it in place and does not notify.
     */
    public void setItems(List<SmsItem> items) {
        this.allItems = items;
        sortItems();
    }

    public boolean containsItem(SmsItem other) {
        for (SmsItem item : allItems) {
            // Items match by id, compared with equals.
            if (item.id.equals(other.id)) {
                return true;
            }
        }
        return false;
    }

    public List<SmsItem> getSelectedItems() {
        List<SmsItem> result = new ArrayList<>();
        // Walks allItems, so selected items hidden by the filter are included.
        for (SmsItem item : allItems) {
            if (item.selected) {
                result.add(item);
            }
        }
        return result;
    }

    public void removeItems(List<SmsItem> items) {
        for (SmsItem item : items) {
            // Items whose id is absent from allItems are skipped.
            if (containsItem(item)) {
                allItems.remove(item);
            }
        }
    }

}
