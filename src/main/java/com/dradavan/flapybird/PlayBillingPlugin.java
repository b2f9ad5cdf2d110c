/*
 * Capacitor plugin that gives the web layer Google Play one-time purchases through three calls:
 * catalog loads prices, purchase opens checkout, and recover lists owned purchases. Each call
 * first passes through connected, which runs on the UI thread. A ready client acts at once;
 * otherwise a connection starts with a 20-second reject timeout. Query results come back through
 * listener objects that call the static deliver methods, and checkout outcomes arrive in
 * onPurchasesUpdated. The products map from the last successful catalog is what purchase looks up,
 * and checkout holds the one purchase call awaiting its outcome.
 */
package com.dradavan.flapybird;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

@CapacitorPlugin(name = "PlayBilling")
public class PlayBillingPlugin extends Plugin implements PurchasesUpdatedListener {
  /**
   * Product ids sent in every price query and used to filter returned purchases. There are 15, so
   * a catalog that prices fewer than 15 gets the partial-availability message.
   */
  private static final List<String> IDS = Arrays.asList(
      "flapy_bird_boost5_pocket",
      "flapy_bird_boost5_chest",
      "flapy_bird_boost5_vault",
      "flapy_bird_combo_pocket",
      "flapy_bird_combo_chest",
      "flapy_bird_combo_vault",
      "flapy_bird_shields_pocket",
      "flapy_bird_shields_chest",
      "flapy_bird_shields_vault",
      "flapy_bird_aurora",
      "flapy_bird_sunburst",
      "flapy_bird_mint_hummingbird",
      "flapy_bird_indigo_owl",
      "flapy_bird_cloud_penguin",
      "flapy_bird_aurora_quetzal"
  );
  /**
   * Main-looper handler that carries the connection timeout; clearing it on destroy drops any
   * timeout still waiting.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Details from the last successful catalog, keyed by product id. Only products with a one-time
   * offer are stored, and purchase rejects any id missing here with a refresh message.
   */
  private final Map<String, ProductDetails> products = new HashMap<>();
  private BillingClient client;
  /**
   * The purchase call awaiting onPurchasesUpdated. While it is non-null, a second checkout is
   * refused. It is cleared before being resolved or rejected.
   */
  private PluginCall checkout;

  // Entry points for the billing listener classes.
  public static void deliverPurchases(PlayBillingPlugin plugin, PluginCall call, BillingResult result, List list) {
    plugin.handlePurchasesQueried(call, result, list);
  }

  public static void deliverProductDetails(PlayBillingPlugin plugin, PluginCall call, BillingResult result, QueryProductDetailsResult details) {
    plugin.handleProductDetails(call, result, details);
  }

  /**
   * Gives other classes the same main-looper handler that connected posts its timeout to.
   */
  public static Handler handlerOf(PlayBillingPlugin plugin) {
    return plugin.handler;
  }

  @Override
  public void load() {
    Context context = getContext();
    // One client per plugin, with this plugin as the purchase listener. Pending one-time purchases
    // are enabled, and the client reconnects on its own.
    client = BillingClient.newBuilder(context).setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .enableAutoServiceReconnection().build();
  }

  @Override
  public void handleOnDestroy() {
    // Reject an open checkout so its caller gets an answer before the plugin goes away.
    if (checkout != null) {
      checkout.reject("Checkout interrupted. Check purchases when you return.", null, null, null);
      checkout = null;
    }
    // Passing null removes every queued callback, including any connection timeout still pending.
    handler.removeCallbacksAndMessages(null);
    if (client != null) client.endConnection();
  }

  @PluginMethod public void catalog(PluginCall call) {
    // When not configured, catalog resolves rather than rejects, returning an empty product list
    // and a message the UI can show.
    if (!configured()) {
      JSObject out = new JSObject();
      out.put("configured", false);
      out.put("products", new JSArray());
      out.put("message", "Google Play purchases are currently unavailable. Please try again later.");
      call.resolve(out);
      return;
    }
    connected(call, () -> queryProductDetails(call));
  }

  @PluginMethod public void purchase(PluginCall call) {
    connected(call, () -> launchPurchase(call));
  }

