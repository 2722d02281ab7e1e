/*
 * Holds one media entry's file path, its index and its display name.
 */
package com.quaviro.note.picture.model;

public class MediaItem {
    public String path;
    public int index;
    public String name;

    public MediaItem(String path, int index, String name) {
        this.index = index;
        this.path = path;
        this.name = name;
    }
}
