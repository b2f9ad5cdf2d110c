// Test code only: lets a test set the billing stand-in's checkouts to paid (the stand-in itself answers unpaid).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaidCheckouts {
    /** From now on each checkout is paid and makes a purchase in this purchaseState (4: pending). */
    public static void pay(int purchaseState) {
        BillingClient.payment = (product, accountId) -> {
            try {
                return new Purchase(new JSONObject().put("productIds", new JSONArray().put(product.getProductId()))
                    .put("purchaseToken", "token-" + product.getProductId()).put("purchaseState", purchaseState)
                    .put("obfuscatedAccountId", accountId).put("acknowledged", false).toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public static void unpaid() {
        BillingClient.payment = (product, accountId) -> null;
    }
}
