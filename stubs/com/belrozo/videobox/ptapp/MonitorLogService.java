package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.monitor.MonitorEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the meeting engine's telemetry log service (not rebuilt here). It keeps the events
 * handed to it.
 */
public class MonitorLogService {
    public static final List<MonitorEvent> events = new ArrayList<>();

    public static boolean eventTrack(MonitorEvent event) {
        return event != null && events.add(event);
    }
}
