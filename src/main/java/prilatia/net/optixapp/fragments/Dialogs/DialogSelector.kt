/*
 * FragmentManager extensions that open each kind of input dialog under the shared tag "dialog".
 * Every function starts one transaction and removes any fragment already holding that tag. It then
 * adds the transaction to the back stack and lets the new dialog's show commit it, so a dialog
 * opened here replaces the one found by that tag.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.app.FragmentManager
import android.text.InputType

import prilatia.net.optixapp.dataModels.Rule

/**
 * Builds the validating CustomTextInputDialogFragment. optionSubtitle becomes the placeholder and
 * fragmentId becomes the dialog's type. Empty input is refused unless allowedEmptyField is set.
 */
fun FragmentManager.createCustomPropertyTextInputDialog(title: String, subtitle: String, optionSubtitle: String,
                                        fragmentId: Int, allowedEmptyField: Boolean = false, usingPlaceHolder: Boolean = false,
                                        inputType: Int = InputType.TYPE_CLASS_TEXT, singleLineMode: Boolean, rules: List<Rule>?){
    val ft = beginTransaction()
    val textInputFragment = findFragmentByTag("dialog")
    if (textInputFragment != null) {
        ft.remove(textInputFragment)
    }
    ft.addToBackStack(null)
    val newFragment = CustomTextInputDialogFragment.newInstance(title, subtitle, optionSubtitle, fragmentId,
            inputType, allowedEmptyField, usingPlaceHolder, singleLineMode, rules)
    newFragment.show(ft, "dialog")
}



/**
 * Unlike the custom variant, empty input is allowed by default and no rules are passed.
 */
fun FragmentManager.createTextInputDialog(title: String, subtitle: String, optionSubtitle: String, fragmentId: Int,
                          allowedEmptyField: Boolean = true, usingPlaceHolder: Boolean = false, inputType: Int = InputType.TYPE_CLASS_TEXT) {
    val ft = beginTransaction()
    val textInputFragment = findFragmentByTag("dialog")
    if (textInputFragment != null) {
        ft.remove(textInputFragment)
    }
    ft.addToBackStack(null)
    val newFragment = TextInputDialogFragment.newInstance(title, subtitle, optionSubtitle, fragmentId,
            inputType, allowedEmptyField, usingPlaceHolder)
    newFragment.show(ft, "dialog")
}

fun FragmentManager.createRadioListDialog(title: String, subtitle: String, values: ArrayList<String>?, index: String?, fragmentId: Int) {
    val ft = beginTransaction()
    val radioListFragment = findFragmentByTag("dialog")
    if (radioListFragment != null) {
        ft.remove(radioListFragment)
    }
    ft.addToBackStack(null)
    // index arrives as text. A null, "null", "" or any non-numeric value such as "abc" falls back
    // to 0, while "3" becomes 3.
    var indexInt = 0
    if(index != null && index != "null" && index != "") {
        try {
            indexInt = Integer.parseInt(index)
        } catch (e: NumberFormatException) {}
    }
    val newFragment = RadioListDialogFragment.newInstance(title, subtitle, values, indexInt, fragmentId)
    newFragment.show(ft, "dialog")
}

/**
 * Follows the same replace-and-show steps as the others. allowedEmptyField defaults to false here
 * and is passed straight to SelectionListDialogFragment.
 */
fun FragmentManager.createSelectionListDialog(title: String, subtitle: String, values: ArrayList<String>?,
                              indexes: ArrayList<Int>, fragmentId: Int, allowedEmptyField: Boolean = false) {
    val ft = beginTransaction()
    val radioListFragment = findFragmentByTag("dialog")
    if (radioListFragment != null) {
        ft.remove(radioListFragment)
    }
    ft.addToBackStack(null)
    val newFragment = SelectionListDialogFragment.newInstance(title, subtitle, values, indexes, fragmentId, allowedEmptyField)
    newFragment.show(ft, "dialog")
}
