// Part of the Stripe stand-in (billing service, library not served): told how a token request ended.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onSuccess(Token token);

    void onError(Exception error);
}
