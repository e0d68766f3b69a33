/*
 * Filter that accepts a view when ViewUtils.hasNonZeroCount returns true for it.
 */
package com.appsee;

import android.view.View;

final class ViewVisibilityFilter implements ViewFilter {
    @Override
    public boolean accept(View v) {
        return ViewUtils.hasNonZeroCount(v);
    }
}
