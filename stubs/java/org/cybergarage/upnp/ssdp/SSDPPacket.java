/*
 * Stand-in for CyberGarage UPnP's SSDPPacket: the discovery packet a device answered with, of
 * which the app reads only the sender's address.
 */
package org.cybergarage.upnp.ssdp;

public class SSDPPacket {

    private final String mRemoteAddress;

    /**
     * Takes the address as given, while CyberGarage's packet reads it from the received datagram.
     */
    public SSDPPacket(String remoteAddress) {
        mRemoteAddress = remoteAddress;
    }

    public String getRemoteAddress() {
        return mRemoteAddress;
    }
}
