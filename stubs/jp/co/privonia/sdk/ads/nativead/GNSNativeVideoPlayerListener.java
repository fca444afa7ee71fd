// Stands in for the ad SDK's GNSNativeVideoPlayerListener: a video player's events.
package jp.co.privonia.sdk.ads.nativead;

import jp.co.privonia.gnadsdk.common.GNSException;

public interface GNSNativeVideoPlayerListener {

    void onVideoReceiveSetting(GNSNativeVideoPlayerView view);

    void onVideoFailWithError(GNSNativeVideoPlayerView view, GNSException e);

    void onVideoStartPlaying(GNSNativeVideoPlayerView view);

    void onVideoPlayComplete(GNSNativeVideoPlayerView view);

    void onVideoClose(GNSNativeVideoPlayerView view);
}
