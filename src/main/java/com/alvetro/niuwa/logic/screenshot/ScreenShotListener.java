/*
 * Single-method callback that receives the file path of a screenshot picture.
 */
package com.alvetro.niuwa.logic.screenshot;

public interface ScreenShotListener {

    public void onScreenShot(String picPath);
}
