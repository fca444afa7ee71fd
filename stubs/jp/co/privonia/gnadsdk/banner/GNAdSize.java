// Stands in for the ad SDK's GNAdSize: a banner's width and height.
package jp.co.privonia.gnadsdk.banner;

public class GNAdSize {
    public int w;
    public int h;

    public GNAdSize(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
