/*
 * Shows a dialog that collects text from the user, checks it, and passes it back to the host
 * activity. newInstance stores its parameters in the arguments bundle, and onCreate copies them
 * into fields, so onCreate must run before onCreateView reads those fields. onCreateView builds
 * the views, fills in either prefilled text or a hint, and wires the buttons, a text watcher and
 * an Enter-key listener. These all share one rule through enableOkButton: OK stays disabled while
 * the field is empty, unless empty input is allowed. pressedOkButton checks the text and, only on
 * success, calls the host through dialogInterface and dismisses the dialog.
 */
package prilatia.net.optixapp.fragments.Dialogs

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView

/**
 * Declared open so that subclasses can override pressedOkButton while reusing the view setup.
 */
open class TextInputDialogFragment : DialogFragment() {

    /**
     * These lateinit fields are assigned in onCreate, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleText: String
    lateinit var subtitleText: String
    lateinit var placeHolder: String
    /**
     * Caller-chosen id that is handed back unchanged in onReturnText; it is -1 when the bundle
     * lacks the key.
     */
    var type: Int = 0
    /**
     * InputType flags that are both applied to the field and used to choose validation in
     * pressedOkButton.
     */
    var inputType: Int = 0
    var allowEmptyField = false
    var usingPlaceHolder = false
    var isSingleLine = true

    lateinit var editText:EditText
    lateinit var textInputLayout:TextInputLayout
    lateinit var okButton: Button
    /**
     * Kept as a field so that onDestroy can remove the same instance if it is still queued.
     */
    lateinit var runnable: Runnable

