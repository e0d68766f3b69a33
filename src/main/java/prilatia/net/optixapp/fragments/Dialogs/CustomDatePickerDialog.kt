/*
 * Wraps the platform date picker so a caller can attach a label and a numeric id. When the label
 * is not empty, it shows that label as a styled title bar in place of the default title.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.app.DatePickerDialog
import android.content.Context
import android.support.annotation.StyleRes
import android.support.v4.content.ContextCompat
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil

class CustomDatePickerDialog(context: Context,  listener: DatePickerDialog.OnDateSetListener, @StyleRes themeResId: Int, year: Int, month: Int, dayOfMonth: Int, label: String, dialogId: Int = -1)
    : DatePickerDialog(context, themeResId, listener, year, month, dayOfMonth) {

    var label: String = label
        internal set

    var dialogId: Int = dialogId
        internal set

    /**
     * An empty label skips this block, so the dialog keeps the title DatePickerDialog sets itself.
     * The padding is 24dp on the left and top, 0 on the right and 12dp on the bottom.
     */
    init {
        if(label.isNotEmpty()) {
            val dialogTitleView = TextView(context)
            dialogTitleView.text = label
            dialogTitleView.textSize = 16f
            dialogTitleView.setPadding(AppUtil.dpToPixel(24f), AppUtil.dpToPixel(24f), 0,
                    AppUtil.dpToPixel(12f))
            dialogTitleView.setTextColor(ContextCompat.getColor(context, R.color.white))
            dialogTitleView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setCustomTitle(dialogTitleView)
        }
    }
}
