/*
 * Implements IRenderAction by casting video to DLNA renderers that a MediaControlPoint discovers.
 * initModule must run first: it creates and starts the control point, whose device callbacks keep
 * mDeviceList in step and notify the get-render listener. startRender makes the chosen device
 * current and pushes a JSON play message. Seek, sync, pause and stop also go through sendMessage,
 * on new threads or the single-thread executor, and report to the playback listener. Both
 * listeners are held weakly, the mIsPlaying and mIsPaused flags are shared across those threads,
 * and performExit shuts down the handler thread and the control point.
 */
package com.alvetro.niuwa.module.video.render.iqiyidlna;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iqiyi.android.dlna.sdk.controlpoint.MediaControlPoint;
import com.iqiyi.android.dlna.sdk.controlpoint.NotifyMessageListener;
import com.alvetro.niuwa.logic.network.json.IqiyiPlayMsg;
import com.alvetro.niuwa.logic.network.json.IqiyiSeekMsg;
import com.alvetro.niuwa.module.video.render.listener.IGetRenderListener;
import com.alvetro.niuwa.module.video.render.listener.IRenderAction;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.IconList;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.json.JSONException;
import org.json.JSONObject;

public class IqiyiDlnaController implements IRenderAction {
    private static final String TAG = IqiyiDlnaController.class.getSimpleName();

    /**
     * Update kinds that the device callbacks pass to updateDeviceList.
     */
    private static final int DEVICE_UPDATE_TYPE_ADD = 0;
    private static final int DEVICE_UPDATE_TYPE_REMOVE = 1;
    private static final int DEVICE_UPDATE_TYPE_UPDATE = 2;
    /**
     * Sentinel that getDevicePosition returns when no stored entry has the given UUID.
     */
    private static final int DEVICE_ALREADY_NOT_LIST = -1;

    /**
     * Each entry maps the StdDmcConstants keys to IP, friendly name and UUID. The list is created
     * lazily in updateDeviceList, so it stays null until the first device callback.
     */
    private ArrayList<HashMap<String, Object>> mDeviceList;

    private static final String THREAD_NAME = "job_thread_iqiyidlna";
    /**
     * Started in the constructor; mHandler posts the mirror-icon update onto this thread.
     */
    private HandlerThread mJobThread = new HandlerThread(THREAD_NAME);
    private Handler mHandler;

    private WeakReference<IGetRenderListener> mIGetRenderListenerRef;
    private MediaControlPoint mMediaControlPoint;
    private WeakReference<IRenderPlayBackListener> mIRenderPlayBackListenerRef;
    private boolean mIsPlaying;
    private boolean mIsPaused;

    private Device mCurrentDevice;
    /**
     * A single worker, so sync requests from getPlayBackInfo run one after another and in
     * submission order.
     */
    private ExecutorService executor;

    /**
     * The thread must be started before getLooper, because HandlerThread.getLooper returns null
     * for a thread that is not alive.
     */
    public IqiyiDlnaController() {
        mJobThread.start();
        mHandler = new Handler(mJobThread.getLooper());
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void initModule() {
        // create MediaControlPoint Object
        mMediaControlPoint = new MediaControlPoint();
        mMediaControlPoint.setMaxDelayTolerateTime(5000);

        // open real-time function
        mMediaControlPoint.setOpenRealTimeFunction(true);

        // register Message receive listener
        mMediaControlPoint.setReceiveNotifyMessageListener(new NotifyMessageListener() {
            @Override
            public void onReceiveMessage(String msg) {

            }
        });

        // Each callback checks mMediaControlPoint, so events that arrive after performExit has
        // cleared it are dropped.
        mMediaControlPoint.addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceRemoved(Device dev) {
                // remove Device from device list
                if (dev != null && mMediaControlPoint != null) {
                    updateDeviceList(dev, DEVICE_UPDATE_TYPE_REMOVE);
                }
            }

            @Override
            public void deviceAdded(Device dev) {
                // add Device to device list
                if (dev != null && mMediaControlPoint != null) {
                    IconList iconlist = dev.getIconList();
                    if (iconlist != null && iconlist.size() > 0) {
                        iconlist.getIcon(0);
                    }
                    updateDeviceList(dev, DEVICE_UPDATE_TYPE_ADD);
                }
            }

            @Override
            public void deviceUpdated(Device dev) {
                // update Device to device list
                if (dev != null && mMediaControlPoint != null) {
                    updateDeviceList(dev, DEVICE_UPDATE_TYPE_UPDATE);
                }
            }
        });

