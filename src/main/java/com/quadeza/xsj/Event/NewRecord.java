package com.quadeza.xsj.Event;

/**
 * Event CheckClipBoard posts after it saves copied text as a new record.
 */
public class NewRecord {
}
