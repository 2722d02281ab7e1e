/*
 * Mutable data holder with public fields and no behavior.
 */
package com.quaviro.note.panel;

public class PanelState {

    public int count;
    public String label;
    public String value;
    public String hint;
    public long timeStamp;
    public boolean selected;
}
