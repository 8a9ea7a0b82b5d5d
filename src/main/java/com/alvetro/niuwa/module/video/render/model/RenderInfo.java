/*
 * Mutable holder describing one render target by key, integer type, friendly name and an untyped
 * render object. Each setter returns this, so calls can be chained, as in new
 * RenderInfo().setKey(k).setType(1).
 */
package com.alvetro.niuwa.module.video.render.model;

public class RenderInfo {
    private String key;
    private int type;
    /**
     * Held as Object so any device representation fits; readers must cast it back.
     */
    private Object render;
    private String friendlyName;

    public String getKey() {
        return this.key;
    }

    public RenderInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public int getType() {
        return this.type;
    }

    public RenderInfo setType(int type) {
        this.type = type;
        return this;
    }

    public Object getRender() {
        return this.render;
    }

    public RenderInfo setRender(Object render) {
        this.render = render;
        return this;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public RenderInfo setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
        return this;
    }
}
