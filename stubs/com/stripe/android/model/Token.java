/*
 * Stand-in for Stripe's Token (billing): a card token issued by Stripe's service. The service is
 * not reachable here, so no token is ever created and no card is ever paid with.
 */
package com.stripe.android.model;

/**
 * A token standing for a card at Stripe.
 */
public class Token {

    private final String id;

    private Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
