package com.dradavan.flapybird;

import com.getcapacitor.PluginCall;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Rewarded load outcome, tied to one call and one request id.
 */
public final class RewardedLoadListener extends RewardedAdLoadCallback {

        public final FlapyRewardedPlugin plugin;

        public final PluginCall call;

        public final int requestId;

        public RewardedLoadListener(FlapyRewardedPlugin plugin, PluginCall call, int requestId) {
            this.plugin = plugin;
            this.call = call;
            this.requestId = requestId;
        }

        @Override
        public void onAdLoaded(RewardedAd ad) {
            // Ignore a load that belongs to a superseded request, so a delayed
            // ad can never be shown against a later attempt.
            if (plugin.pending != call || requestId != plugin.generation) {
                return;
            }
            plugin.present(call, ad, requestId);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // Same guard as onAdLoaded(): a failure from a superseded call or generation must not finish
            // the current one.
            if (plugin.pending != call || requestId != plugin.generation) {
                return;
            }
            String code;
            String message;
            int errorCode = error.getCode();
            // Codes 3, 2 and 1 map to specific codes; any other value falls back to AD_LOAD with
            // the same text as AD_INVALID_REQUEST.
            if (errorCode == 3) {
                code = "AD_NO_FILL";
                message = "No ad is available right now. Please try again shortly.";
            } else if (errorCode == 2) {
                code = "AD_NETWORK";
                message = "Could not connect to the ad service. Check your connection.";
            } else if (errorCode == 1) {
                code = "AD_INVALID_REQUEST";
                message = "The ad could not load. Please try again.";
            } else {
                code = "AD_LOAD";
                message = "The ad could not load. Please try again.";
            }
            plugin.finish(call, message, code);
        }
}
