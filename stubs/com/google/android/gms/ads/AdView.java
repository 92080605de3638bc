// Stand-in for the ad service: it serves no ads and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdListener mAdListener;
    private String mAdUnitId;
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    /**
     * No ad service is reachable, so every load fails at once (code 2: network error).
     */
    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null)
            mAdListener.onAdFailedToLoad(new LoadAdError(2, "No ad service is reachable"));
    }
}
