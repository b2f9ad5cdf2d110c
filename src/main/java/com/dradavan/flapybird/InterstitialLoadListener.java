package com.dradavan.flapybird;

import com.google.android.gms.internal.ads.br;

// Interstitial load outcome.  Generation-gated; the ad is only kept while the
// hash it was requested for is still the current one.
public final class InterstitialLoadListener extends j4.d_2 {
    public final FlapyRewardedPlugin plugin;
    public final int requestId;
    public final String adUnitId;

    public InterstitialLoadListener(FlapyRewardedPlugin plugin, int requestId, String adUnitId) {
        this.plugin = plugin;
        this.requestId = requestId;
        this.adUnitId = adUnitId;
    }

    @Override
    public void e(Object ad) {
        // A reply for an older generation is dropped before touching the loading flag or timeout,
        // since those now belong to the newer request.
        if (requestId != plugin.interstitialGeneration) return;
        plugin.interstitialLoading = false;
        plugin.mainHandler.removeCallbacks(plugin.interstitialTimeout);
        try {
            // The ad is kept only if its unit still matches the current cache hash; a failure
            // computing the hash discards it too.
            if (!adUnitId.equals(plugin.currentCacheHash())) return; // stale load; discard
        } catch (Exception ignored) {
            return; // can't validate -> don't trust the ad
        }
        plugin.interstitialAd = (br) ad;
        plugin.interstitialAt = System.currentTimeMillis();
    }

    @Override
    public void b(m3.m_2 adError) {
        if (requestId != plugin.interstitialGeneration) return;
        plugin.interstitialLoading = false;
        plugin.mainHandler.removeCallbacks(plugin.interstitialTimeout);
        String code =
                adError.b == 3 ? "no-fill"
                        : adError.b == 2 ? "network"
                        : "load";
        plugin.sendInterstitialEvent("load-failed", code);
    }
}
