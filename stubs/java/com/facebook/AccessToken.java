// Part of the Facebook sign-in stand-in (library not served): the token a login gives, for the member it signed in.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    /** The signed-in member's Graph profile. */
    final JSONObject member;

    public AccessToken(JSONObject member) {
        this.member = member;
    }
}
