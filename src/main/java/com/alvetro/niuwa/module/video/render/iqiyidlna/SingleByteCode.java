/*
 * Single-byte key codes sent through MediaControlPoint.sendMessage; the controller uses CLICK to
 * toggle pause and BACK to stop.
 */
package com.alvetro.niuwa.module.video.render.iqiyidlna;

public class SingleByteCode {
    public static final byte CLICK = 0x32;

    public static final byte BACK = 0x33;

    public static final byte SEEK_LEFT = 0x35;

    public static final byte SEEK_RIGHT = 0x36;

    public static final byte VOLUME_TOP = 0x37;

    public static final byte VOLUME_BOTTOM = 0x38;
}
