package com.dradavan.flapybird;

import com.getcapacitor.f0_2;

import j4.c_2;

/**
 * Rewarded load outcome, tied to one call and one request id.
 */
public final class RewardedLoadListener extends j4.d_2 {

        public final FlapyRewardedPlugin plugin;

        public final f0_2 call;

        public final int requestId;

        public RewardedLoadListener(FlapyRewardedPlugin plugin, f0_2 call, int requestId) {
            this.plugin = plugin;
            this.call = call;
            this.requestId = requestId;
        }

        @Override
        public void e(Object ad) {
            // Ignore a load that belongs to a superseded request, so a delayed
            // ad can never be shown against a later attempt.
            if (plugin.pending != call || requestId != plugin.generation) {
                return;
            }
            plugin.presentAd(call, (c_2) ad, requestId);
        }

        @Override
        public void b(m3.m_2 error) {
            // Same guard as e(): a failure from a superseded call or generation must not finish
            // the current one.
            if (plugin.pending != call || requestId != plugin.generation) {
                return;
            }
            String code;
            String message;
            int errorCode = error.b;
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
            plugin.finishPending(call, message, code);
        }
}
