/*
 * Stand-in for CyberGarage UPnP's Device: a media renderer known by its UUID, friendly name and
 * the address its discovery answer came from. No description is fetched; the icon list is empty.
 */
package org.cybergarage.upnp;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public class Device {

    private final String mUuid;
    private final String mFriendlyName;
    private final SSDPPacket mSsdpPacket;
    private final IconList mIconList = new IconList();

    public Device(String uuid, String friendlyName, String remoteAddress) {
        mUuid = uuid;
        mFriendlyName = friendlyName;
        mSsdpPacket = new SSDPPacket(remoteAddress);
    }

    public String getUUID() {
        return mUuid;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public SSDPPacket getSSDPPacket() {
        return mSsdpPacket;
    }

    public IconList getIconList() {
        return mIconList;
    }
}
