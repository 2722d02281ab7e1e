/*
 * Backs a list of selectable PanelState entries for picking what to import: setItems loads them,
 * getView shows each with a check toggle, and getCheckedItems collects the ticked ones. Toggling
 * writes straight into the shared PanelState objects, so a choice survives row recycling and is
 * exactly what getCheckedItems reads.
 */
package com.quaviro.note.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.note.R;
import com.quaviro.note.panel.PanelState;

import java.util.ArrayList;
import java.util.List;

public class ImportSmsAdapter extends BaseAdapter {
    private Context context;
    private List<PanelState> items = new ArrayList<>();
    public ImportSmsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns a new list, in display order, that holds the same PanelState objects rather than
     * copies; it is empty when nothing is checked.
     */
    public List<PanelState> getCheckedItems() {
        List<PanelState> result = new ArrayList<>();
        for (PanelState item: items) {
            if (item.selected) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show here. A null or empty argument leaves the adapter empty. No notifyDataSetChanged is
     * called, so the caller must refresh the view.
     */
    public void setItems(List<PanelState> items) {
        this.items.clear();
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.import_sms_item_layout, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        final ImageView check = (ImageView) convertView.findViewById(R.id.check);
        final PanelState state = (PanelState) getItem(position);
        // A blank label falls back to the hint.
        name.setText(TextUtils.isEmpty(state.label) ? state.hint :  state.label);
        content.setText(state.value);
        check.setSelected(state.selected);
        // The listener is set again on every bind, so a recycled row always toggles the state it
        // currently shows.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check.setSelected(!check.isSelected());
                state.selected = check.isSelected();
            }
        });
        return convertView;
    }
}
