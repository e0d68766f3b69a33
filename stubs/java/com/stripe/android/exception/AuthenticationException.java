// Part of the Stripe stand-in (billing service, library not served): a refused key, which the card screen names; the stand-in refuses none.
package com.stripe.android.exception;

public class AuthenticationException extends Exception {
}
