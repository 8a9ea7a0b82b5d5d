/*
 * Stand-in for CyberGarage UPnP's DeviceChangeListener, as the iQiyi DLNA SDK extends it (with
 * deviceUpdated).
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {

    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);

    void deviceUpdated(Device dev);
}
