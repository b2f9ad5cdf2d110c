// Stand-in for the Play Billing client: connects at once, prices one-time products from billing-catalog.properties, checkouts end unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

public class BillingClient {
    /** The plugin reads status 3 as a product the store cannot find. */
    private static final int PRODUCT_NOT_FOUND = 3;
    /** How a checkout of (product, account id) ends: null is unpaid. Only a test in this package sets it. */
    static BiFunction<ProductDetails, String, Purchase> payment = (product, accountId) -> null;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean ready;

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This always reports OK on the next main-looper turn. The real client has to reach the Play
     * service and can fail; this stub never calls onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        Properties catalog = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalog.properties")) {
            catalog.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<ProductDetails> details = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            // Prices come from the billing-catalog.properties resource, not the store. A type
            // other than inapp, or an id missing from the file, is reported unfetched with status
            // 3.
            String price = ProductType.INAPP.equals(product.productType) ? catalog.getProperty(product.productId) : null;
            if (price == null) {
                unfetched.add(new UnfetchedProduct(PRODUCT_NOT_FOUND));
            } else {
                details.add(new ProductDetails(product.productId, new ProductDetails.OneTimePurchaseOfferDetails(price, "onetime:" + product.productId)));
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(details, unfetched)));
    }

    /** Opens checkout for the first product at its one-time offer; it ends through the purchases-updated listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParams.get(0);
        if (!item.productDetails.getOneTimePurchaseOfferDetails().getOfferToken().equals(item.offerToken)) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        // No checkout screen opens here: the static payment function decides at once, and any
        // product after the first is ignored.
        Purchase bought = payment.apply(item.productDetails, params.obfuscatedAccountId);
        if (bought != null) purchases.add(bought);
        main.post(() -> listener.onPurchasesUpdated(
            new BillingResult(bought == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK),
            bought == null ? null : Collections.singletonList(bought)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // Owned purchases are only those this client instance recorded, so they do not outlive it.
        List<Purchase> owned = ProductType.INAPP.equals(params.productType) ? new ArrayList<>(purchases) : new ArrayList<>();
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are kept like any other purchase here: nothing to set. */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /** The stand-in's service never drops the connection: nothing to set. */
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
