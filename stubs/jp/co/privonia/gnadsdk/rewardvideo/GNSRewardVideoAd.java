// Stands in for the ad SDK's GNSRewardVideoAd: holds the player view that GNSRewardVideoActivity
// shows; the SDK side sets it before starting the activity.
package jp.co.privonia.gnadsdk.rewardvideo;

import jp.co.privonia.sdk.ads.nativead.GNSNativeVideoPlayerView;

public class GNSRewardVideoAd {
    private static GNSNativeVideoPlayerView playerView;

    public static GNSNativeVideoPlayerView getGNSNativeVideoPlayerView() {
        return playerView;
    }

    public static void setGNSNativeVideoPlayerView(GNSNativeVideoPlayerView view) {
        playerView = view;
    }
}
