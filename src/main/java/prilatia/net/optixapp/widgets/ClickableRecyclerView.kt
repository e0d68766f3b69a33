/*
 * A RecyclerView that, while overrideTouchEvents is true, takes every touch away from its items
 * and turns a single tap anywhere on the list into a click on the list itself. In that mode the
 * default scrolling and item touch handling are skipped. Setting the flag to false hands both
 * interception and touch handling back to RecyclerView.
 */
package prilatia.net.optixapp.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent

class ClickableRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Returning true from onDown makes onTouchEvent return true for the down event, so the view
     * receives the rest of the gesture and onSingleTapUp can call performClick.
     */
    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }

        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            performClick()
            return true
        }
    })

    var overrideTouchEvents = true

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        return overrideTouchEvents || super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // With overriding off, RecyclerView's own scrolling and touch handling take over.
        if (!overrideTouchEvents) return super.onTouchEvent(e)

        return tapDetector.onTouchEvent(e)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

}
