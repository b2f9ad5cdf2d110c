// Stand-in for Play Billing's product that a details query could not fetch, with the reason.
package com.android.billingclient.api;

public final class UnfetchedProduct {
    private final int statusCode;

    UnfetchedProduct(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
