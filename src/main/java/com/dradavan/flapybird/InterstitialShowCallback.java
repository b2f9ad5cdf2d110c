package com.dradavan.flapybird;

import com.getcapacitor.f0_2;

// Interstitial show outcome.  `rewardEarned` is set once the ad has actually
// been shown; it stays false on a show failure.
public final class InterstitialShowCallback extends m3.v_2 {
    public final FlapyRewardedPlugin plugin;
    public final f0_2 call;
    public boolean rewardEarned;

    public InterstitialShowCallback(FlapyRewardedPlugin plugin, f0_2 call) {
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public void f() {
        // Events for a call that is no longer pending are ignored, so a late callback cannot
        // report on or finish a newer show.
        if (plugin.interstitialPending != call) return;
        rewardEarned = true;
        plugin.recordFullScreenCloseFor();
        plugin.sendInterstitialEvent("shown", "");
    }

    @Override
    public void d() {
        if (plugin.interstitialPending != call) return;
        plugin.sendInterstitialEvent("impression", "");
    }

    @Override
    public void a() {
        if (plugin.interstitialPending != call) return;
        // The close is recorded only after f() has run, so closing after a failed show records
        // nothing.
        if (rewardEarned) plugin.recordFullScreenCloseFor();
        plugin.sendInterstitialEvent("closed", "");
        plugin.finishInterstitialPending(call, rewardEarned, "");
    }

    @Override
    public void c() {
        if (plugin.interstitialPending != call) return;
        plugin.sendInterstitialEvent("show-failed", "show");
        plugin.finishInterstitialPending(call, false, "show");
    }
}