  @PluginMethod public void recover(PluginCall call) {
    if (!configured()) {
      JSObject out = new JSObject();
      out.put("purchases", new JSArray());
      out.put("configured", false);
      call.resolve(out);
      return;
    }
    connected(call, () -> queryPurchasesNow(call));
  }

  public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    // Taking and clearing checkout first means an update with no open checkout is ignored, and the
    // next purchase is not blocked.
    PluginCall call = checkout;
    checkout = null;
    if (call == null) return;
    // Only cancellation gets an error code, PURCHASE_CANCELLED, so callers can tell it apart from
    // other failures, which reject with no code.
    if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
      call.reject("Purchase cancelled. No item was added.", "PURCHASE_CANCELLED", null, null);
    } else if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      call.reject("Payment was not completed. Use Check purchases to recover an approved payment.", null, null, null);
    } else {
      call.resolve(purchaseResult(purchases));
    }
  }

  private void queryProductDetails(PluginCall call) {
    ArrayList<QueryProductDetailsParams.Product> items = new ArrayList<>();
    // Builds one INAPP entry per id, 15 in all, sent in a single query.
    for (String id : IDS) {
      items.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
          .setProductType(BillingClient.ProductType.INAPP).build());
    }
    client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(items).build(),
        new BillingResponseListener(this, call));
  }

  private void handleProductDetails(PluginCall call, BillingResult result, QueryProductDetailsResult details) {
    // On failure, products is left untouched, so the previous catalog stays usable for purchase.
    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      call.reject("Cannot load Google Play prices. Try again.", null, null, null);
      return;
    }
    // Cleared only after a successful response, so purchase sees exactly this response's products.
    products.clear();
    JSArray out = new JSArray();
    int unsupported = 0;
    for (ProductDetails product : details.getProductDetailsList()) {
      ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
      String id = product.getProductId();
      // Products without a one-time offer are counted for the message but neither stored nor
      // shown.
      if (offer == null) {
        unsupported++;
        continue;
      }
      products.put(id, product);
      JSObject row = new JSObject();
      row.put("id", id);
      row.put("price", offer.getFormattedPrice());
      out.put(row);
    }
    JSObject json = new JSObject();
    json.put("configured", out.length() > 0);
    json.put("products", out);
    // With nothing priced, the message is chosen in order. The generic text comes first and is
    // replaced if any product lacked an offer. Unfetched statuses then override it: status 4 wins
    // and stops the scan, while 3 applies unless a later 4 appears. For example, [3, 4] and [4, 3]
    // both end on the status-4 message.
    if (out.length() == 0) {
      String message = "Google Play returned no products for this phone. Check your Play Store connection, then refresh prices.";
      if (unsupported > 0) {
        message = "Google Play returned products without a supported buy option. Check purchase options in Play Console.";
      }
      for (UnfetchedProduct warning : details.getUnfetchedProductList()) {
        int code = warning.getStatusCode();
        if (code == 4) {
          message = "These products are not available to this Play Store account or country. Check your Play Store account and try again later.";
          break;
        }
        if (code == 3) {
          message = "Google Play cannot find the products for this phone. Update the game from Google Play, then refresh prices.";
        }
      }
      json.put("message", message);
    } else if (out.length() < IDS.size()) {
      json.put("message", "Some products are unavailable for this Play Store account. You can buy the products with a displayed price.");
    }
    call.resolve(json);
  }

  private void launchPurchase(PluginCall call) {
    // Only one checkout at a time, since onPurchasesUpdated answers the single stored call.
    if (checkout != null) {
      call.reject("A checkout is already open.", null, null, null);
      return;
    }
    // Ids not loaded by the last successful catalog are rejected with a refresh message.
    ProductDetails product = products.get(call.getString("product", ""));
    if (product == null) {
      call.reject("Refresh Google Play prices before buying.", null, null, null);
      return;
    }
    BillingFlowParams.ProductDetailsParams.Builder builder =
        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
    String raw = call.getString("accountId", "");
    if (!raw.matches("[a-f0-9]{64}")) {
      call.reject("Sign in again before buying.", null, null, null);
      return;
    }
    ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
    if (offer == null) {
      call.reject("This purchase option is unavailable. Refresh prices.", null, null, null);
      return;
    }
    String offerToken = offer.getOfferToken();
    if (offerToken != null && !offerToken.isEmpty()) {
      builder.setOfferToken(offerToken);
    }
    // Stored before launching so the purchase listener can find it. It is reset on a failed launch
    // so the next attempt is not refused as already open.
    checkout = call;
    AppCompatActivity activity = getActivity();
    BillingFlowParams flow = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(Collections.singletonList(builder.build())).setObfuscatedAccountId(raw).build();
    BillingResult result = client.launchBillingFlow(activity, flow);
    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      checkout = null;
      // The Play response code goes into the message to help tell failures apart.
      call.reject("Google Play could not open checkout (" + result.getResponseCode() + ").", null, null, null);
    }
  }

  private void handlePurchasesQueried(PluginCall call, BillingResult result, List<Purchase> purchases) {
    // A failed query rejects; a successful one resolves even with no purchases.
    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
      call.reject("Could not check purchases. Connect and try again.", null, null, null);
      return;
    }
    call.resolve(purchaseResult(purchases));
  }

  /**
   * The library schedules the query with a 30000 ms limit. If scheduling returns
   * null, the client's error result is passed straight to the same listener.
   */
  private void queryPurchasesNow(PluginCall call) {
    BillingResponseListener listener = new BillingResponseListener(this, call);
    client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener);
  }

  private JSObject purchaseResult(List<Purchase> purchases) {
    JSArray out = new JSArray();
    boolean pending = false;
    // A null list yields an empty purchases array with pending false.
    if (purchases != null) for (Purchase purchase : purchases) {
      // Skips purchases holding zero or several products, and ids not in IDS.
      if (purchase.getProducts().size() != 1 || !IDS.contains(purchase.getProducts().get(0))) continue;
      JSONObject raw;
      try {
        raw = new JSONObject(purchase.getOriginalJson());
      } catch (JSONException e) {
        // JSON that cannot be parsed is rethrown unchecked rather than skipped.
        throw new IllegalStateException(e);
      }
      // A purchaseState of 4 marks the whole result pending and leaves that purchase out. A
      // missing field reads as 1, and the purchase is kept.
      if (raw.optInt("purchaseState", 1) == 4) {
        pending = true;
        continue;
      }
      if (raw.optInt("purchaseState", 1) == 4) continue;
      JSObject row = new JSObject();
      // Prefers the token field and falls back to purchaseToken.
      row.put("purchaseToken", raw.optString("token", raw.optString("purchaseToken")));
      row.put("productId", purchase.getProducts().get(0));
      row.put("packageName", getContext().getPackageName());
      // A missing acknowledged flag is reported as true.
      row.put("acknowledged", raw.optBoolean("acknowledged", true));
      // accountId is added only when the purchase carries account identifiers.
      if (purchase.getAccountIdentifiers() != null) {
        row.put("accountId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
      }
      out.put(row);
    }
    JSObject json = new JSObject();
    json.put("purchases", out);
    json.put("pending", pending);
    json.put("configured", true);
    return json;
  }

  private void connected(PluginCall call, Runnable action) {
    // All billing work starts on the UI thread, so the checkout and products state is touched from
    // one thread here.
    getActivity().runOnUiThread(() -> {
      if (!configured()) {
        call.reject("Google Play purchases are unavailable in this app version.", null, null, null);
        return;
      }
      if (client.isReady()) {
        action.run();
        return;
      }
      // One-element array so the timeout lambda and the connection listener share a flag the
      // lambda can change; locals captured by a lambda must be effectively final.
      final boolean[] sent = new boolean[] { false };
      final Runnable timeout = () -> {
        // Rejects only while the flag is still false, then sets it, so this path answers the call
        // at most once.
        if (!sent[0]) {
          sent[0] = true;
          call.reject("Google Play is taking too long. Try again with internet.", null, null, null);
        }
      };
      handler.postDelayed(timeout, 20000L);
      // The listener gets the flag, the timeout and the action together with the call.
      client.startConnection(new BillingConnectionListener(this, sent, timeout, action, call));
    });
  }

  private boolean configured() {
    return true;
  }
}
