package com.belrozo.videobox;

/**
 * Stand-in for the SDK's controller of a running conference; it exists only while one runs and
 * counts the idle calls and ticks it gets.
 */
public class VideoBoxController {
    private static VideoBoxController instance;

    private int idleCount;
    private int tickCount;

    public static VideoBoxController getInstance() {
        return instance;
    }

    public static VideoBoxController start() {
        instance = new VideoBoxController();
        return instance;
    }

    public static void stop() {
        instance = null;
    }

    public void onIdle() {
        idleCount++;
    }

    public void notifyTick() {
        tickCount++;
    }

    public int getIdleCount() {
        return idleCount;
    }

    public int getTickCount() {
        return tickCount;
    }
}
