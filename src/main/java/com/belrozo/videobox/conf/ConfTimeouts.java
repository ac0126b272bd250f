/*
 * Holds timing and batch-size settings as public, non-final static fields that callers read
 * directly and that any code can reassign. initDeviceTuning rewrites only the two batch sizes,
 * choosing them from the device model rank, and it does this only on its first call; the delay,
 * timeout and retry values are never changed here.
 */
package com.belrozo.videobox.conf;

import us.zoom.androidlib.util.DeviceModelRank;
import us.zoom.androidlib.util.HardwareUtil;

public class ConfTimeouts
{
    public static int BASE_TIMEOUT_MS = 10_000;

    public static int DELAY_SHORT_MS = 300;

    public static int DELAY_MEDIUM_MS = 300;

    public static int DELAY_LONG_MS = 3_000;

    public static int DELAY_EXTRA_MS = 2_000;

    public static int RETRY_SMALL = 100;

    public static int RETRY_MEDIUM = 200;

    public static int BATCH_SIZE = 50;

    public static int BATCH_SIZE_LARGE = 100;

    /**
     * Guards initDeviceTuning so that the rank lookup and the writes happen once; nothing resets
     * it.
     */
    private static boolean tuned;

    /**
     * Подстраивает размеры батчей под класс устройства (один раз).
     */
    public static void initDeviceTuning()
    {
        if (tuned) return;

        // High rank doubles the defaults to 100/200 and Medium gives 75/150. Any other rank
        // restores 50/100, which also undoes any earlier manual change to the two fields.
        DeviceModelRank rank = HardwareUtil.getDeviceModelRank();
        if (rank == DeviceModelRank.High)
        {
            BATCH_SIZE = 100;
            BATCH_SIZE_LARGE = 200;
        }
        else if (rank == DeviceModelRank.Medium)
        {
            BATCH_SIZE = 75;
            BATCH_SIZE_LARGE = 150;
        }
        else
        {
            BATCH_SIZE = 50;
            BATCH_SIZE_LARGE = 100;
        }
        // Set only after both sizes are written, so a later call returns early and keeps these
        // values.
        tuned = true;
    }
}
