package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.monitor.MonitorEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the engine's usage-log service: it keeps the events it is handed instead of
 * sending them.
 */
public class MonitorLogService {
    private static final List<MonitorEvent> events = new ArrayList<>();

    public static synchronized boolean eventTrack(MonitorEvent event) {
        if (event == null) {
            return false;
        }
        events.add(event);
        return true;
    }

    public static synchronized List<MonitorEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
