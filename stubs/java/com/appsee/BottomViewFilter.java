// Stand-in for the Appsee SDK's BottomViewFilter: accepts a view drawn in a secure window (FLAG_SECURE), which recording leaves out.
package com.appsee;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

class BottomViewFilter implements ViewFilter {
    @Override
    public boolean accept(View view) {
        ViewGroup.LayoutParams params = view.getRootView().getLayoutParams();
        return params instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }
}
