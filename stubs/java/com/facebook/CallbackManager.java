// Part of the Facebook sign-in stand-in (library not served): the login answers at once, so no result comes back here.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    private CallbackManager() {
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
