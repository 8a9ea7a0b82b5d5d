/*
 * Lets a speaking view change its volume icon from a decibel level.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

public interface ISpeakView {
    public void changeVolumeIcon(double db);
}
