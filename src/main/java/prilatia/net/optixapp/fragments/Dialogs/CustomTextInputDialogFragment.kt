/*
 * A text input dialog that checks the entered text before handing it back. Empty or blank input
 * (unless allowed), a failing length rule, or a phone or email value that fails its pattern sets
 * an error on the input layout instead of returning the text. The rule list travels in the
 * fragment arguments under "rules": newInstance writes it and onCreate reads it back.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils

import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.Rule
import prilatia.net.optixapp.dataModels.checkTextLength
import prilatia.net.optixapp.utilities.AppUtil

class CustomTextInputDialogFragment : TextInputDialogFragment() {

    lateinit var rules: ArrayList<Rule>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments without a "rules" entry yield an empty list, so pressedOkButton can call
        // checkTextLength without a null check.
        rules = arguments
                .getParcelableArrayList("rules") ?: arrayListOf()
    }

    override fun pressedOkButton() {
        val enteredText = editText.text.toString()
        // checkTextLength answers with the string "ok" on success and otherwise with the message
        // shown as the error.
        val rulesStatus = rules.checkTextLength(activity, enteredText)
        if(!allowEmptyField) {
            if(TextUtils.isEmpty(enteredText)) {
                textInputLayout.error = getString(R.string.empty_warning)
                return
            }
            // Trimming every character at or below the space code catches input made only of
            // spaces or control characters, such as "   ", which isEmpty lets through.
            if(enteredText.trim { it <= ' ' } == "") {
                textInputLayout.error = getString(R.string.empty_warning)
                return
            }
        }
        // These checks run in order and only the first failure is shown. Only input that passes
        // them all reaches onReturnText together with the dialog's type.
        if(rulesStatus != "ok") {
            textInputLayout.error = rulesStatus
        } else if(inputType == InputType.TYPE_CLASS_PHONE && !AppUtil.validatePhoneStringPattern(enteredText)) {
            textInputLayout.error = getString(R.string.TextInputDialog_text_phone_validation_error)
        } else if(inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS && !AppUtil.validateEmailStringPattern(enteredText)){
            textInputLayout.error = getString(R.string.TextInputDialog_text_email_validation_error)
        } else {
            dialogInterface?.onReturnText(this, type, enteredText)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(title: String, subtitle: String, placeholder: String, type: Int, inputType: Int = InputType.TYPE_CLASS_TEXT, allowEmptyField: Boolean = false, usingPlaceHolder: Boolean = false, singleLineMode: Boolean = true, rules: List<Rule>? = null): TextInputDialogFragment {
            val f = CustomTextInputDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("subtitle", subtitle)
            args.putString("placeholder", placeholder)
            args.putInt("type", type)
            args.putInt("input", inputType)
            args.putBoolean("allow_empty_field", allowEmptyField)
            args.putBoolean("using_place_holder", usingPlaceHolder)
            args.putBoolean("single_line_mode", singleLineMode)
            // With null rules the key is left out, which onCreate reads as an empty list.
            rules?.let { args.putParcelableArrayList("rules", ArrayList(it)) }
            f.arguments = args
            return f
        }
    }

}
