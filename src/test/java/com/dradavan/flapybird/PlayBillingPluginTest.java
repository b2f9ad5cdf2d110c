/*
 * Runs PlayBilling through the bridge against PaidCheckouts, whose paid state is reset to unpaid
 * after each test. purchase replies with a user-facing message in several cases: before catalog
 * has loaded prices, for a product the catalog did not list, or for an account id unlike ACCOUNT.
 * No checkout is left open in any of these cases. A cancelled checkout fails with
 * PURCHASE_CANCELLED. recover lists completed purchases and sets pending for a pending one without
 * listing it.
 */
package com.dradavan.flapybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PaidCheckouts;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** PlayBilling through the bridge, on the billing stand-in (its catalog prices 12 of the 15 products). */
public class PlayBillingPluginTest extends AppTest {
    /**
     * 64 lowercase hex characters; upper-casing it or dropping one character makes purchase ask
     * the user to sign in again.
     */
    private static final String ACCOUNT = "0123456789abcdef".repeat(4);

    @After
    public void unpaid() {
        // Resets what PaidCheckouts.pay set, so the next test starts unpaid.
        PaidCheckouts.unpaid();
    }

    private JSONObject purchase(String product, String accountId) throws Exception {
        return call("PlayBilling", "purchase", new JSONObject().put("product", product).put("accountId", accountId).toString());
    }

    private static String error(JSONObject reply) throws Exception {
        assertFalse(reply.getBoolean("success"));
        return reply.getJSONObject("error").getString("message");
    }

    @Test
    public void catalogListsThePricedProductsAndSaysSomeAreMissing() throws Exception {
        JSONObject data = call("PlayBilling", "catalog", "{}").getJSONObject("data");
        JSONArray products = data.getJSONArray("products");
        assertTrue(data.getBoolean("configured"));
        // 12 priced products are listed, the first being boost5_pocket at $0.99, and the message
        // says some are unavailable.
        assertEquals(12, products.length());
        assertEquals("{\"id\":\"flapy_bird_boost5_pocket\",\"price\":\"$0.99\"}", products.get(0).toString());
        assertTrue(data.getString("message").startsWith("Some products are unavailable"));
    }

    @Test
    public void purchaseOfAListedProductEndsCancelledWhileUnpaid() throws Exception {
        call("PlayBilling", "catalog", "{}");
        JSONObject reply = purchase("flapy_bird_combo_chest", ACCOUNT);
        // Without pay, the checkout ends cancelled, and the reply carries both a message for the
        // user and the PURCHASE_CANCELLED code.
        assertEquals("Purchase cancelled. No item was added.", error(reply));
        assertEquals("PURCHASE_CANCELLED", reply.getJSONObject("error").getString("code"));
    }

    @Test
    public void purchaseChecksProductAndAccountBeforeCheckout() throws Exception {
        // Before catalog has run, even a priced product is refused with the refresh message.
        assertEquals("Refresh Google Play prices before buying.", error(purchase("flapy_bird_boost5_pocket", ACCOUNT)));
        call("PlayBilling", "catalog", "{}");
        // A product the loaded catalog does not list gets the same refresh message.
        assertEquals("Refresh Google Play prices before buying.", error(purchase("flapy_bird_indigo_owl", ACCOUNT)));
        // Upper-case letters and a 63-character id both fail the account check.
        assertEquals("Sign in again before buying.", error(purchase("flapy_bird_boost5_pocket", ACCOUNT.toUpperCase())));
        assertEquals("Sign in again before buying.", error(purchase("flapy_bird_boost5_pocket", ACCOUNT.substring(1))));
        // No rejection above left a checkout open.
        assertEquals("PURCHASE_CANCELLED", purchase("flapy_bird_boost5_pocket", ACCOUNT).getJSONObject("error").getString("code"));
    }

    @Test
    public void aSecondPurchaseWhileOneIsOpenIsRejected() throws Exception {
        call("PlayBilling", "catalog", "{}");
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            // Both purchases are posted before settling, so the second arrives while the first
            // checkout is still open.
            ids[i] = post(activity, new JSONObject().put("pluginId", "PlayBilling").put("methodName", "purchase")
                .put("options", new JSONObject().put("product", "flapy_bird_aurora").put("accountId", ACCOUNT)));
        }
        settle(activity);
        String first = null;
        String second = null;
        // Replies are matched by callbackId, so the test does not rely on their order in
        // received().
        for (JSONObject reply : received()) {
            if (ids[0].equals(reply.optString("callbackId"))) first = reply.getJSONObject("error").optString("code");
            if (ids[1].equals(reply.optString("callbackId"))) second = error(reply);
        }
        assertEquals("PURCHASE_CANCELLED", first);
        assertEquals("A checkout is already open.", second);
    }

    @Test
    public void recoverFindsNothingWhileUnpaid() throws Exception {
        JSONObject data = call("PlayBilling", "recover", "{}").getJSONObject("data");
        // With nothing paid, recover returns no purchases, pending false and configured true.
        assertEquals("{\"purchases\":[],\"pending\":false,\"configured\":true}", data.toString());
    }

    @Test
    public void recoverListsWhatAPaidCheckoutBought() throws Exception {
        // After pay(1) the checkout completes, and its reply data equals what recover returns
        // afterwards.
        PaidCheckouts.pay(1);
        call("PlayBilling", "catalog", "{}");
        JSONObject bought = purchase("flapy_bird_shields_vault", ACCOUNT).getJSONObject("data");
        JSONObject recovered = call("PlayBilling", "recover", "{}").getJSONObject("data");
        assertEquals(bought.toString(), recovered.toString());
        JSONObject row = recovered.getJSONArray("purchases").getJSONObject(0);
        // The purchase token is "token-" followed by the product id.
        assertEquals("token-flapy_bird_shields_vault", row.getString("purchaseToken"));
        assertEquals("flapy_bird_shields_vault", row.getString("productId"));
        assertEquals("com.dradavan.flapybird", row.getString("packageName"));
        // The recovered purchase is not yet acknowledged and carries the account id given at
        // purchase.
        assertFalse(row.getBoolean("acknowledged"));
        assertEquals(ACCOUNT, row.getString("accountId"));
        assertFalse(recovered.getBoolean("pending"));
    }

    @Test
    public void aPendingPurchaseSetsPendingAndIsNotListed() throws Exception {
        // After pay(4) recover lists nothing but sets pending, and the purchase reply equals that
        // same result.
        PaidCheckouts.pay(4);
        call("PlayBilling", "catalog", "{}");
        JSONObject bought = purchase("flapy_bird_sunburst", ACCOUNT).getJSONObject("data");
        JSONObject recovered = call("PlayBilling", "recover", "{}").getJSONObject("data");
        assertEquals("{\"purchases\":[],\"pending\":true,\"configured\":true}", recovered.toString());
        assertEquals(recovered.toString(), bought.toString());
    }
}
