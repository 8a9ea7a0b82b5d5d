/*
 * Map keys for the per-device entries that the controller stores in its device list.
 */
package com.alvetro.niuwa.module.video.render.iqiyidlna;

public class StdDmcConstants {
    public static final String KEY_UUID = "deviceUuid";
    public static final String KEY_DEVICE_IP = "deviceIp";
    public static final String KEY_FRIEND_NAME = "friendName";
}
