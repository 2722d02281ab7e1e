/*
 * Shows a row with a fixed title and sends taps on it to the listener's onSmsClick.
 */
package com.quaviro.note.holder;

import android.view.View;
import android.widget.TextView;

import com.quaviro.note.R;
import com.quaviro.note.panel.PanelController;

public class SmsViewHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView countView;

    public SmsViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.name);
        countView = itemView.findViewById(R.id.num);
    }

    @Override
    public void bind(PanelController panel) {
        super.bind(panel);
        // The title and the click listener are set again on every bind, since holders are
        // recycled.
        titleView.setText("重要短信");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSmsClick();
            }
        });
    }
}
