// Stand-in for the Appsee SDK's GestureType: kinds of touch gestures.
package com.appsee;

enum GestureType {
    TOUCH_DOWN, PRESS, HOLD, DRAG, SCROLL, SWIPE, FLING
}
