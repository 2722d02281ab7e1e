package com.quaviro.note.data;

/**
 * One imported text message. selected is only kept in memory, for the list's multi-select.
 */
public class SmsItem {
    /**
     * Matches the id column, which SmsManager deletes and looks up by.
     */
    public String id;
    public String name;
    public String address;
    public String content;
    public long timeStamp;
    public int count;
    public boolean selected;
}
