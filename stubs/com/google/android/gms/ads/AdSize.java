// Stands in for AdMob's AdSize: a banner's width and height (-1 full width, -2 auto height).
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    /**
     * This stub accepts any width and height, unlike AdMob's AdSize, which throws
     * IllegalArgumentException for an undefined negative width or height.
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
