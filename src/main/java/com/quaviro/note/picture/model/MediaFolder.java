/*
 * Groups media items under a folder name with a cover path and a count; the count comes only from
 * the constructor and addItem does not change it.
 */
package com.quaviro.note.picture.model;

import java.util.ArrayList;
import java.util.List;

public class MediaFolder {
    public String name;
    public String coverPath;
    public int count;
    public List<MediaItem> items = new ArrayList<MediaItem>();

    public MediaFolder(String name, String coverPath, int count) {
        this.name = name;
        this.coverPath = coverPath;
        this.count = count;
    }

    public void addItem(MediaItem item) {
        items.add(item);
    }
}
