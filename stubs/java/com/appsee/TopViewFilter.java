// Stand-in for the Appsee SDK's TopViewFilter: accepts a view rendered in a hardware layer.
package com.appsee;

import android.view.View;

class TopViewFilter implements ViewFilter {
    @Override
    public boolean accept(View view) {
        return view.getLayerType() == View.LAYER_TYPE_HARDWARE;
    }
}
