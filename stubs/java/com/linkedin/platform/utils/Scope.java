// Part of the LinkedIn sign-in stand-in (library not served): the member permissions a sign-in asks for.
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the permissions passed to build in a read-only list, with no getter for them.
 */
public final class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission W_SHARE = new LIPermission("w_share");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    public static final class LIPermission {
        final String name;

        LIPermission(String name) {
            this.name = name;
        }
    }

    private final List<LIPermission> permissions;

    private Scope(LIPermission... permissions) {
        this.permissions = Collections.unmodifiableList(Arrays.asList(permissions));
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }
}
