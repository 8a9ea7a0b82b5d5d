/*
 * Receives MediaPlayerService broadcasts and turns the integer "type" extra into error, completion
 * or prepared callbacks on a PlayBackInterface.
 */
package com.alvetro.niuwa.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayBackReceiver extends BroadcastReceiver {
	public PlayBackInterface mPlayBackInterface;

	public PlayBackReceiver(PlayBackInterface playBackInterface) {
		this.mPlayBackInterface = playBackInterface;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored. Only the MediaPlayerService.ACTION_NAME action is handled
		// below.
		if (intent == null)
			return;

		if (intent.getAction().equals(MediaPlayerService.ACTION_NAME)) {
			// A missing type gives -1, and any value other than 0, 1 or 2 falls through the switch
			// with no callback.
			int type = intent.getIntExtra("type", -1);
			
			switch (type) {
			case 0:
				// Error broadcasts carry "source", "what" and "extra"; missing ints default to 0.
				String source = intent.getStringExtra("source");
				int what = intent.getIntExtra("what", 0);
				int extra = intent.getIntExtra("extra", 0);
				if (mPlayBackInterface != null)
					mPlayBackInterface.onError(source, what, extra);
				break;
			case 1:
				if (mPlayBackInterface != null)
					mPlayBackInterface.onComplete();
				break;
			case 2:
				if (mPlayBackInterface != null)
					mPlayBackInterface.onPrepared();
				break;
			}
		}
	}
	
	public interface PlayBackInterface {
		/**
		 * onError's boolean result is not read by this receiver.
		 */
		boolean onError(String source, int what, int extra);

		void onComplete();

		void onPrepared();
	}

}
