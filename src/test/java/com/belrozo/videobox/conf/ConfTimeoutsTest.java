/*
 * Checks that device tuning sets the batch sizes from the device rank, which follows the processor
 * count, and that a second tuning call keeps a value already set. For example, on a 4-core machine
 * the rank is Medium, so BATCH_SIZE is 75 and BATCH_SIZE_LARGE is 150.
 */
package com.belrozo.videobox.conf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import us.zoom.androidlib.util.DeviceModelRank;
import us.zoom.androidlib.util.HardwareUtil;

public class ConfTimeoutsTest {
    @Test
    public void tunesTheBatchSizesByDeviceRankOnce() {
        ConfTimeouts.initDeviceTuning();
        DeviceModelRank rank = HardwareUtil.getDeviceModelRank();
        int cores = Runtime.getRuntime().availableProcessors();
        // The rank is bucketed by core count: 8 or more gives High, 4 to 7 gives Medium, and fewer
        // gives Low.
        assertEquals(cores >= 8 ? DeviceModelRank.High : cores >= 4 ? DeviceModelRank.Medium : DeviceModelRank.Low, rank);
        int expected = rank == DeviceModelRank.High ? 100 : rank == DeviceModelRank.Medium ? 75 : 50;
        assertEquals(expected, ConfTimeouts.BATCH_SIZE);
        assertEquals(2 * expected, ConfTimeouts.BATCH_SIZE_LARGE);

        // Overwriting the field and tuning again must leave 7 in place, so tuning does not
        // recompute sizes it has already set.
        ConfTimeouts.BATCH_SIZE = 7;
        ConfTimeouts.initDeviceTuning();
        assertEquals(7, ConfTimeouts.BATCH_SIZE);
    }
}
