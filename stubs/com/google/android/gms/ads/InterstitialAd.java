// Stand-in for the Google Mobile Ads SDK (an ad service, not served with this API): only what
// TelvoLiaAdmob calls. No network: each result is posted to the main thread after the call returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    /**
     * The context is ignored in this stub.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Loads when the ID has AdMob's form ca-app-pub-<digits>/<digits>; fails as an invalid request otherwise.
    public void loadAd(AdRequest request) {
        // With no ID set, the posted task throws a NullPointerException later, whereas the SDK's
        // loadAd throws IllegalStateException at once.
        main.post(() -> {
            if (adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                loaded = true;
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID: " + adUnitId));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    // An interstitial shows once: opened, then closed by the user.
    public void show() {
        if (loaded) {
            loaded = false;
            main.post(() -> adListener.onAdOpened());
            main.post(() -> adListener.onAdClosed());
        }
    }
}
