package com.dradavan.flapybird;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.c0_2;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.internal.ads.du0;
import com.google.android.gms.internal.ads.gt0;
import com.google.android.gms.internal.ads.kf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import r2.a_2;
import r2.c_2;

/**
 * Capacitor plugin registered as "PlayBilling". It serves catalog, purchase and recover, and
 * allows at most one open checkout, held in checkout.
 */
@CapacitorPlugin(name = "PlayBilling")
public class PlayBillingPlugin extends Plugin {
  /**
   * Only these ids are queried for prices and reported by purchaseResult. Purchases for any other
   * id are dropped, and a catalog returning fewer priced products than this list gets a
   * partial-availability message.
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
   * Bound to the main looper, so the connection timeout runs on the UI thread. handleOnDestroy
   * clears every pending post.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Filled by the last successful catalog call. purchase only accepts ids found here, so prices
   * must be loaded before buying.
   */
  private final Map<String, r2.h_2> products = new HashMap<>();
  private r2.b_2 client;
  /**
   * The purchase call still waiting for onPurchasesUpdated. It is null whenever no checkout is
   * open.
   */
  private PluginCall checkout;

  // Entry points for the billing listener classes.
  public static void deliverPurchases(PlayBillingPlugin plugin, PluginCall call, r2.f result, List list) {
    plugin.handlePurchasesQueried(call, result, list);
  }

  public static void deliverProductDetails(PlayBillingPlugin plugin, PluginCall call, r2.f result, r2.k_2 details) {
    plugin.handleProductDetails(call, result, details);
  }

  public static Handler handlerOf(PlayBillingPlugin plugin) {
    return plugin.handler;
  }

  /**
   * Builds the billing client with this plugin as the purchase-updates listener. A missing
   * context, listener or pending-purchase setting stops at its own check with a message and leaves
   * client unset.
   */
  @Override
  public void load() {
    Context context = getContext();
    a_2 builder = new a_2(context);
    builder.c = this;
    builder.a = new n1.c_2(12);
    builder.d = true;
    if (context != null) {
      if (builder.c != null) {
        if (builder.a != null) {
          PlayBillingPlugin listener = builder.c;
          n1.c_2 pendingParams = builder.a;
          c_2 billingClient;
          if (listener != null) {
            PlayBillingPlugin updatesListener = builder.c;
            billingClient = builder.a()
                ? new r2.t_2(pendingParams, context, updatesListener, builder)
                : new c_2(pendingParams, context, updatesListener, builder);
          } else {
            billingClient = builder.a()
                ? new r2.t_2(pendingParams, context, builder)
                : new c_2(pendingParams, context, builder);
          }
          client = billingClient;
          return;
        }
        a7.d_2.m("Pending purchases for one-time products must be supported.");
        return;
      }
      a7.d_2.m("Please provide a valid listener for purchases updates.");
      return;
    }
    a7.d_2.m("Please provide a valid Context.");
  }

  /**
   * Rejects an open checkout so the JavaScript side is not left waiting. Pending timeouts are
   * removed before the client is released.
   */
  @Override
  public void handleOnDestroy() {
    if (checkout != null) {
      checkout.reject("Checkout interrupted. Check purchases when you return.", null, null, null);
      checkout = null;
    }
    handler.removeCallbacksAndMessages(null);
    if (client != null) client.a();
  }

