package com.dradavan.flapybird;

import com.getcapacitor.f0_2;

/**
 * Runs one of the plugin's billing actions, chosen by index, for the given {@link f0_2}.
 */
public final class BillingTask implements Runnable {

        public final int index;
        public final PlayBillingPlugin plugin;

        public final f0_2 call;

        public BillingTask(PlayBillingPlugin plugin, f0_2 call, int index) {
            this.index = index;
            this.plugin = plugin;
            this.call = call;
        }

        @Override
        public final void run() {
            // Index 0 starts a purchase, 1 queries purchases; any other value, negatives included,
            // queries products.
            switch (index) {
                case 0 -> plugin.startPurchase(call);
                case 1 -> plugin.queryPurchases(call);
                default -> plugin.queryProducts(call);
            }
        }
}
