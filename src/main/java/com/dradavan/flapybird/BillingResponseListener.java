package com.dradavan.flapybird;

import com.getcapacitor.f0_2;

import java.util.List;

/**
 * Passes billing query results on to the plugin together with the {@link f0_2} that asked for
 * them.
 */
public final class BillingResponseListener {

        public final f0_2 call;

        public final PlayBillingPlugin plugin;

        public BillingResponseListener(PlayBillingPlugin plugin, f0_2 call) {
            this.plugin = plugin;
            this.call = call;
        }

        /**
         * The originating call is passed along so the plugin answers the request that started this
         * query.
         */
        public void onProductDetails(r2.f billingResult, r2.k_2 list) {
            plugin.onProductsQueried(call, billingResult, list);
        }

        public void onPurchases(r2.f billingResult, List purchases) {
            plugin.onPurchasesQueried(call, billingResult, purchases);
        }
}
