/*
 * A card view that, while shouldStealClickEvents is true, takes every touch away from its children
 * so the card itself handles them.
 */
package prilatia.net.optixapp.widgets

import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.MotionEvent

class ClickableCardView : CardView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * While true, children never receive touches; when false, the card intercepts only what
     * CardView itself would.
     */
    var shouldStealClickEvents = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return shouldStealClickEvents || super.onInterceptTouchEvent(ev)
    }

    /**
     * No constructor calls this, so the card becomes clickable and focusable only once a caller
     * invokes it.
     */
    fun init() {
        this.isClickable = true
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

}
