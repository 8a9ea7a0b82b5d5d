/*
 * Holds one lazily created, process-wide configuration: a request timeout, a retry limit, the
 * server port and a running retry count. Callers read and update it through getInstance.
 */
package com.yanzhenjie.andserver.util;

public class CoreServiceConfig {

    private static CoreServiceConfig ourInstance;
    public int timeOut = 10000;
    public int maxRetryCount = 3;
    private int serverPort = 7456;
    private int retryCount = 0;

    private CoreServiceConfig() {
    }

    public static CoreServiceConfig getInstance() {
        if (null == ourInstance) {
            ourInstance = new CoreServiceConfig();
        }
        return ourInstance;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Restores only the port and the retry counter to their starting values; timeOut and
     * maxRetryCount keep whatever was last assigned.
     */
    public void resetConfig(){
        serverPort = 7456;
        retryCount = 0;
    }
}
