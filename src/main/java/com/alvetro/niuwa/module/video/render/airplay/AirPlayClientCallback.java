/*
 * Reports the outcome of pushing an image, playing a video and stopping a video, each as a success
 * call or as an error call with a reason.
 */
package com.alvetro.niuwa.module.video.render.airplay;

import java.io.File;
import java.net.URL;

public interface AirPlayClientCallback {

	public void onPutImageSuccess(File appleTVImageFile);

	public void onPutImageError(File appleTVImageFile, String reason);
	
	public void onPlayVideoSuccess(URL videoURL);
	
	public void onPlayVideoError(URL videoURL, String reason);
	
	public void onStopVideoSuccess();
	
	public void onStopVideoError(String reason);
}
