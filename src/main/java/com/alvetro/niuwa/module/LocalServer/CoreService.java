/*
 * Android service that hosts an AndServer HTTP server on the configured port, with the "game"
 * handler and static files from the storage web root. The server is built in onCreate, started on
 * each start command and stopped in onDestroy, and its listener reports state through
 * ServerStatusReceiver broadcasts. On a start error the configured port moves up by one and
 * MainActivity is asked to start the server again, until the retry limit is reached.
 */
package com.alvetro.niuwa.module.LocalServer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.ActivityStack;
import com.alvetro.niuwa.common.util.storage.StorageUtils;
import com.alvetro.niuwa.module.LocalServer.handler.RequestGameHandler;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.andserver.util.CoreServiceConfig;
import com.yanzhenjie.andserver.website.StorageWebsite;

import java.io.File;

/**
 * <p>Core service.</p>
 */
public class CoreService extends Service {

    /**
     * Created in onCreate, which always runs before onStartCommand, so startServer finds it set.
     */
    private Server mServer;

    /**
     * Port and timeout are read from CoreServiceConfig here, so a port changed later by onError
     * only applies to a server built afterwards.
     */
    @RequiresApi(api = 19)
    @Override
    public void onCreate() {
        File file = StorageUtils.getWebRootDir(AppContext.getContext());
        String path = file.getAbsolutePath();

        AndServer andServer = new AndServer.Build()
                .port(CoreServiceConfig.getInstance().getServerPort())
                .timeout(CoreServiceConfig.getInstance().timeOut)
                .registerHandler("game",new RequestGameHandler())
                .website(new StorageWebsite(path)) // 支持storage里面的静态资源。
                .listener(mListener) // 监听Server状态。
                .build();

        mServer = andServer.createServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServer();
        // START_STICKY asks the system to recreate the service after it is killed; every start
        // command calls start on the same server.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopServer();
    }

    private void startServer() {
        if (mServer != null)
            mServer.start();
    }

    private void stopServer() {
        if (mServer != null)
            mServer.stop();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 服务状态监听器
     */
    private Server.Listener mListener = new Server.Listener() {
        @Override
        public void onStarted() {
            ServerStatusReceiver.serverStart(CoreService.this);
        }

        @Override
        public void onStopped() {
            ServerStatusReceiver.serverStop(CoreService.this);
        }

        @Override
        public void onError(Exception e) {
            // The port goes up before the retry check, so a failure on 8080 leaves 8081 for the
            // next attempt; after the last allowed retry the config is reset instead.
            CoreServiceConfig.getInstance().setServerPort(CoreServiceConfig.getInstance().getServerPort() + 1);
            int retryCount = CoreServiceConfig.getInstance().getRetryCount();
            int maxRetryCount = CoreServiceConfig.getInstance().maxRetryCount;
            if (retryCount < maxRetryCount) {
                MainActivity activity = ActivityStack.getInstance().getMainActivity();
                // A restart is requested only while initLocalServer is false, meaning no onStarted
                // broadcast has set it, but the retry count grows either way.
                if(activity != null && !MyApplication.initLocalServer){
                    activity.startServer("[CoreService],onError:"+CoreServiceConfig.getInstance().getServerPort());
                }
                CoreServiceConfig.getInstance().setRetryCount(++retryCount);
            } else {
                SystemMsgService.show("端口繁忙，请稍后再试...");
                CoreServiceConfig.getInstance().resetConfig();
            }
        }
    };
}
