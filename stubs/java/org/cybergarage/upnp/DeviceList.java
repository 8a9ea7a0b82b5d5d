/*
 * Stand-in for CyberGarage UPnP's DeviceList: the devices a control point knows, in the order it
 * found them.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

/**
 * An unsynchronized ArrayList here, where CyberGarage's DeviceList is a synchronized Vector.
 */
public class DeviceList extends ArrayList<Device> {

    /**
     * Returns null for an index outside the list, as CyberGarage does.
     */
    public Device getDevice(int n) {
        if (n < 0 || n >= size()) {
            return null;
        }
        return get(n);
    }
}
