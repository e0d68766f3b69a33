// Stand-in for the Appsee SDK's NearestViewFilter: accepts a texture view, the surface camera previews are shown on.
package com.appsee;

import android.view.TextureView;
import android.view.View;

class NearestViewFilter implements ViewFilter {
    @Override
    public boolean accept(View view) {
        return view instanceof TextureView;
    }
}
