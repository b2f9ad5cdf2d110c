package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

// Interstitial show outcome.  `rewardEarned` is set once the ad has actually
// been shown; it stays false on a show failure.
public final class InterstitialShowCallback extends FullScreenContentCallback {
    public final FlapyRewardedPlugin plugin;
    public final PluginCall call;
    public boolean rewardEarned;

    public InterstitialShowCallback(FlapyRewardedPlugin plugin, PluginCall call) {
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Events for a call that is no longer pending are ignored, so a late callback cannot
        // report on or finish a newer show.
        if (plugin.interstitialPending != call) return;
        rewardEarned = true;
        plugin.recordFullScreenCloseFor();
        plugin.interstitialEvent("shown", "");
    }

    @Override
    public void onAdImpression() {
        if (plugin.interstitialPending != call) return;
        plugin.interstitialEvent("impression", "");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (plugin.interstitialPending != call) return;
        // The close is recorded only after the ad showed, so closing after a failed show records
        // nothing.
        if (rewardEarned) plugin.recordFullScreenCloseFor();
        plugin.interstitialEvent("closed", "");
        plugin.finishInterstitial(call, rewardEarned, "");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        if (plugin.interstitialPending != call) return;
        plugin.interstitialEvent("show-failed", "show");
        plugin.finishInterstitial(call, false, "show");
    }
}
