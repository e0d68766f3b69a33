// Stand-in for the Appsee SDK's ViewFilter: a test on a view, used when searching view trees.
package com.appsee;

import android.view.View;

interface ViewFilter {
    boolean accept(View view);
}
