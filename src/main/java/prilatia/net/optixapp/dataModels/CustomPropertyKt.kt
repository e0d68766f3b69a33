/*
 * These helpers work on custom-property data. One finds which Property an open dialog stands for.
 * The other checks text input against a list of Rule entries.
 */
@file:JvmName("CustomPropertyKt")

package prilatia.net.optixapp.dataModels

import android.app.DialogFragment
import android.content.Context
import prilatia.net.optixapp.R
import prilatia.net.optixapp.fragments.Dialogs.RadioListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.SelectionListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment

/**
 * The scan returns the first property, in list and group order, whose id equals fragmentId and
 * whose label equals the dialog's title, or null if none match.
 */
fun List<CustomProperty>.getSelectedCustomProperty(dialog: DialogFragment, fragmentId: Int): Property?
{
    for (customProp in this)
    {
        for (property in customProp.properties)
        {
            // A dialog of any other type gives "", so it can only match a property whose label is
            // empty.
            val titleValue = when(dialog)
            {
                is SelectionListDialogFragment -> dialog.title
                is RadioListDialogFragment -> dialog.title
                is TextInputDialogFragment -> dialog.title
                else -> ""
            }
            if ((property.propertyId == fragmentId) && (property.label == titleValue))
                return property
        }
    }
    return null
}

/**
 * The result is "ok" or an error message, so callers must compare the result against "ok". The
 * first "maxlength" rule that the text exceeds stops the scan. For example, a value of "10" with
 * 12 characters of text returns the error.
 */
fun List<Rule>.checkTextLength(context: Context?, text: String): String
{
    var result = "ok"
    // This fallback text is returned when context is null.
    var errorMsg = "Unknown error."
    for (item in this)
    {
        if (item.key == "maxlength")
        {
            try
            {
                if (text.length > item.value.toInt())
                {
                    if (context != null)
                    {
                        val message = context.getString(R.string.TextInputDialog_text_length_error)
                        if (message != null)
                            errorMsg = message
                    }
                    result = errorMsg
                    break
                }
            }
            catch (ex: NumberFormatException)
            {
                // A value that is not a number counts as passing, and it also ends the scan, so
                // any later rules are not checked.
                result = "ok"
                break
            }
        }
    }

    return result
}
