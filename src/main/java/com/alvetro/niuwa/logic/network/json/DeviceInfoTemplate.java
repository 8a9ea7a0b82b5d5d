/*
 * Plain holder with public fields; regid carries one registration id per push service, jpush or
 * mipush, beside the alias and tags.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * The device registration sent to the server: the user, the push alias and tags, and the push
 * registration id of the active push service.
 */
public class DeviceInfoTemplate {

    public String _id;
    public String alias;
    public String tags;
    public RegIdPart regid;

    public static class RegIdPart {
        public String jpush;
        public String mipush;
    }
}
