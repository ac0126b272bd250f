/*
 * Derives a coarse rank from the processor count the runtime reports: 12 cores gives High, 6 gives
 * Medium and 2 gives Low.
 */
package us.zoom.androidlib.util;

public class HardwareUtil {
    /**
     * Ranks the device by its processor cores: 8 or more High, 4 or more Medium, fewer Low.
     */
    public static DeviceModelRank getDeviceModelRank() {
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores >= 8) {
            return DeviceModelRank.High;
        }
        return cores >= 4 ? DeviceModelRank.Medium : DeviceModelRank.Low;
    }
}
