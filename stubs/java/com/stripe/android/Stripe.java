// Stand-in for Stripe's client (billing service, library not served): checks the card locally and answers with a token that charges nothing.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    /** How long a token request to Stripe's servers takes; the card screen's loading overlay shows after 500 ms. */
    private static final long ROUND_TRIP_MILLIS = 1000;

    /** Nothing is sent to Stripe, so the key is not checked and AuthenticationException is never thrown. */
    public Stripe(String publishableKey) throws AuthenticationException {
    }

    /**
     * Answers on the main thread after a round trip's time: for a valid card a token whose id
     * carries the card's last four digits and brand (tok_4242_Visa, spaces as _), which the stub
     * server reads back as the venue's backend would ask Stripe for them; an error otherwise.
     */
    public void createToken(final Card card, final TokenCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ROUND_TRIP_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (card.validateCard()) {
                            callback.onSuccess(new Token("tok_" + card.getLast4() + "_" + card.getBrand().replace(' ', '_')));
                        } else {
                            callback.onError(new Exception("Your card's details are not valid."));
                        }
                    }
                });
            }
        }.start();
    }
}
