// Stand-in for the Google Mobile Ads SDK (an ad service, not served with this API): only what
// TelvoLiaAdmob calls. No network: each result is posted to the main thread after the call returns.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public final class RewardedAd {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    /**
     * The context is ignored in this stub.
     */
    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Loads when the ID has AdMob's form ca-app-pub-<digits>/<digits>; fails as an invalid request otherwise.
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        main.post(() -> {
            if (adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                loaded = true;
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID: " + adUnitId));
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    // A rewarded ad stays loaded but shows once; showing it again fails with code 1 (ad reused).
    public void show(Activity activity, RewardedAdCallback callback) {
        // The activity argument is ignored in this stub.
        if (shown) {
            main.post(() -> callback.onRewardedAdFailedToShow(new AdError(1, "The ad has already been shown.")));
            return;
        }
        shown = true;
        main.post(() -> callback.onRewardedAdOpened());
        // The reward is fixed at 1 of type reward, whereas the SDK takes it from the ad unit's
        // settings.
        main.post(() -> callback.onUserEarnedReward(new RewardItem() {
            public int getAmount() {
                return 1;
            }

            public String getType() {
                return "reward";
            }
        }));
        main.post(() -> callback.onRewardedAdClosed());
    }
}
