/*
 * Stand-in for CyberGarage UPnP's IconList: the icons of a device description.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;

/**
 * An unsynchronized ArrayList here, not CyberGarage's synchronized Vector.
 */
public class IconList extends ArrayList<Icon> {

    public Icon getIcon(int n) {
        return get(n);
    }
}
