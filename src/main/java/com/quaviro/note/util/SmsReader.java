package com.quaviro.note.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.quaviro.note.panel.PanelState;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's SMS inbox, newest first, for the import screen. Needs READ_SMS, and
 * READ_CONTACTS for the senders' names.
 */
public class SmsReader {
    private static SmsReader instance;

    public synchronized static SmsReader getInstance() {
        if (instance == null)
            instance = new SmsReader();

        return instance;
    }

    /**
     * One PanelState per message: label is the sender's contact name (empty when none), hint the
     * sender's address, value the body and timeStamp the date. Each entry counts one message.
     */
    public List<PanelState> readAll(Context context) {
        List<PanelState> list = new ArrayList<>();
        // A null cursor from the resolver gives an empty list rather than an error.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"address", "body", "date"}, null, null, "date DESC");
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            PanelState state = new PanelState();
            state.hint = cursor.getString(cursor.getColumnIndex("address"));
            state.value = cursor.getString(cursor.getColumnIndex("body"));
            state.timeStamp = cursor.getLong(cursor.getColumnIndex("date"));
            // One contacts lookup runs per message, so a large inbox costs one extra query for
            // each message read.
            state.label = getContactName(context, state.hint);
            state.count = 1;
            list.add(state);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the display name of the first matching contact, or an empty string when the address
     * is empty or nothing matches.
     */
    private String getContactName(Context context, String address) {
        String name = "";
        if (TextUtils.isEmpty(address)) {
            return name;
        }
        // The address becomes a path segment of the filter URI, so it is encoded; a '/' or '#' in
        // it would otherwise break the path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return name;
        }
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }
}
