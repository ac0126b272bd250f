/*
 * Three device tiers, from weakest to strongest; HardwareUtil assigns one by core count.
 */
package us.zoom.androidlib.util;

public enum DeviceModelRank {
    Low, Medium, High
}
