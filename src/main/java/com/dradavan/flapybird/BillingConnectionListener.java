package com.dradavan.flapybird;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.getcapacitor.PluginCall;

/**
 * Runs a call's billing action once the client is connected. The call is answered once: by this
 * listener or by the timeout, whichever sets sent first.
 */
public final class BillingConnectionListener implements BillingClientStateListener {

        public final PlayBillingPlugin plugin;
        public final boolean[] sent;
        public final Runnable timeout;
        public final Runnable action;
        public final PluginCall call;

        public BillingConnectionListener(PlayBillingPlugin plugin, boolean[] sent, Runnable timeout, Runnable action, PluginCall call) {
            this.plugin = plugin;
            this.sent = sent;
            this.timeout = timeout;
            this.action = action;
            this.call = call;
        }

        @Override
        public void onBillingSetupFinished(BillingResult result) {
            PlayBillingPlugin.handlerOf(plugin).removeCallbacks(timeout);
            if (sent[0]) return;
            sent[0] = true;
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                action.run();
            } else {
                call.reject("Cannot connect to Google Play (" + result.getResponseCode() + "). Try again.", null, null, null);
            }
        }

        // The client reconnects by itself (auto service reconnection): nothing to do here.
        @Override
        public void onBillingServiceDisconnected() {}
}
