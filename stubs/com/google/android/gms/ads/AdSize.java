// Stand-in for the ad service: it serves no ads and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    // Standard banner height, in dp.
    private static final int BANNER_HEIGHT = 50;

    // Width and height in dp.
    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
    }
}
