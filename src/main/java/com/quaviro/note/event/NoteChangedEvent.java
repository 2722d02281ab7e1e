package com.quaviro.note.event;

/**
 * Carries a note key together with its checked state.
 */
public class NoteChangedEvent {
    public String noteKey;
    public boolean checked;
    public NoteChangedEvent(String noteKey, boolean checked) {
        this.noteKey = noteKey;
        this.checked = checked;
    }
}
