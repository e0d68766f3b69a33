// Stand-in for the Appsee SDK's CenterViewFilter: accepts a video view, which drawing the view tree cannot capture.
package com.appsee;

import android.view.View;
import android.widget.VideoView;

class CenterViewFilter implements ViewFilter {
    @Override
    public boolean accept(View view) {
        return view instanceof VideoView;
    }
}
