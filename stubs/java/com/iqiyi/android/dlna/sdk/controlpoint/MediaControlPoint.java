/*
 * Stand-in for the iQiyi DLNA SDK's MediaControlPoint (a control point over CyberGarage UPnP).
 * There is no network here: a started control point finds only the devices announced with
 * announce(Device), so it finds none unless a test announces one; byebye(Device) takes it away. The current device acts as the
 * renderer: it takes the pushed video, seeks, toggles pause on CLICK, stops on BACK, and answers
 * the sync request with its position (milliseconds, counted while it plays) and duration (0: the
 * stand-in does not load the video).
 */
package com.iqiyi.android.dlna.sdk.controlpoint;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaControlPoint {

    private static final byte KEY_CLICK = 0x32;
    private static final byte KEY_BACK = 0x33;

    private static final List<Device> ANNOUNCED = new ArrayList<>();
    private static final List<MediaControlPoint> STARTED = new ArrayList<>();

    private final DeviceList mDeviceList = new DeviceList();
    private final List<DeviceChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private NotifyMessageListener mNotifyMessageListener;
    private long mMaxDelayTolerateTime;
    private boolean mRealTimeFunction;
    private Device mCurrentDevice;

    private String mUrl;
    private long mPosition;
    private long mPlayingSince;
    private boolean mPaused;

    /**
     * A device appears on the (simulated) network: every started control point finds it, and
     * control points started later find it too.
     */
    public static void announce(Device device) {
        List<MediaControlPoint> started;
        synchronized (ANNOUNCED) {
            ANNOUNCED.add(device);
            started = new ArrayList<>(STARTED);
        }
        for (MediaControlPoint point : started) {
            point.found(device);
        }
    }

    /**
     * The device leaves the network: every started control point loses it.
     */
    public static void byebye(Device device) {
        List<MediaControlPoint> started;
        synchronized (ANNOUNCED) {
            ANNOUNCED.remove(device);
            started = new ArrayList<>(STARTED);
        }
        for (MediaControlPoint point : started) {
            point.lost(device);
        }
    }

    public void setMaxDelayTolerateTime(long millis) {
        mMaxDelayTolerateTime = millis;
    }

    public void setOpenRealTimeFunction(boolean open) {
        mRealTimeFunction = open;
    }

    /**
     * The listener is stored but never called in this stub, so no renderer message ever reaches
     * it.
     */
    public void setReceiveNotifyMessageListener(NotifyMessageListener listener) {
        mNotifyMessageListener = listener;
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        mListeners.add(listener);
    }

    public boolean start() {
        List<Device> announced;
        synchronized (ANNOUNCED) {
            STARTED.add(this);
            announced = new ArrayList<>(ANNOUNCED);
        }
        for (Device device : announced) {
            found(device);
        }
        return true;
    }

    public boolean stop() {
        synchronized (ANNOUNCED) {
            STARTED.remove(this);
        }
        synchronized (mDeviceList) {
            mDeviceList.clear();
        }
        mCurrentDevice = null;
        return true;
    }

    private void found(Device device) {
        synchronized (mDeviceList) {
            if (mDeviceList.contains(device)) {
                return;
            }
            mDeviceList.add(device);
        }
        for (DeviceChangeListener listener : mListeners) {
            listener.deviceAdded(device);
        }
    }

    private void lost(Device device) {
        synchronized (mDeviceList) {
            if (!mDeviceList.remove(device)) {
                return;
            }
        }
        if (device == mCurrentDevice) {
            mCurrentDevice = null;
            stopVideo();
        }
        for (DeviceChangeListener listener : mListeners) {
            listener.deviceRemoved(device);
        }
    }

    public DeviceList getDeviceList() {
        return mDeviceList;
    }

    public void setCurrentDevice(Device device, boolean isQiyiDevice) {
        if (device != mCurrentDevice) {
            mCurrentDevice = device;
            stopVideo();
        }
    }

    public Device getCurrentDevice() {
        return mCurrentDevice;
    }

    /**
     * Sends a JSON message to the current device and returns its JSON reply, or null when there
     * is no current device or it does not understand the message.
     */
    public synchronized String sendMessage(String message, boolean waitReply) {
        if (mCurrentDevice == null) {
            return null;
        }
        try {
            JSONObject request = new JSONObject(message);
            String type = request.optString("type");
            JSONObject value = request.optJSONObject("value");
            JSONObject reply = new JSONObject();
            reply.put("type", type);
            reply.put("control", request.optString("control"));
            JSONObject replyValue = new JSONObject();
            if ("control".equals(type) && "pushnetvideo".equals(request.optString("control"))) {
                String url = value == null ? "" : value.optString("url");
                boolean accepted = url.length() > 0;
                if (accepted) {
                    mUrl = url;
                    mPosition = 0;
                    mPaused = false;
                    mPlayingSince = System.currentTimeMillis();
                }
                replyValue.put("result", accepted);
            } else if ("seek".equals(type)) {
                boolean accepted = mUrl != null && value != null;
                if (accepted) {
                    mPosition = Long.parseLong(value.optString("time_stamp", "0"));
                    mPlayingSince = System.currentTimeMillis();
                }
                replyValue.put("result", accepted);
            } else if ("sync".equals(type)) {
                replyValue.put("play_position", mUrl == null ? 0 : position());
                replyValue.put("play_duration", 0);
                replyValue.put("play_state", mUrl == null ? 0 : mPaused ? 2 : 1);
            } else {
                return null;
            }
            reply.put("value", replyValue);
            return reply.toString();
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sends a remote-control key to the current device: CLICK toggles pause, BACK stops.
     */
    public synchronized boolean sendMessage(byte keyCode) {
        if (mCurrentDevice == null || mUrl == null) {
            return false;
        }
        if (keyCode == KEY_CLICK) {
            if (mPaused) {
                mPlayingSince = System.currentTimeMillis();
            } else {
                mPosition = position();
            }
            mPaused = !mPaused;
            return true;
        }
        if (keyCode == KEY_BACK) {
            stopVideo();
            return true;
        }
        return false;
    }

    private long position() {
        return mPaused ? mPosition : mPosition + System.currentTimeMillis() - mPlayingSince;
    }

    private void stopVideo() {
        mUrl = null;
        mPosition = 0;
        mPaused = false;
    }
}
