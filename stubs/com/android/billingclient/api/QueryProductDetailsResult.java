// Stand-in for Play Billing's product-details answer: the priced products and those not fetched.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetails;
    private final List<UnfetchedProduct> unfetched;

    QueryProductDetailsResult(List<ProductDetails> productDetails, List<UnfetchedProduct> unfetched) {
        this.productDetails = productDetails;
        this.unfetched = unfetched;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetails;
    }

    public List<UnfetchedProduct> getUnfetchedProductList() {
        return unfetched;
    }
}
