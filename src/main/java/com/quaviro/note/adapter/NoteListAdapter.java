/*
 * Shows notes newest first in a ListView, with ad views after them, plus a search filter and a
 * multi-select mode. allNotes holds the full set, and NoteFilter copies the matching notes into
 * filteredNotes. Positions index filteredNotes, so after setNotes or updateNote the screen stays
 * the same until a filter pass runs. Positions below filteredNotes.size() are notes and the rest
 * map into adCoinViews. Selection is kept on the Note objects. The context must be a
 * NoteListActivity, since clicks cast it to report edit-state changes.
 */
package com.quaviro.note.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaviro.ads.NativeAdStyle;
import com.quaviro.note.R;
import com.quaviro.note.db.Note;
import com.quaviro.note.db.Picture;
import com.quaviro.note.ui.NoteActivity;
import com.quaviro.note.ui.NoteListActivity;
import com.quaviro.note.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteListAdapter extends BaseAdapter implements Filterable {
    /**
     * Created lazily by getFilter and then reused, so every filter pass publishes into the same
     * filteredNotes.
     */
    private NoteFilter filter;
    /**
     * The notes actually on screen, replaced only in publishResults.
     */
    private List<Note> filteredNotes = new ArrayList<>();
    /**
     * Public and replaced wholesale by setAdViews. Each entry becomes one row after the notes, and
     * a null entry gives an empty ad row.
     */
    public List<View> adCoinViews = new ArrayList<>();
    private List<Note> allNotes = new ArrayList<>();
    protected Context context;
    /**
     * Used only to render an ad view once it is attached to a row.
     */
    private NativeAdStyle adProvider;
    /**
     * Set by the host. When true, getCount leaves out the ads and taps toggle selection instead of
     * opening the note.
     */
    public boolean multiSelectMode;
    public NoteListAdapter(Context context, NativeAdStyle adProvider) {
        this.context = context;
        this.adProvider = adProvider;
    }

    /**
     * Binds a note row, reusing convertView when one is given. The click and long-click listeners
     * are set on every bind, so they act on the note now at this position.
     */
    private View createNoteView(View convertView, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.note_list_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        final View checkBg = convertView.findViewById(R.id.check_bg);
        final Note note = filteredNotes.get(position);
        Picture firstPicture = note.getFirstPicture();
        // A note with no picture hides the icon. Otherwise Glide loads the first picture's file
        // path into it.
        if (firstPicture == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            Glide.with(context).load(firstPicture.getFilePath()).into(icon);
        }
        // The check background shows only in multi-select mode and only for selected notes.
        checkBg.setVisibility(multiSelectMode && note.selected ? View.VISIBLE : View.GONE);
        content.setText(note.content);
        time.setText(formatTime(note.createTime));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode a tap flips the note's flag and updates only this row's
                // check background, then tells the activity so it can refresh its selection state.
                if (multiSelectMode) {
                    note.selected = !note.selected;
                    checkBg.setVisibility(multiSelectMode && note.selected ? View.VISIBLE : View.GONE);
                    ((NoteListActivity) context).updateEditState();
                } else {
                    // Outside multi-select mode, a tap opens the note by its key and folder key.
                    NoteActivity.start(context, note.key, note.folderKey);
                }
            }
        });
        // Enters multi-select mode with this note already selected. Returns true, so the long
        // press is consumed and no click follows it to undo the selection.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!multiSelectMode) {
                    note.selected = true;
                    ((NoteListActivity) context).setEditMode(true);
                }
                return true;
            }
        });
        return convertView;
    }

    /**
     * Picks a label by age. Under one minute it returns the just_on string. Under one hour it
     * returns whole minutes: 150,000 ms ago gives 2. Anything older gets a date format chosen by
     * whether it falls on today or in this year. Math.abs makes a time slightly in the future
     * count the same way as one in the past.
     */
    private String formatTime(long time) {
        long diff = Math.abs(System.currentTimeMillis() - time);
        if (diff < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.just_on);
        } else if (diff < DateUtils.HOUR_IN_MILLIS) {
            return context.getString(R.string.before_minute, diff / DateUtils.MINUTE_IN_MILLIS);
        } else {
            Calendar noteCalendar = Calendar.getInstance();
            noteCalendar.setTimeInMillis(time);
            Calendar calendar = Calendar.getInstance();
            // Today means both year and day-of-year match. The same day in a past year takes the
            // default format.
            if (noteCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                if (noteCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                    return DateFormatter.format(time, DateFormatter.SAME_DAY_FORMAT);
                }
                return DateFormatter.format(time, DateFormatter.SAME_YEAR_FORMAT);
            } else {
                return DateFormatter.format(time, DateFormatter.DEFAULT_FORMAT);
            }
        }
    }

    /**
     * Sorts allNotes in place by createTime, newest first. Because setNotes keeps the caller's
     * list, that list is reordered as well.
     */
    private void sortNotes() {
        if (allNotes == null) {
            return;
        }
        if (allNotes.isEmpty()) {
            return;
        }
        Collections.sort(allNotes, new Comparator<Note>() {
            @Override
            public int compare(Note lhs, Note rhs) {
                // Orders by the sign of the difference: lhs 2000 and rhs 1000 gives -1, so lhs
                // comes first.
                if (lhs.createTime - rhs.createTime > 0) {
                    return -1;
                } else if (lhs.createTime - rhs.createTime < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * performFiltering runs on a worker thread and reads allNotes directly. publishResults then
     * runs on the UI thread.
     */
    private class NoteFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();

            // A non-empty query keeps the notes whose content contains it, ignoring case, so
            // "milk" matches "Buy Milk". A null or empty query keeps every note.
            if (charSequence != null && charSequence.length() != 0) {
                String constraintString = charSequence.toString().toLowerCase();
                List<Note> notes = new ArrayList<>();
                for (Note note : allNotes) {
                    if (note.content.toLowerCase().contains(constraintString)) {
                        notes.add(note);
                    }
                }
                results.values = notes;
                results.count = notes.size();
            } else {
                // Copying keeps filteredNotes from ever sharing allNotes, which matters because
                // publishResults clears filteredNotes before adding.
                ArrayList<Note> list = new ArrayList(allNotes);
                results.values = list;
                results.count = list.size();

            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches above build an ArrayList, so this cast holds.
            ArrayList<Note> items = (ArrayList<Note>) results.values;
            filteredNotes.clear();
            if (items != null) {
                filteredNotes.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new NoteFilter();
        }
        return filter;
    }

    /**
     * position here is an index into adCoinViews, not a list position. A row is reused only if its
     * tag is a GroupHeaderHolder, so note rows, which carry no tag, are never reused as ad rows.
     */
    public View createAdView(int position,View convertView, ViewGroup parent) {
        final View adCoinView = adCoinViews.get(position);

        GroupHeaderHolder holder;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof GroupHeaderHolder) {
            holder = (GroupHeaderHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.style_item_layout, null);
            holder = new GroupHeaderHolder();
            holder.adContainer = (FrameLayout) convertView.findViewById(R.id.express_ad_container);
            holder.titleView = (TextView) convertView.findViewById(R.id.group_title);
            holder.titleRoot = convertView.findViewById(R.id.title_root);
            convertView.setTag(holder);
        }
        holder.titleView.setText(R.string.good_recommend);
        // The group title text is set, but its root stays hidden.
        holder.titleRoot.setVisibility(View.GONE);
        if (adCoinView == null) {
            return convertView;
        }
        // If this row already hosts this exact ad view, it is neither added again nor rendered
        // again.
        if (holder.adContainer.getChildCount() > 0 && holder.adContainer.getChildAt(0) == adCoinView) {
            return convertView;
        }
        if(holder.adContainer.getChildCount() > 0) {
            holder.adContainer.removeAllViews();
        }
        // A View can have only one parent, so the ad is detached from any row that held it before
        // it is added here.
        if (adCoinView.getParent() != null) {
            ((ViewGroup) adCoinView.getParent()).removeView(adCoinView);
        }
        holder.adContainer.addView(adCoinView);
        // Rendering happens only after the view is attached to the container.
        adProvider.renderView(adCoinView);
        return convertView;
    }

    //-------- adapter method zone------
    @Override
    public int getCount() {
        // Ads are left out in multi-select mode or when there are fewer than four notes. For
        // example, 3 notes and 2 ads give 3 rows, and 5 notes and 2 ads give 7.
        if (multiSelectMode) {
            return filteredNotes.size();
        }
        if (filteredNotes.size() < 4) {
            return filteredNotes.size();
        } else {
            return filteredNotes.size() + adCoinViews.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions past the notes index into adCoinViews: with 5 notes, position 6 is ad index 1.
        if (position < filteredNotes.size()) {
            return filteredNotes.get(position);
        } else {
            int adPosition = position - filteredNotes.size();
            return adCoinViews.get(adPosition);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for notes and type 1 for ads keep note rows and ad rows in separate recycling
        // pools.
        if (position < filteredNotes.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (position < filteredNotes.size()) {
            return createNoteView(convertView, position);
        } else {
            return createAdView(position - filteredNotes.size(), convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Only types 0 and 1 are returned, and both must stay below this count.
        return 4;
    }

    /**
     * Clears the flag on every note in allNotes, including those the filter hides. It does not
     * notify, so check backgrounds already on screen stay until the next refresh.
     */
    public void clearSelection() {
        for (Note note : allNotes) {
            note.selected = false;
        }
    }

    /**
     * Removes the first entry that is the same object as view, then refreshes. The break stops the
     * loop right after the list changes.
     */
    public void removeAdView(View view) {
        for (View adView : adCoinViews) {
            if (adView == view) {
                adCoinViews.remove(adView);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A note with a matching key replaces the old one at the same index, and the method returns
     * without sorting. A new key is appended and the list re-sorted by time. Neither path touches
     * filteredNotes or notifies.
     */
    public void updateNote(Note note) {
        for (Note temp : allNotes) {
            if (temp.key.equals(note.key)) {
                int position = allNotes.indexOf(temp);
                allNotes.set(position, note);
                return;
            }
        }
        allNotes.add(note);
        sortNotes();
    }

    public void setAdViews(List<View> adCoinViews) {
        this.adCoinViews = adCoinViews;
        notifyDataSetChanged();
    }

    public int getNoteCount() {
        return allNotes.size();
    }

    /**
     * Keeps the given list itself, not a copy, and sorts it in place.
     */
    public void setNotes(List<Note> noteList) {
        this.allNotes = noteList;
        sortNotes();
    }

    /**
     * Matches by key, not by object identity.
     */
    public boolean containsNote(Note other) {
        for (Note note : allNotes) {
            if (note.key.equals(other.key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks allNotes, so selected notes hidden by the current filter are included.
     */
    public List<Note> getSelectedNotes() {
        List<Note> result = new ArrayList<>();
        for (Note note : allNotes) {
            if (note.selected) {
                result.add(note);
            }
        }
        return result;
    }

    /**
     * Only notes whose key is present in allNotes are passed to remove.
     */
    public void removeNotes(List<Note> notes) {
        for (Note note : notes) {
            if (containsNote(note)) {
                allNotes.remove(note);
            }
        }
    }

    /**
     * Holds the cached child views of an ad row. It is stored as the row's tag so createAdView can
     * recognise and reuse that row.
     */
    class GroupHeaderHolder {
        public FrameLayout adContainer;
        public TextView titleView;
        public View titleRoot;
    }
}
