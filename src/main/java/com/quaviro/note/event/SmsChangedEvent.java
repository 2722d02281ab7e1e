/*
 * Empty type with no fields; its class alone carries the signal.
 */
package com.quaviro.note.event;

public class SmsChangedEvent {
}
