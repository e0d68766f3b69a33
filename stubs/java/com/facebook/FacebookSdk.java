// Stand-in for Facebook's FacebookSdk (sign-in service, library not served): the login answers at once, so no activity result is Facebook's.
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return false;
    }
}
