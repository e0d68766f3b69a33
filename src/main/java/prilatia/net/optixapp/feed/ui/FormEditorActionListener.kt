/*
 * Makes the keyboard's Done action click the given button. Any other action id is ignored.
 */
package prilatia.net.optixapp.feed.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView

class FormEditorActionListener(private val button: ImageButton) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            button.performClick()
        }
        // Always false, because handled is never changed, so the editor action is reported as not
        // consumed.
        return handled
    }
}
