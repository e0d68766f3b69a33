/*
 * Callback interface that receives the views a ViewTracker has found.
 */
package com.appsee;

import android.view.View;

import java.util.List;

interface ViewListener {
    void onViewsFound(ViewTracker tracker, List<View> views);
}
