/*
 * Bus event carrying a class icon string and a boolean flag, both set at construction and
 * changeable through setters; the constructor leaves the inherited eventType at 0.
 */
package com.alvetro.niuwa.logic.bus.event;

public class ClassEvent extends BaseEvent {
    private String classIcon;
    private boolean flag;

    public ClassEvent(String classIcon, boolean flag) {
        this.classIcon = classIcon;
        this.flag = flag;
    }

    public String getClassIcon() {
        return classIcon;
    }

    public void setClassIcon(String classIcon) {
        this.classIcon = classIcon;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
