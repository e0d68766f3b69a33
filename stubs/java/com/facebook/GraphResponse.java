// Part of the Facebook sign-in stand-in (library not served): the answer to a Graph request.
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }

    /** The stand-in answers every request it is given, so there is no error. */
    public FacebookRequestError getError() {
        return null;
    }
}
