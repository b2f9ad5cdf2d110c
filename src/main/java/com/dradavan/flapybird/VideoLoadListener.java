/*
 * Receives the outcome of a rewarded-video preload and caches the ad on the plugin with its
 * placement id, hash and load time. Results from an older preload generation are dropped before
 * any state is touched. On success a waiting call is run again through plugin.load so it can use
 * the fresh ad; on failure a waiting call is finished with an error code and message, and with no
 * waiting call the failure is silent.
 */
package com.dradavan.flapybird;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

// Video preload outcome.
public final class VideoLoadListener extends RewardedAdLoadCallback {
    public final FlapyRewardedPlugin plugin;
    public final int requestId;
    public final String adUnitId;
    public final String placementId;

    public VideoLoadListener(
            FlapyRewardedPlugin plugin, int requestId, String adUnitId, String placementId) {
        this.plugin = plugin;
        this.requestId = requestId;
        this.adUnitId = adUnitId;
        this.placementId = placementId;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        if (requestId != plugin.preloadGeneration) return;
        plugin.preloading = false;
        plugin.main.removeCallbacks(plugin.preloadTimeout);
        // An ad whose hash no longer equals the plugin's current one, or whose current hash cannot
        // be read, is not cached; the preload flag and timeout are already cleared either way.
        try {
            if (!adUnitId.equals(plugin.currentHash())) return;
        } catch (Exception ignored) {
            return;
        }
        plugin.cachedAd = ad;
        plugin.cachedUnit = placementId;
        plugin.cachedHash = adUnitId;
        plugin.cachedAt = System.currentTimeMillis();
        // A pending call is waiting for an ad: serve it now.
        if (plugin.pending != null) plugin.load(plugin.pending);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        if (requestId != plugin.preloadGeneration) return;
        plugin.preloading = false;
        plugin.main.removeCallbacks(plugin.preloadTimeout);
        if (plugin.pending != null) {
            String code;
            String message;
            if (adError.getCode() == 3) {
                code = "AD_NO_FILL";
                message = "No ad is available right now. Please try again shortly.";
            } else {
                code =
                        adError.getCode() == 2
                                ? "AD_NETWORK"
                                : "AD_LOAD";
                message = "The video could not load. Please try again.";
            }
            plugin.finish(plugin.pending, message, code);
        }
    }
}
