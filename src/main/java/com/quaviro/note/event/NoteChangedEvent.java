package com.quaviro.note.event;

/**
 * Carries a note title together with its checked state.
 */
public class NoteChangedEvent {
    public String title;
    public boolean checked;
    public NoteChangedEvent(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }
}
