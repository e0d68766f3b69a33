// Stand-in for the Appsee SDK's TouchListener: receives the touches a detector recognised.
package com.appsee;

import android.view.MotionEvent;

interface TouchListener {
    void dispatchTouch(MotionEvent event);
}
