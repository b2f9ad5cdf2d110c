package com.dradavan.flapybird;

import com.getcapacitor.f0_2;
import com.getcapacitor.y_2;

public final class RewardedShowCallback extends m3.v_2 {

        public final FlapyRewardedPlugin plugin;

        public final f0_2 call;

        public final int requestId;

        public RewardedShowCallback(FlapyRewardedPlugin plugin, f0_2 call, int requestId) {
            this.plugin = plugin;
            this.call = call;
            this.requestId = requestId;
        }

        @Override
        public void f() {
            // The call is finished on dismiss or show failure, not here.
            if (plugin.pending != call || requestId != plugin.generation) {
                return;
            }
            plugin.markAdShown();
            plugin.recordFullScreenCloseFor();
            y_2 data = new y_2();
            data.e("attempt", plugin.attempt);
            data.e("playerId", plugin.playerId);
            plugin.notifyListeners("adShown", data);
        }

        @Override
        public void a() {
            // A dismiss always ends the ad -> the call is finished.
            plugin.finishPending(call, null, null);
        }

        @Override
        public void c() {
            // A show failure passes a message and AD_SHOW; a dismiss passes null for both.
            plugin.finishPending(call, "The ad could not open. Please try again.", "AD_SHOW");
        }
}