  /**
   * When not configured, resolves rather than rejects, with an empty product list and a message,
   * so the page can still render.
   */
  @PluginMethod public void catalog(PluginCall call) {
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

  /**
   * Clearing checkout before answering means a repeated update finds no call and does nothing.
   * Updates with no open checkout are ignored, and recover can report them later.
   */
  public void onPurchasesUpdated(r2.f result, List<r2.i> purchases) {
    PluginCall call = checkout;
    checkout = null;
    if (call == null) return;
    // Result code 1 maps to the PURCHASE_CANCELLED code. Every other non-zero code gets the
    // generic recovery message.
    if (result.a == 1) {
      call.reject("Purchase cancelled. No item was added.", "PURCHASE_CANCELLED", null, null);
    } else if (result.a != 0) {
      call.reject("Payment was not completed. Use Check purchases to recover an approved payment.", null, null, null);
    } else {
      call.resolve(purchaseResult(purchases));
    }
  }

  /**
   * Builds one "inapp" entry per id. Because every entry has the same type, the single-type check
   * always passes.
   */
  private void queryProductDetails(PluginCall call) {
    ArrayList<r2.j_2> items = new ArrayList<>();
    for (String id : IDS) {
      f4.k_2 productBuilder = new f4.k_2();
      productBuilder.a = id;
      if (id != null) {
        items.add(new r2.j_2(productBuilder));
        continue;
      }
      a7.d_2.m("Product id must be provided.");
      return;
    }
    r2.b_2 client = this.client;
    e2.h_2 params = new e2.h_2();
    if (!items.isEmpty()) {
      HashSet<String> productTypes = new HashSet<>();
      for (r2.j_2 item : items) {
        productTypes.add("inapp");
      }
      if (productTypes.size() <= 1) {
        if ((params.l = com.google.android.gms.internal.play_billing.s_2.j(items)) != null) {
          client.c(new c0_2(params), new BillingResponseListener(this, call));
          return;
        }
        a7.d_2.m("Product list must be set to a non empty list.");
        return;
      }
      a7.d_2.m("All products should be of the same product type.");
      return;
    }
    a7.d_2.m("Product list cannot be empty.");
  }

  /**
   * products is rebuilt only on a successful result, so a failed refresh keeps the previous prices
   * for purchase.
   */
  private void handleProductDetails(PluginCall call, r2.f result, r2.k_2 details) {
    if (result.a != 0) {
      call.reject("Cannot load Google Play prices. Try again.", null, null, null);
      return;
    }
    products.clear();
    JSArray out = new JSArray();
    int unsupported = 0;
    for (r2.h_2 product : (List<r2.h_2>) details.a) {
      r2.g_2 offer = c5.g_2.r(product);
      String id = product.c;
      // A product with no usable offer is counted as unsupported and left out of both the map and
      // the list.
      if (offer == null) {
        unsupported++;
        continue;
      }
      products.put(id, product);
      JSObject row = new JSObject();
      row.put("id", id);
      row.put("price", offer.a);
      out.put(row);
    }
    JSObject json = new JSObject();
    // Reported as configured only if at least one product has a price.
    json.put("configured", out.length() > 0);
    json.put("products", out);
    if (out.length() == 0) {
      String message = "Google Play returned no products for this phone. Check your Play Store connection, then refresh prices.";
      if (unsupported > 0) {
        message = "Google Play returned products without a supported buy option. Check purchase options in Play Console.";
      }
      // Message priority: code 4 wins and stops the scan. Code 3 replaces the default or
      // unsupported message, but a later code 4 still overrides it.
      for (r2.l_2 warning : (List<r2.l_2>) details.b) {
        int code = warning.d;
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

  /**
   * Checks run in order: open checkout, known product, account id, offer. Any failure rejects
   * before checkout is set.
   */
  private void launchPurchase(PluginCall call) {
    if (checkout != null) {
      call.reject("A checkout is already open.", null, null, null);
      return;
    }
    r2.h_2 product = products.get(call.getString("product", ""));
    if (product == null) {
      call.reject("Refresh Google Play prices before buying.", null, null, null);
      return;
    }
    du0 builder = new du0(27, false);
    builder.l = product;
    if (product.a() != null) {
      String defaultToken = product.a().b;
      if (defaultToken != null) {
        builder.m = defaultToken;
      }
    }
    String raw = call.getString("accountId", "");
    // accountId must be exactly 64 characters from 0-9 and a-f. Uppercase hex or a shorter value
    // is rejected.
    if (!raw.matches("[a-f0-9]{64}")) {
      call.reject("Sign in again before buying.", null, null, null);
      return;
    }
    r2.g_2 offer = c5.g_2.r(product);
    if (offer == null) {
      call.reject("This purchase option is unavailable. Refresh prices.", null, null, null);
      return;
    }
    // A non-empty offer token replaces the default token copied from the product above.
    String offerToken = offer.b;
    if (offerToken != null && !offerToken.isEmpty()) {
      if (TextUtils.isEmpty(offerToken)) {
        a7.d_2.m("offerToken can not be empty");
        return;
      }
      builder.m = offerToken;
    }
    // Set before launching so onPurchasesUpdated can find the call.
    checkout = call;
    r2.b_2 client = this.client;
    AppCompatActivity activity = getActivity();
    List<r2.e_2> single = Collections.singletonList(new r2.e_2(builder));
    ArrayList<r2.e_2> paramsList = new ArrayList<>(single);
    if (!paramsList.isEmpty()) {
      for (r2.e_2 params : paramsList) {
        if (params == null) {
          a7.d_2.m("ProductDetailsParams cannot be null.");
          return;
        }
      }
      h0.k_2 flow = new h0.k_2();
      flow.a = !paramsList.get(0).a.b.optString("packageName").isEmpty();
      flow.b = raw;
      boolean hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
      boolean noExternalTransaction = TextUtils.isEmpty(null);
      if (hasOldPurchase && !noExternalTransaction) {
        a7.d_2.m("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        return;
      }
      flow.c = new n1.c_2(11);
      flow.e = new ArrayList<>();
      flow.d = com.google.android.gms.internal.play_billing.s_2.j(paramsList);
      r2.f result = client.b(activity, flow);
      // Only a non-zero launch result answers here and clears checkout. On success the call stays
      // open until onPurchasesUpdated.
      if (result.a != 0) {
        checkout = null;
        call.reject("Google Play could not open checkout (" + result.a + ").", null, null, null);
      }
      return;
    }
    a7.d_2.m("Details of the products must be provided.");
  }

  private void handlePurchasesQueried(PluginCall call, r2.f result, List<r2.i> purchases) {
    if (result.a != 0) {
      call.reject("Could not check purchases. Connect and try again.", null, null, null);
      return;
    }
    call.resolve(purchaseResult(purchases));
  }

  /**
   * Assumes client is a c_2. The query is scheduled with a 30000 ms limit. If scheduling returns
   * null, the client's error result is passed straight to the same listener.
   */
  private void queryPurchasesNow(PluginCall call) {
    r2.b_2 client = this.client;
    BillingResponseListener listener = new BillingResponseListener(this, call);
    c_2 billingClient = (c_2) client;
    if (c_2.f(new kf(billingClient, listener), 30000L, new gt0(26, billingClient, listener),
        Looper.myLooper() == null ? billingClient.e : new Handler(Looper.myLooper()), billingClient.e()) == null) {
      r2.f result = billingClient.i();
      billingClient.q(25, 9, result);
      com.google.android.gms.internal.play_billing.p_2 sharedList = com.google.android.gms.internal.play_billing.s_2.l;
      listener.b(result, com.google.android.gms.internal.play_billing.w_2.o);
    }
  }

  /**
   * Keeps only purchases of exactly one known product. purchaseState 4 sets pending and omits the
   * row. A missing purchaseState defaults to 1, so such a purchase is listed.
   */
  private JSObject purchaseResult(List<r2.i> purchases) {
    JSArray out = new JSArray();
    boolean pending = false;
    if (purchases != null) for (r2.i purchase : purchases) {
      if (purchase.a().size() != 1 || !IDS.contains(purchase.a().get(0))) continue;
      JSONObject raw = purchase.c;
      if (raw.optInt("purchaseState", 1) == 4) {
        pending = true;
        continue;
      }
      if (raw.optInt("purchaseState", 1) == 4) continue;
      JSObject row = new JSObject();
      // Uses "token" when present, otherwise "purchaseToken". acknowledged defaults to true when
      // absent.
      row.put("purchaseToken", raw.optString("token", raw.optString("purchaseToken")));
      row.put("productId", (String) purchase.a().get(0));
      row.put("packageName", getContext().getPackageName());
      row.put("acknowledged", raw.optBoolean("acknowledged", true));
      String accountId = raw.optString("obfuscatedAccountId");
      String profileId = raw.optString("obfuscatedProfileId");
      androidx.emoji2.text.s_2 identifiers = null;
      // optString never returns null, so this branch always runs and every row gets an accountId
      // entry.
      if ((accountId == null && profileId == null ? null : new androidx.emoji2.text.s_2(accountId, 3)) != null) {
        String currentAccountId = raw.optString("obfuscatedAccountId");
        String currentProfileId = raw.optString("obfuscatedProfileId");
        if (currentAccountId != null || currentProfileId != null) {
          identifiers = new androidx.emoji2.text.s_2(currentAccountId, 3);
        }
        row.put("accountId", identifiers.l);
      }
      out.put(row);
    }
    JSObject json = new JSObject();
    json.put("purchases", out);
    json.put("pending", pending);
    json.put("configured", true);
    return json;
  }

  /**
   * Runs on the UI thread. A ready client runs the action at once. Otherwise a connection starts
   * with a 20 s timeout.
   */
  private void connected(PluginCall call, Runnable action) {
    getActivity().runOnUiThread(() -> {
      if (!configured()) {
        call.reject("Google Play purchases are unavailable in this app version.", null, null, null);
        return;
      }
      if (((c_2) client).z || ((c_2) client).B()) {
        action.run();
        return;
      }
      // The flag and the timeout are handed to the connection callback. The timeout rejects only
      // while the flag is still false, so the call is not rejected twice.
      final boolean[] sent = new boolean[] { false };
      final Runnable timeout = () -> {
        if (!sent[0]) {
          sent[0] = true;
          call.reject("Google Play is taking too long. Try again with internet.", null, null, null);
        }
      };
      handler.postDelayed(timeout, 20000L);
      client.d(new com.getcapacitor.f(this, sent, timeout, action, call));
    });
  }

  private boolean configured() {
    return true;
  }
}