        // init MediaControlPoint
        mMediaControlPoint.start();
    }

    /**
     * Scans linearly and compares the given UUID with each entry's stored UUID. It returns the
     * first matching index, or -1 when the uuid is null or not found.
     */
    private int getDevicePosition(String uuid) {
        for (int i = 0; i < mDeviceList.size(); i++) {
            HashMap<String, Object> device = mDeviceList.get(i);
            if (device != null) {
                String id = device.get(StdDmcConstants.KEY_UUID).toString();
                if (uuid != null && uuid.equals(id)) {
                    return i;
                }
            }
        }
        return DEVICE_ALREADY_NOT_LIST;
    }

    /**
     * Counts the control point's own DeviceList rather than mDeviceList, and yields 0 when the
     * control point or its list is null.
     */
    private int getDeviceSize() {
        int deviceSize = 0;
        if (mMediaControlPoint != null) {
            DeviceList deivceList = mMediaControlPoint.getDeviceList();
            if (deivceList != null) {
                deviceSize = deivceList.size();
            }
        }
        return deviceSize;
    }

    /**
     * Reads the sender address from the device's SSDP packet and returns null when the device or
     * packet is missing.
     */
    private String getDeviceRemoteAddress(Device device) {
        String remoteAddress = null;
        if (device != null) {
            SSDPPacket ssdpPacket = device.getSSDPPacket();
            if (ssdpPacket != null) {
                remoteAddress = ssdpPacket.getRemoteAddress();
            }
        }

        return remoteAddress;
    }

    /**
     * Add and update both build a fresh info map. A new UUID is appended, reported through
     * onGetRender and followed by a mirror-icon update. A known UUID has its entry removed and the
     * new map appended, with no callback: for [A, B], updating A gives [B, A']. Remove drops the
     * entry and reports the friendly name to onRemoveRender.
     */
    private void updateDeviceList(Device device, int updateType) {
        // init device list Object
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<HashMap<String, Object>>();
        }

        if (device == null) {
            return;
        }

        String uuid = device.getUUID();
        if (updateType == DEVICE_UPDATE_TYPE_ADD || updateType == DEVICE_UPDATE_TYPE_UPDATE) {
            String friendlyName = device.getFriendlyName();
            String remoteAddress = device.getSSDPPacket().getRemoteAddress();

            HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
            deviceInfo.put(StdDmcConstants.KEY_DEVICE_IP, remoteAddress);
            deviceInfo.put(StdDmcConstants.KEY_FRIEND_NAME, friendlyName);
            deviceInfo.put(StdDmcConstants.KEY_UUID, uuid);

            if (getDevicePosition(uuid) == DEVICE_ALREADY_NOT_LIST) {
                mDeviceList.add(deviceInfo);
                //UI 投屏设备添加的回调
                RenderInfo renderInfo = new RenderInfo();
                renderInfo.setKey(uuid)
                        .setFriendlyName(device.getFriendlyName())
                        .setRender(device)
                        .setType(3);
                if (mIGetRenderListenerRef != null && mIGetRenderListenerRef.get() != null) {
                    mIGetRenderListenerRef.get().onGetRender(renderInfo);
                }
                // The icon update runs on the job thread rather than on the thread that delivered
                // the device event.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                            mIRenderPlayBackListenerRef.get().onUpdateMirrorIcon();
                        }
                        mHandler.removeCallbacks(this);
                    }
                });
            } else {
                // This form removes by object, looking the entry up again by UUID before appending
                // the new map.
                mDeviceList.remove(mDeviceList.get(getDevicePosition(uuid)));
                mDeviceList.add(deviceInfo);
            }
        } else if (updateType == DEVICE_UPDATE_TYPE_REMOVE) {
            if (getDevicePosition(uuid) != DEVICE_ALREADY_NOT_LIST) {
                // Here the int overload is used, so the entry is removed by its index.
                mDeviceList.remove(getDevicePosition(uuid));
                if (mIGetRenderListenerRef != null && mIGetRenderListenerRef.get() != null) {
                    mIGetRenderListenerRef.get().onRemoveRender(device.getFriendlyName());
                }
            }
        }
    }

    @Override
    public void performExit() {
        if (mJobThread != null) {
            // Pending posts are cleared before the looper quits. The thread is not restarted, so
            // the controller's handler cannot be used after exit.
            mHandler.removeCallbacksAndMessages(null);
            mJobThread.quit();
        }

        if (mMediaControlPoint != null) {
            // The field is nulled so that later device callbacks and startRender see no control
            // point and do nothing.
            mMediaControlPoint.stop();
            mMediaControlPoint = null;
        }
    }

    @Override
    public void setIGetRenderListener(IGetRenderListener iGetRenderListener) {
        // A weak reference, so this controller does not keep the listener alive; each call
        // replaces the previous one.
        mIGetRenderListenerRef = new WeakReference<>(iGetRenderListener);
    }

    @Override
    public void setRenderPlayBackListener(IRenderPlayBackListener listener) {
        mIRenderPlayBackListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void startRender(final RenderInfo renderInfo, final String source) {
        // The lookup and the blocking sendMessage run on a new thread so that the caller does not
        // wait on them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(source) && mMediaControlPoint != null) {
                    //直接投放
                    DeviceList deivceList = mMediaControlPoint.getDeviceList();
                    if (deivceList != null) {
                        // The device is looked up by UUID in the control point's own list.
                        Device device = null;
                        String key = renderInfo.getKey();
                        // A null key skips the loop, leaving device null so nothing is sent.
                        for (int i = 0; key != null && i < deivceList.size(); i++) {
                            Device candidate = deivceList.getDevice(i);
                            if (candidate != null && key.equals(candidate.getUUID())) {
                                device = candidate;
                                break;
                            }
                        }
                        if (device != null) {
                            // mIsPlaying is set and the connected and start callbacks fire before
                            // play reports whether the push succeeded.
                            mMediaControlPoint.setCurrentDevice(device, false);
                            mCurrentDevice = mMediaControlPoint.getCurrentDevice();
                            mIsPlaying = true;
                            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                                mIRenderPlayBackListenerRef.get().onRenderPlayConnected();
                                mIRenderPlayBackListenerRef.get().onRenderPlayStart();
                            }
                            play(source);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Serialises the push message with Gson, sends it with sendMessage(info, true) and parses the
     * reply as IqiyiPlayMsg, whose value's result flag decides the outcome. An empty reply or a
     * null parse counts as failure, and any exception is also reported as failure. mIsPaused is
     * cleared only on success.
     */
    private void play(String source) {
        try {
            IqiyiPlayMsg msg = new IqiyiPlayMsg();
            msg.setType("control");
            msg.setControl("pushnetvideo");
            msg.setVersion("1.0");
            IqiyiPlayMsg.ValueBean valueBean = new IqiyiPlayMsg.ValueBean();
            valueBean.setUrl(source);
            valueBean.setTitle("test");
            valueBean.setSession("46842154848641");
            valueBean.setSource("alvetro");
            valueBean.setHistory("0");
            msg.setValue(valueBean);
            Gson gson = new Gson();
            String info = gson.toJson(msg);
            boolean result = false;
            String mDlnaResultStr = mMediaControlPoint.sendMessage(info, true);
            if (!TextUtils.isEmpty(mDlnaResultStr)) {
                IqiyiPlayMsg respMsg = gson.fromJson(mDlnaResultStr, IqiyiPlayMsg.class);
                if (respMsg != null) {
                    result = respMsg.getValue().isResult();
                }
            }
            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                if (result) {
                    mIsPaused = false;
                    mIRenderPlayBackListenerRef.get().onRenderPlaySucceed();
                } else {
                    mIRenderPlayBackListenerRef.get().onRenderPlayFailed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                mIRenderPlayBackListenerRef.get().onRenderPlayFailed();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // Set when startRender finds the device and cleared by stopRender. A failed push does not
        // reset it.
        return mIsPlaying;
    }

    @Override
    public void getPlayBackInfo() {
        // The sync request runs on the executor. The reply's value object supplies play_position
        // and play_duration for onUpdatePlayProgress. A JSONException is logged; other exceptions
        // thrown inside the runnable stay in the discarded Future, and a rejected submit is caught
        // silently.
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    String playInfo = "{\"type\":\"sync\",\"control\":\"phone_sync\",\"version\":\"1.0\"}";
                    try {
                        String dlnaRst = mMediaControlPoint.sendMessage(playInfo, true);
                        JSONObject jsonObject = new JSONObject(dlnaRst);
                        JSONObject valueObject = jsonObject.getJSONObject("value");
                        int cast_position = valueObject.getInt("play_position");
                        int cast_duration = valueObject.getInt("play_duration");
                        int cast_status = valueObject.getInt("play_state");

                        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                            mIRenderPlayBackListenerRef.get().onUpdatePlayProgress(cast_position, cast_duration);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void performSeek(final long pos) {
        // The position is sent as the string time_stamp. Success is reported and the paused flag
        // cleared whenever sendMessage returns without throwing, whatever the reply says;
        // exceptions are swallowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IqiyiSeekMsg seekMsg = new IqiyiSeekMsg();
                    seekMsg.setType("seek");
                    seekMsg.setVersion("reserved");
                    seekMsg.setControl("unknown");
                    IqiyiSeekMsg.ValueBean valueBean = new IqiyiSeekMsg.ValueBean();
                    valueBean.setTime_stamp(String.valueOf(pos));
                    seekMsg.setValue(valueBean);
                    Gson gson = new Gson();
                    String info = gson.toJson(seekMsg);
                    String dlnaRst = mMediaControlPoint.sendMessage(info, true);
                    mIsPaused = false;
                    if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                        mIRenderPlayBackListenerRef.get().onRenderPlaySeekSucceed();
                        mIRenderPlayBackListenerRef.get().onRenderPauseOrStart(mIsPaused);
                    }
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    @Override
    public void stopRender() {
        // The disconnect callback fires first. The flag reset and the BACK byte sit in finally, so
        // they happen even if the listener throws. The byte is sent on a new thread.
        try {
            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                mIRenderPlayBackListenerRef.get().onRenderPlayDisConnected();
            }
        } catch (Exception e) {

        } finally {
            mIsPlaying = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String back = "stop: " + mMediaControlPoint.sendMessage(SingleByteCode.BACK);
                    } catch (Exception e) {

                    }
                }
            }).start();
        }
    }

    @Override
    public void pauseOrStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is toggled only when the send returns true: from false, a successful
                // CLICK makes it true, and the listener receives true.
                boolean result = mMediaControlPoint.sendMessage(SingleByteCode.CLICK);
                if (result) {
                    mIsPaused = !mIsPaused;
                    if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                        mIRenderPlayBackListenerRef.get().onRenderPauseOrStart(mIsPaused);
                    }
                }
            }
        }).start();
    }
}
