// Stand-in for the Appsee SDK's ViewFilter2: a test on a view, used when searching view trees.
package com.appsee;

import android.view.View;

interface ViewFilter2 {
    boolean accept(View view);
}
