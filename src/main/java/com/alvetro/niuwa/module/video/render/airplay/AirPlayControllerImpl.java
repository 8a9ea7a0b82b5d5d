/*
 * Finds AirPlay receivers on the local network with JmDNS and drives video playback on a chosen
 * one. initModule creates the AirPlayClientService, takes a Wi-Fi multicast lock, starts JmDNS on
 * a background thread and starts a local HTTP server. startRender, stopRender, seeks and playback
 * queries use clientService, so initModule must run first. Resolved services become RenderInfo
 * objects for the IGetRenderListener, and play results arrive through the AirPlayClientCallback
 * methods and are relayed to the IRenderPlayBackListener. Both listeners are held weakly and
 * checked before each use, so set them before initModule to receive the first icon update.
 */
package com.alvetro.niuwa.module.video.render.airplay;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.PrefsUtils;
import com.alvetro.niuwa.module.video.render.listener.IGetRenderListener;
import com.alvetro.niuwa.module.video.render.listener.IRenderPlayBackListener;
import com.alvetro.niuwa.module.video.render.model.RenderInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class AirPlayControllerImpl implements AirPlayClientCallback, AirPlayController, ServiceListener {
    private static final String TAG = AirPlayControllerImpl.class.getSimpleName();
    /**
     * Port passed to the local HttpServer when initModule starts it.
     */
    private static final int PORT = 9999;
    private static final String HOST_NAME = "";
    private final static String THREAD_NAME = "job_thread_airplay";
    /**
     * The mDNS service type JmDNS browses for, so every added, removed or resolved event is of
     * this type.
     */
    private final static String SERVICE_TYPE = "_airplay._tcp.local.";
    private JmDNS jmdns;
    /**
     * Set in serviceResolved from the stored "SelectedService" preference and cleared in
     * serviceRemoved.
     */
    private String selectedService = null;

    private InetAddress deviceAddress;
    private HttpServer http;
    private WifiManager.MulticastLock lock;
    private AirPlayClientService clientService;
    private RenderInfo mRenderInfo;
    /**
     * Set true once startRender gets past its empty-source check, and again on play success.
     * stopRender and play errors clear it, and isPlaying reports it.
     */
    private boolean isAirPlaying = false;

    private HandlerThread mJobThread;
    /**
     * Runs work on the job thread. serviceAdded posts here so that resolve requests leave the
     * JmDNS listener thread.
     */
    private Handler mHandler;

    private WeakReference<IGetRenderListener> mIGetRenderListenerRef;
    private WeakReference<IRenderPlayBackListener> mIRenderPlayBackListenerRef;

    public AirPlayControllerImpl() {
        // The job thread starts at construction, not in initModule, and stays alive until
        // performExit quits it.
        mJobThread = new HandlerThread(THREAD_NAME);
        mJobThread.start();
        mHandler = new Handler(mJobThread.getLooper());
    }

    @Override
    public void setIGetRenderListener(IGetRenderListener iGetRenderListener) {
        mIGetRenderListenerRef = new WeakReference<IGetRenderListener>(iGetRenderListener);
    }

    @Override
    public void initModule() {
        clientService = new AirPlayClientService(this);
        // On Wi-Fi, Android drops incoming multicast packets unless a multicast lock is held, and
        // mDNS discovery depends on those packets.
        acquiteLock();

        //first
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onUpdateMirrorIcon();
        }

        // JmDNS.create does network work, so it runs off the calling thread. Any failure is
        // dropped, leaving jmdns null and discovery off.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    deviceAddress = getWifiInetAddress();
                    if (deviceAddress != null) {
                        jmdns = JmDNS.create(deviceAddress, HOST_NAME);
                        jmdns.addServiceListener(SERVICE_TYPE, AirPlayControllerImpl.this);
                    }
                } catch (Exception e) {
                    // Do Nothing;
                }
            }
        };
        t.start();

        http = new HttpServer();
        // The HTTP server starts on the calling thread straight away, without waiting for JmDNS.
        http.startServer(PORT);
    }

    private InetAddress getWifiInetAddress() {
        // A run against a server on this machine (the setting ApiClient.SERVER_PROPERTY,
        // "niuwa.server") looks for renderers on this machine only.
        if (!TextUtils.isEmpty(System.getProperty("niuwa.server"))) {
            return InetAddress.getLoopbackAddress();
        }
        try {
            // Takes the first non-loopback IPv4 address on any interface, in enumeration order.
            // Interfaces are not checked to be Wi-Fi.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress address = enumIpAddr.nextElement();
                    if (!address.isLoopbackAddress()
                            && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            // A null return makes initModule skip JmDNS.
            return null;
        }
        return null;
    }

    @Override
    public void performExit() {
        if (mJobThread != null) {
            // Pending posts are removed before the looper quits, so queued serviceAdded work does
            // not run after exit.
            mHandler.removeCallbacksAndMessages(null);
            mJobThread.quit();
        }

        if (http != null) {
            http.stopServer();
        }
        if (lock != null) {
            // The lock is reference counted, so this single release balances the single acquire in
            // acquiteLock.
            lock.release();
        }
        if (jmdns != null) {
            try {
                jmdns.close();
            } catch (IOException e) {
                // Do Nothing;
            }
            // An IOException from close is ignored so that listener removal and service
            // unregistration still run.
            jmdns.removeServiceListener(SERVICE_TYPE, this);
            jmdns.unregisterAllServices();
        }
        if (clientService != null) {
            clientService.shutdown();
        }
    }

    @Override
    public void startRender(RenderInfo renderInfo, String source) {
        // An empty source returns before any state or listener change.
        if (TextUtils.isEmpty(source)) {
            return;
        }

        try {
            mRenderInfo = renderInfo;
            isAirPlaying = true;
            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                mIRenderPlayBackListenerRef.get().onRenderPlayConnected();
                mIRenderPlayBackListenerRef.get().onRenderPlayStart();
            }
            URL location = new URL(source);
            // renderInfo.getRender() must be a JmDNS ServiceInfo, as serviceResolved builds it. A
            // bad URL or any other type throws, and the exception is swallowed.
            clientService.playVideo(location, ((ServiceInfo) renderInfo.getRender()));
        } catch (MalformedURLException e) {
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isPlaying() {
        return isAirPlaying;
    }

    @Override
    public void stopRender() {
        // The flag is cleared before anything below can fail.
        isAirPlaying = false;

        try {
            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                mIRenderPlayBackListenerRef.get().onRenderPlayDisConnected();
            }
        } catch (Exception e) {
        } finally {
            try {
                // Sits in finally, so the stop request goes out even if the listener throws. It
                // targets the RenderInfo saved by the last startRender.
                clientService.stopVideo(((ServiceInfo) mRenderInfo.getRender()));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void pauseOrStart() {
    }

    @Override
    public void getPlayBackInfo() {
        try {
            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                // The playback listener is handed to the client service, which delivers the info
                // to it. Nothing is sent once the listener has been collected.
                clientService.getPlayBackInfo(((ServiceInfo) mRenderInfo.getRender()), mIRenderPlayBackListenerRef.get());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void performSeek(long pos) {
        try {
            if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                // Follows the same pattern as getPlayBackInfo: the seek to pos goes to the current
                // render, and the listener receives its result.
                clientService.airplaySeek(((ServiceInfo) mRenderInfo.getRender()), pos, mIRenderPlayBackListenerRef.get());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setRenderPlayBackListener(IRenderPlayBackListener listener) {
        mIRenderPlayBackListenerRef = new WeakReference<IRenderPlayBackListener>(listener);
    }

    private void acquiteLock() {
        try {
            WifiManager wifiManager = ((WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE));
            lock = wifiManager.createMulticastLock(HOST_NAME);
            // With reference counting, every acquire needs its own release before the lock is
            // dropped.
            lock.setReferenceCounted(true);
            lock.acquire();
        } catch (RuntimeException e) {
            CrashReporter.logException(e);
        } catch (Exception e) {
            CrashReporter.logException(e);
        }
    }

    @Override
    public void onPutImageSuccess(File appleTVImageFile) {
        //dont care
    }

    @Override
    public void onPutImageError(File appleTVImageFile, String reason) {
        //dont care
    }

    @Override
    public void onPlayVideoSuccess(URL videoURL) {
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onRenderPlaySucceed();
        }
        // Confirms the flag that startRender already set.
        isAirPlaying = true;
    }

    @Override
    public void onPlayVideoError(URL videoURL, String reason) {
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onRenderPlayFailed();
        }
        // A failed play clears the flag set by startRender, so isPlaying reports false.
        isAirPlaying = false;
    }

    @Override
    public void onStopVideoSuccess() {
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onRenderPlayStop();
        }
    }

    @Override
    public void onStopVideoError(String reason) {
    }

    @Override
    public void serviceAdded(final ServiceEvent serviceEvent) {
        // JmDNS calls listeners on its own threads, and this moves the icon update and the resolve
        // request onto the job thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
                    mIRenderPlayBackListenerRef.get().onUpdateMirrorIcon();
                }
                // Asks JmDNS to resolve the service, waiting up to 300 ms. The resolved service
                // then arrives through serviceResolved.
                jmdns.requestServiceInfo(serviceEvent.getType(), serviceEvent.getName(), 300L);
                mHandler.removeCallbacks(this);
            }
        });
    }

    @Override
    public void serviceRemoved(ServiceEvent serviceEvent) {
        if (mIGetRenderListenerRef != null && mIGetRenderListenerRef.get() != null) {
            // The render is removed by service name, which is the same value serviceResolved uses
            // as the friendly name.
            mIGetRenderListenerRef.get().onRemoveRender(serviceEvent.getInfo().getName());
        }
        if (selectedService != null && selectedService.equals(serviceEvent.getName())) {
            selectedService = null;
        }
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onUpdateMirrorIcon();
        }
    }

    @Override
    public void serviceResolved(ServiceEvent serviceEvent) {
        // Get details: serviceEvent.getInfo()
        RenderInfo renderInfo = new RenderInfo();
        // The key comes from the service info's key and the friendly name from its name. Type 1 is
        // set for every render built here.
        renderInfo.setKey(serviceEvent.getInfo().getKey()).setFriendlyName(serviceEvent.getInfo().getName())
                .setRender(serviceEvent.getInfo()).setType(1);
        if (mIGetRenderListenerRef != null && mIGetRenderListenerRef.get() != null) {
            mIGetRenderListenerRef.get().onGetRender(renderInfo);
        }
        if (mIRenderPlayBackListenerRef != null && mIRenderPlayBackListenerRef.get() != null) {
            mIRenderPlayBackListenerRef.get().onUpdateMirrorIcon();
        }
        // Only when nothing is selected, the stored preference value is compared with this
        // service's key, and a match restores it as the selection.
        if (selectedService == null) {
            String storedAirPlayId = PrefsUtils.getString("SelectedService", null);
            if (storedAirPlayId != null && storedAirPlayId.equals(serviceEvent.getInfo().getKey())) {
                selectedService = storedAirPlayId;
            }
        }
    }
}
