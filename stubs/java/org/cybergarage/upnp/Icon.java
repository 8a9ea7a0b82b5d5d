/*
 * Stand-in for CyberGarage UPnP's Icon: one icon of a device description.
 */
package org.cybergarage.upnp;

/**
 * This stub has no members, while CyberGarage's Icon gives the icon's URL, MIME type and size.
 */
public class Icon {
}
