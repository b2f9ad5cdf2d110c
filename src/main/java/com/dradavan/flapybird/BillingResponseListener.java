/*
 * Adapts the billing client's product-details and purchases-query callbacks to static handlers on
 * PlayBillingPlugin, so each asynchronous result reaches the plugin together with the call it
 * answers. One instance is built per query and keeps no other state.
 */
package com.dradavan.flapybird;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.getcapacitor.PluginCall;

import java.util.List;

/**
 * Passes billing query results on to the plugin together with the {@link PluginCall} that asked for
 * them.
 */
public final class BillingResponseListener implements ProductDetailsResponseListener, PurchasesResponseListener {

        /**
         * Kept so the delivered result can be resolved or rejected on the same call that started
         * the query.
         */
        public final PluginCall call;

        public final PlayBillingPlugin plugin;

        public BillingResponseListener(PlayBillingPlugin plugin, PluginCall call) {
            this.plugin = plugin;
            this.call = call;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult list) {
            PlayBillingPlugin.deliverProductDetails(plugin, call, billingResult, list);
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
            PlayBillingPlugin.deliverPurchases(plugin, call, billingResult, purchases);
        }
}
