// Stand-in for Google Mobile Ads' AdSize: the banner size (in dp) the app asks for.
package com.google.android.gms.ads;

/** Size of an ad slot in density-independent pixels. */
public final class AdSize {

    /** Standard banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");

    private final int width;
    private final int height;
    private final String name;

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /** Width in dp. */
    public int getWidth() {
        return width;
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return name + " " + width + "x" + height + "dp";
    }
}
