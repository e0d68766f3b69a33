// Stand-in for the Appsee SDK's ViewDepthComparator: orders views by their depth in the view tree.
package com.appsee;

import android.view.View;
import android.view.ViewParent;

import java.util.Comparator;

class ViewDepthComparator implements Comparator<View> {
    @Override
    public int compare(View a, View b) {
        return depth(a) - depth(b);
    }

    private static int depth(View view) {
        int depth = 0;
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) depth++;
        return depth;
    }
}
