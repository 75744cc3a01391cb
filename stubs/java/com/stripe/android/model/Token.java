// Stand-in for com.stripe.android.model.Token (stripe-android, whose closure is not served on this
// machine): the token id the card-token service returns.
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
