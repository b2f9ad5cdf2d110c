/*
 * Handles the full-screen lifecycle of a rewarded ad shown for a plugin call. Only the show event
 * is checked against the plugin's current call and generation; it marks the ad shown, records the
 * close and sends "adShown" with the attempt and player id. Dismissal and show failure pass the
 * call to finish, with no error or with code "AD_SHOW".
 */
package com.dradavan.flapybird;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class RewardedShowCallback extends FullScreenContentCallback {

        public final FlapyRewardedPlugin plugin;

        public final PluginCall call;

        public final int requestId;

        public RewardedShowCallback(FlapyRewardedPlugin plugin, PluginCall call, int requestId) {
            this.plugin = plugin;
            this.call = call;
            this.requestId = requestId;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // The call is finished on dismiss or show failure, not here.
            if (plugin.pending != call || requestId != plugin.generation) {
                return;
            }
            // Only a current call reaches this point, so a stale show never marks the ad or
            // notifies listeners.
            plugin.markAdShown();
            plugin.recordFullScreenCloseFor();
            JSObject data = new JSObject();
            data.put("attempt", plugin.attempt);
            data.put("playerId", plugin.playerId);
            plugin.notifyListeners("adShown", data);
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // A dismiss always ends the ad -> the call is finished.
            plugin.finish(call, null, null);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            plugin.finish(call, "The ad could not open. Please try again.", "AD_SHOW");
        }
}
