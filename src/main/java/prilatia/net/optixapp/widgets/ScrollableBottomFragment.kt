package prilatia.net.optixapp.widgets

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.CoordinatorLayout
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import prilatia.net.optixapp.R

/**
 * Fragment that implements bottom sheet behavior
 */

open class ScrollableBottomFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_scrollable_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // To apply the custom rounded corner background from our template
        val window = dialog.window
        val layout = window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        layout?.setBackgroundResource(R.drawable.rounded_dialog)

        // To make the background layout behind the bottom sheet dismissible
        isCancelable = false
        val touchOutsideView = dialog.window!!.decorView.findViewById<View>(R.id.touch_outside)
        touchOutsideView?.setOnClickListener { dialog.dismiss() }

        // Set the height of the bottom sheet
        dialog.setOnShowListener {

            val parent = layout!!.getParent() as CoordinatorLayout

            val behavior = BottomSheetBehavior.from<View>(layout)
            behavior.peekHeight = layout.height
            parent.parent.requestLayout()
        }
    }

    /**
     * Method that allows Android Back button to finish the fragment
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        // Consumes only the back key, which dismisses the dialog; other key events pass through.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
                true
            } else {
                false
            }
        }
    }

    fun expandBottomSheet() {
        val dialog = dialog
        val window = dialog.window
        val frameLayout = window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // Only valid after the dialog has been created, since it reads the sheet from the dialog's
        // window.
        val bottomSheetBehavior = BottomSheetBehavior.from(frameLayout)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

}