    interface TextInputDialogInterface {
        fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String)
    }

    /**
     * Set in onAttach and cleared in onDetach; the safe call in pressedOkButton then skips the
     * callback while no host is attached.
     */
    var dialogInterface: TextInputDialogInterface? = null

    val title: String
        get() = titleText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments

        // These keys must match the ones newInstance writes, and the defaults apply only when a
        // key is absent.
        this.placeHolder = args.getString("placeholder", "")
        this.titleText = args.getString("title", "")
        this.subtitleText = args.getString("subtitle", "")
        this.type = args.getInt("type", -1)
        this.inputType = args.getInt("input", -1)
        this.allowEmptyField = args.getBoolean("allow_empty_field", false)
        this.usingPlaceHolder = args.getBoolean("using_place_holder", false)
        this.isSingleLine = args.getBoolean("single_line_mode", true)
    }

    override fun onDetach() {
        dialogInterface = null
        super.onDetach()
    }

    override fun onAttach(activity: Activity) {
        // Both onAttach overloads assign the host because the platform version decides which one
        // is called; the cast throws ClassCastException if the host does not implement
        // TextInputDialogInterface.
        dialogInterface = activity as TextInputDialogInterface
        super.onAttach(activity)
    }

    override fun onAttach(context: Context) {
        dialogInterface = context as TextInputDialogInterface
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_text_input_dialog, container, false)
        val dialog = dialog
        val window = dialog.window
        // The title feature has to be requested before the dialog's content is installed, so it
        // happens here during view creation.
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        val titleTextView = v.findTextView(R.id.dialogTitleTextView)
        val subtitleTextView = v.findTextView(R.id.dialogSubtitleTextView)
        editText = v.findViewById(R.id.dialogEditTextView) as EditText
        textInputLayout = v.findViewById(R.id.textInputLayout) as TextInputLayout
        textInputLayout.isErrorEnabled = true

        // An empty subtitle hides its view, while an empty title leaves the layout's default text
        // in place.
        if (subtitleText.isNotEmpty()) {
            subtitleTextView.text = subtitleText
        } else {
            subtitleTextView.visibility = View.GONE
        }
        if (titleText.isNotEmpty()) {
            titleTextView.text = titleText
        }

        // A non-empty placeholder that matches one of the "no value" labels (for example the
        // profileOptionNoCity string) becomes a hint; any other value is prefilled as editable
        // text so the user can change it.
        if (usingPlaceHolder) {
            editText.hint = this.placeHolder
        } else if (placeHolder.isNotEmpty()) {
            val placeHolderIsHint = checkIfPlaceholder(placeHolder)
            if (!placeHolderIsHint) {
                editText.setText(placeHolder)
            } else {
                editText.hint = placeHolder
            }
        }

        // Posted so that it runs once the field is attached; it moves the cursor to the end of any
        // prefilled text and then asks for the soft keyboard.
        runnable = object : Runnable {
            override fun run() {
                if (editText.text != null) {
                    editText.setSelection(editText.text.length)
                }
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        editText.inputType = inputType
        editText.post(runnable)

        val cancelButton = v.findViewById(R.id.dialogCancelButton) as Button
        cancelButton.setOnClickListener { dismiss() }

        okButton = v.findViewById(R.id.dialogOKButton) as Button
        okButton.setOnClickListener { pressedOkButton() }

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // The OK state is rechecked after every edit, so deleting the last character disables
            // the button again.
            override fun afterTextChanged(s: Editable) {
                enableOkButton(s.length)
            }
        })

        // In single-line mode, a key-down Enter submits only when OK is enabled; returning false
        // leaves the event unconsumed.
        editText.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (isSingleLine && event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                //if the user is able to press the OK button
                if (okButton.isEnabled) {
                    pressedOkButton()
                }
                return@OnKeyListener false
            }
            false
        })

        // This sets the initial state: a prefilled value such as "Berlin" (length 6) enables OK,
        // while a hint alone (length 0) disables it unless allowEmptyField is true.
        enableOkButton(editText.length())
        // Called after inputType is assigned, because setting an input type can change the
        // single-line state, so this call decides the final line mode.
        setSingleLineMode(isSingleLine)

        return v
    }

    /**
     * Counts of zero or less disable the button and dim it to 56% opacity, unless empty input is
     * allowed.
     */
    fun enableOkButton(count: Int) {
        if (count <= 0 && !allowEmptyField) {
            okButton.isEnabled = false
            okButton.alpha = 0.56f
        } else {
            okButton.isEnabled = true
            okButton.alpha = 1.0f
        }
    }

    /**
     * Returns true only when the text equals one of these fixed resource strings, which are
     * treated as labels rather than real values.
     */
    fun checkIfPlaceholder(placeholder: String): Boolean {
        return (placeholder == getString(R.string.profileOptionNoCity) ||
                placeholder == getString(R.string.profileOptionNoCompany) ||
                placeholder == getString(R.string.profileOptionNoPosition) ||
                placeholder == getString(R.string.profileOptionNoDescription) ||
                placeholder == getString(R.string.profileOptionNoConnectFacebook) ||
                placeholder == getString(R.string.profileOptionNoConnectLinkedIn) ||
                placeholder == getString(R.string.profileOptionNoConnectTwitter) ||
                placeholder == getString(R.string.profileOptionNoConnectGoogle) ||
                placeholder == getString(R.string.TeamOverviewDetail_profile_title_change_hint)||
                placeholder == getString(R.string.PrivateDetail_no_phone))
    }

    /**
     * Any failed check shows an error on the layout and keeps the dialog open.
     */
    open fun pressedOkButton() {
        var text = editText.text.toString()

        if (!allowEmptyField) {
            // Whitespace-only input such as "   " trims to empty and is rejected like an empty
            // field.
            if (TextUtils.isEmpty(text) || text.trim { it <= ' ' }.isEmpty()) {
                textInputLayout.error = getString(R.string.empty_warning)
                return
            }
        }

        when {
            // Phone validation runs only when inputType equals the constant exactly; email
            // validation also matches the text class with the email variation and any flag bits.
            // Other values match neither branch and are returned unchecked.
            inputType == InputType.TYPE_CLASS_PHONE && !AppUtil.validatePhoneStringPattern(text) ->
                textInputLayout.error = getString(R.string.TextInputDialog_text_phone_validation_error)
            (inputType == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                    (inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)) ==
                    (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) &&
                    !AppUtil.validateEmailStringPattern(text) ->
                textInputLayout.error = getString(R.string.TextInputDialog_text_email_validation_error)
            else -> {
                // Reached only after every check passes; this is the only path that reports text
                // and closes the dialog.
                dialogInterface?.onReturnText(this, type, text)
                dismiss()
            }
        }
    }

    /**
     * Single-line mode fixes the field at one line, while multi-line mode lets it grow to at most
     * five lines.
     */
    private fun setSingleLineMode( singleLine: Boolean) {
        if (singleLine) {
            editText.setSingleLine(true)
            editText.setLines(1)
        } else {
            editText.setSingleLine(false)
            editText.setMaxLines(5)
        }
    }

    override fun onDestroy() {
        // Removes the posted runnable in case it has not run yet, so it cannot reach activity or
        // editText after destruction.
        editText.removeCallbacks(runnable)

        super.onDestroy()
    }

    companion object {
        /**
         * Null strings are stored as "", which gives the lateinit fields non-null values in
         * onCreate; the default inputType 1 is InputType.TYPE_CLASS_TEXT.
         */
        @JvmStatic
        fun newInstance(
                title: String?,
                subtitle: String?,
                placeholder: String?,
                type: Int,
                inputType: Int = 1,
                allowEmptyField: Boolean = false,
                usingPlaceHolder: Boolean = false,
                isSingleLine: Boolean = true
        ): TextInputDialogFragment {
            val f = TextInputDialogFragment()
            val args = Bundle()
            args.putString("title", title ?: "")
            args.putString("subtitle", subtitle ?: "")
            args.putString("placeholder", placeholder ?: "")
            args.putInt("type", type)
            args.putInt("input", inputType)
            args.putBoolean("allow_empty_field", allowEmptyField)
            args.putBoolean("using_place_holder", usingPlaceHolder)
            args.putBoolean("single_line_mode", isSingleLine)
            f.arguments = args
            return f
        }
    }

}
