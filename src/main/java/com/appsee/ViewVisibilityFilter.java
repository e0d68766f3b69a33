package com.appsee;

import android.view.View;

final class ViewVisibilityFilter implements ViewFilter2 {
    @Override
    public boolean accept(View v) {
        return ViewUtils.hasNonZeroCount(v);
    }
}
