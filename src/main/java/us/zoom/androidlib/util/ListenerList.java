/*
 * Every method is synchronized on the instance, so add, remove and getAll never overlap. Removal
 * matches by equals, and removing an absent listener does nothing.
 */
package us.zoom.androidlib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners in the order they were added, each at most once. getAll returns a snapshot, so a
 * listener may remove itself while being notified.
 */
public class ListenerList {
    private final List<IListener> listeners = new ArrayList<>();

    public synchronized void add(IListener listener) {
        // Null is dropped, and a listener equal to one already present is not added again.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void remove(IListener listener) {
        listeners.remove(listener);
    }

    public synchronized IListener[] getAll() {
        return listeners.toArray(new IListener[0]);
    }
}
