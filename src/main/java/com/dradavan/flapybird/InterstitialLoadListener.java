/*
 * Receives the outcome of one interstitial load and either stores the ad on the plugin or reports
 * a "load-failed" event. Each listener carries the generation and hash it was started with, and a
 * result whose generation no longer matches the plugin's is dropped entirely, so an older load
 * cannot clear the loading flag or timeout of a newer one.
 */
package com.dradavan.flapybird;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

// Interstitial load outcome.  Generation-gated; the ad is only kept while the
// hash it was requested for is still the current one.
public final class InterstitialLoadListener extends InterstitialAdLoadCallback {
    public final FlapyRewardedPlugin plugin;
    public final int requestId;
    public final String adUnitId;

    public InterstitialLoadListener(FlapyRewardedPlugin plugin, int requestId, String adUnitId) {
        this.plugin = plugin;
        this.requestId = requestId;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        if (requestId != plugin.interstitialGeneration) return;
        plugin.interstitialLoading = false;
        // Cancels the posted timeout runnable now that this load has an outcome.
        plugin.main.removeCallbacks(plugin.interstitialTimeout);
        try {
            if (!adUnitId.equals(plugin.currentHash())) return; // stale load; discard
        } catch (Exception ignored) {
            return; // can't validate -> don't trust the ad
        }
        plugin.interstitialAd = ad;
        plugin.interstitialAt = System.currentTimeMillis();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        if (requestId != plugin.interstitialGeneration) return;
        plugin.interstitialLoading = false;
        plugin.main.removeCallbacks(plugin.interstitialTimeout);
        // Turns the SDK error code into a short reason, for example 3 gives "no-fill" and 2 gives
        // "network"; any other code gives "load".
        String code =
                adError.getCode() == 3 ? "no-fill"
                        : adError.getCode() == 2 ? "network"
                        : "load";
        plugin.interstitialEvent("load-failed", code);
    }
}
