/*
 * Hooks into Robolectric's per-test lifecycle; only afterTest does any work, draining AppUtils's
 * event executor before the next test begins.
 */
package com.synolix.psacademy;

import com.synolix.psacademy.support.AppUtils;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app under every test (robolectric.properties). After each test it waits for the events that
 * test queued to be sent, so that AppUtils's event sender never writes a finished test's
 * preferences while Robolectric resets them (that left it blocked, holding the event lock).
 */
public class TestSynolixApplication extends SynolixApplication implements TestLifecycleApplication {
    /**
     * Nothing is needed before a test or when preparing one.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The executor sits in a private static field read by reflection. Waiting up to 60 seconds
        // on an empty task returns once the executor has run it. A missing field, a timeout or an
        // interruption becomes an AssertionError naming the test.
        try {
            Field sender = AppUtils.class.getDeclaredField("eventSender");
            sender.setAccessible(true);
            ((ExecutorService) sender.get(null)).submit(() -> { }).get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("events still being sent after " + method.getName(), e);
        }
    }
}
