package us.zoom.androidlib.util;

/**
 * Marker for the listener interfaces that a ListenerList holds.
 */
public interface IListener {
}
