// Part of the Stripe stand-in (billing service, library not served): a card token.
package com.stripe.android.model;

public final class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
