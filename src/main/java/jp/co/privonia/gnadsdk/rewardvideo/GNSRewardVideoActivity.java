/*
 * Shows the reward video player view that GNSRewardVideoAd hands out and relays this screen's
 * pause, resume and destroy steps to it. The static currentActivity field is set in onCreate and
 * cleared on destroy or by finishCurrent, which lets outside code close the screen. Of the player
 * callbacks, only onVideoClose acts, by finishing the activity.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.sdk.ads.nativead.GNSNativeVideoPlayerListener;
import jp.co.privonia.sdk.ads.nativead.GNSNativeVideoPlayerView;

public class GNSRewardVideoActivity extends Activity implements GNSNativeVideoPlayerListener{

	private GNSNativeVideoPlayerView videoPlayerView;

	/**
	 * Holds the most recently created instance, until it is destroyed, so finishCurrent can close
	 * it from outside.
	 */
	private static Activity currentActivity;

	/**
	 * A no-op when no screen is current; clearing the field makes a repeat call do nothing.
	 */
	public static void finishCurrent(){
		if( currentActivity != null ){
			currentActivity.finish();
			currentActivity = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recorded before the view check, so even a screen that finishes at once counts as current
		// until it is destroyed.
		currentActivity = this;

		videoPlayerView = GNSRewardVideoAd.getGNSNativeVideoPlayerView();

		if( videoPlayerView != null ){
			// The player gets this activity before show is called.
			videoPlayerView.setActivity(this);
			// A view that is not ready is still set as content but is not shown here.
			if( videoPlayerView != null && videoPlayerView.isReady() == true ){
				videoPlayerView.show();
			}
			setContentView(videoPlayerView);
		}
		else{
			//videoPlayerViewが無いなら終了する
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("LongUni", "GNSRewardVideoActivity onDestroy");
		// A destroyed screen is no longer the current one, and is not kept by it.
		if( currentActivity == this ){
			currentActivity = null;
		}

		if( videoPlayerView != null ){
			// The view is removed and dropped, so later pause or resume calls skip it.
			videoPlayerView.remove();
			videoPlayerView = null;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if( videoPlayerView != null ){
			videoPlayerView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( videoPlayerView != null ){
			videoPlayerView.resume();
		}
	}

	@Override
	public void onVideoReceiveSetting(GNSNativeVideoPlayerView view) {
		Log.d("LongUni", "GNSRewardVideoActivity onVideoReceiveSetting");
	}
	@Override
	public void onVideoFailWithError(GNSNativeVideoPlayerView view, GNSException e) { }
	@Override
	public void onVideoStartPlaying(GNSNativeVideoPlayerView view) { }
	@Override
	public void onVideoPlayComplete(GNSNativeVideoPlayerView view) { }

	@Override
	public void onVideoClose(GNSNativeVideoPlayerView view) {
		Log.d("LongUni", "GNSRewardVideoActivity onVideoClose");
		this.finish();
	}

}
