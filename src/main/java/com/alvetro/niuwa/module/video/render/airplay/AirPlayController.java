/*
 * Names the AirPlay render controller and adds nothing to IRenderAction.
 */
package com.alvetro.niuwa.module.video.render.airplay;

import com.alvetro.niuwa.module.video.render.listener.IRenderAction;

public interface AirPlayController extends IRenderAction{
}
