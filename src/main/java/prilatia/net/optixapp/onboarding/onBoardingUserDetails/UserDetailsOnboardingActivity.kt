/*
 * Shows an onboarding screen that lists the user's profile fields and grouped custom properties,
 * lets each be edited through a dialog or a skills search, and returns the edited data to the
 * caller as an activity result. onCreate injects the repositories, builds the view model from the
 * launch intent and attaches this activity as its view. Every redraw rebuilds the whole
 * RecyclerView adapter from the view model's userDetails and customProperties. Dialog callbacks
 * send edits to the view model through saveCustomProperties or updateExtendedUserProfile. The Next
 * button (once complete), toolbar home and close all go through onBackPressed, which writes the
 * result before finishing.
 */
package prilatia.net.optixapp.onboarding.onBoardingUserDetails

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.MenuItem
import android.widget.Button
import android.widget.DatePicker
import android.widget.Toast

import java.util.ArrayList
import java.util.Calendar

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.CustomOptionItem
import prilatia.net.optixapp.adapters.FooterItem
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.OptionItem
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.fragments.Dialogs.CustomDatePickerDialog
import prilatia.net.optixapp.fragments.Dialogs.RadioListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.SelectionListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.createCustomPropertyTextInputDialog
import prilatia.net.optixapp.fragments.Dialogs.createRadioListDialog
import prilatia.net.optixapp.fragments.Dialogs.createSelectionListDialog
import prilatia.net.optixapp.fragments.Dialogs.createTextInputDialog
import prilatia.net.optixapp.dataModels.getSelectedCustomProperty
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.teams.ui.FlexSearchActivity
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.ui.MyProfileActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Implements each dialog's callback interface so that text, radio, multi-select and date dialogs
 * report their results straight back to this activity.
 */
class UserDetailsOnboardingActivity : GenericActivity(),
    UserDetailsOnboardingLifeCycle.View,
    TextInputDialogFragment.TextInputDialogInterface,
    RadioListDialogFragment.RadioListDialogInterface,
    SelectionListDialogFragment.SelectionListDialogInterface,
    DatePickerDialog.OnDateSetListener,
    ProfileOptionsAdapter.ProfileOptionEvents {

    /**
     * Filled by the inject call in onCreate, which must run before the view model is built because
     * this instance is passed into its constructor.
     */
    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    private lateinit var listView: RecyclerView
    private lateinit var adapter: ProfileOptionsAdapter
    /**
     * Kept as a field so onDateSet can read the label and dialogId of the last opened date dialog;
     * it is replaced each time a date row is tapped.
     */
    var datePickerDialog: CustomDatePickerDialog? = null
    private lateinit var viewModel: UserDetailsOnboardingLifeCycle.ViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_detail_onboarding)
        // Must come before the view model is created, since reading the lateinit repositories
        // earlier would throw.
        PrilatiaApplication.appComponent(this).inject(this)

        val intent = intent
        val application = PrilatiaApplication.instance(this)
        viewModel = UserDetailsOnboardingViewModel(intent, application, userRepository, venueRepository)

        // Attached before the first updateScreen call below, so the view model has its view before
        // the list is drawn.
        viewModel.onViewAttached(this)
        setupDefaultToolbar("User detail")
        listView = findViewById(R.id.profileOptionsListView)
        listView.layoutManager = LinearLayoutManager(this)

        val nextButton = findViewById<Button>(R.id.nextButton)
        nextButton.setOnClickListener {
            // With a required field missing, the list is redrawn with highlighting on and the user
            // stays; otherwise onBackPressed sets the result and leaves.
            if (viewModel.isMissingRequiredField()) {
                Toast.makeText(this, "Please fill out all of the required fields.", Toast.LENGTH_LONG).show()
                updateScreen(true)
            } else {
                onBackPressed()
            }
        }

        // The first draw does not highlight required fields; highlighting only starts after a
        // failed Next.
        updateScreen(false)
    }

    override fun onDestroy() {
        // Detached before super so the view model stops addressing this view as it is destroyed.
        viewModel.onViewDetached()
        super.onDestroy()
    }

    override fun updateScreen(highlightRequiredField: Boolean) {
        updateUserDetailListView(viewModel.customProperties, highlightRequiredField)
    }

    /**
     * Builds the rows in a fixed order: built-in user property items, then each custom property
     * group, then one footer. A group gets a header only if at least one of its properties passes
     * showMemberProperty(true). A group with three properties of which one is visible adds a
     * header plus one row; a group with none visible adds nothing.
     */
    private fun updateUserDetailListView(customProperties: ArrayList<CustomProperty>, highlightRequiredField: Boolean) {
        val optionItemArrayList = ArrayList<Any>()
        val userDetails = viewModel.userDetails
        optionItemArrayList.addAll(ProfileOptions.addUserPropertyItems(this, userDetails, highlightRequiredField, viewModel.getIsPublic(), true))

        for (customProperty in customProperties) {
            // Ensures the header is added once, just before the group's first visible property.
            var addedItem = false
            for (property in customProperty.properties) {
                if (property.showMemberProperty(true)) {
                    if (!addedItem) {
                        addedItem = true
                        optionItemArrayList.add(customProperty.createHeaderItem())
                    }
                    optionItemArrayList.add(property.createCustomOptionItem(highlightRequiredField = highlightRequiredField))
                }
            }
        }

        optionItemArrayList.add(FooterItem(getString(R.string.profileUser_field_required)))

        // A new adapter is made on every redraw, so onOptionItemClicked always looks up positions
        // in the latest list.
        adapter = ProfileOptionsAdapter(this, optionItemArrayList)
        // Saving the layout manager state before swapping adapters and restoring it after keeps
        // the scroll position; otherwise the list would jump to the top on every edit.
        val recyclerViewState = listView.layoutManager.onSaveInstanceState()
        listView.adapter = adapter
        listView.layoutManager.onRestoreInstanceState(recyclerViewState)
    }


    override fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem?) {
        // NO - OP
        // Placeholder method required by the ProfileOptionsAdapter.
    }

    /**
     * Chooses the editor by row type: custom properties by their type string, built-in fields by
     * title, and multi-option rows open the skills search.
     */
    override fun onOptionItemClicked(position: Int) {
        val item = adapter.getItemAt(position)

        if (item is CustomOptionItem) {
            val type = item.property.type
            val propertyId = item.property.propertyId
            // The dialog is prefilled with the first stored value, or with the placeholder when
            // there is none. usingPlaceHolder is true in that case, and also when the stored value
            // equals the placeholder text.
            val value = item.property.values.firstOrNull()
            val placeHolder = value?.value ?: item.property.placeholder
            val usingPlaceHolder = placeHolder == item.property.placeholder
            // propertyId is passed as the dialog id so the callbacks can find the property again
            // with getSelectedCustomProperty. Any type other than select, multiple or date gets a
            // text input dialog.
            when (type) {
                "select" -> fragmentManager.createRadioListDialog(item.property.label, item.property.description, item.property.getOptionList(), item.property.getSelectedValueIndex().toString(), propertyId)
                "multiple" -> fragmentManager.createSelectionListDialog(item.property.label, item.property.description, item.property.getOptionList(), item.property.getSelectedValueIndexes(), propertyId, !item.property.isRequired())
                "date" -> {
                    // The picker opens on the year, month and day of the property's current date,
                    // as getSelectedDate returns it.
                    val date = item.property.getSelectedDate(this)
                    datePickerDialog = CustomDatePickerDialog(this, this, R.style.DatePickerDialogTheme, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), item.property.label, item.property.propertyId)
                    datePickerDialog?.show()
                }
                else -> fragmentManager.createCustomPropertyTextInputDialog(item.property.label, item.property.description, placeHolder, propertyId, !item.property.isRequired(), usingPlaceHolder, item.property.getTextInputType(), item.property.getSingleLineMode(), item.property.rules)
            }
        } else if (item is OptionItem) {
            var subtitle = item.subtitle
            val cellTitle = item.title
            // Built-in rows are matched by comparing their title with string resources; a title
            // that matches none of them opens nothing. Each MyProfileActivity constant comes back
            // as dialogType in onReturnText.
            if (cellTitle == getString(R.string.profileOptionCity)) {
                fragmentManager.createTextInputDialog("Change your City", "Please enter a new City name", subtitle, MyProfileActivity.DETAIL_CITY_DIALOG_FRAGMENT, !item.isRequired)
            } else if (cellTitle == getString(R.string.profileOptionCompany)) {
                fragmentManager.createTextInputDialog("Change your Company", "Please enter a new Company name", subtitle, MyProfileActivity.DETAIL_COMPANY_DIALOG_FRAGMENT, !item.isRequired)
            } else if (cellTitle == getString(R.string.profileOptionPosition)) {
                fragmentManager.createTextInputDialog("Change your Position", "Please enter a new Position name", subtitle, MyProfileActivity.DETAIL_POSITION_DIALOG_FRAGMENT, !item.isRequired)
            } else if (cellTitle == getString(R.string.profileOptionDescription)) {
                // When the subtitle is the "no description" resource text, it is cleared so that
                // text is not handed to the dialog as the current value; the same applies to the
                // LinkedIn, Twitter and phone rows below.
                if (subtitle == getString(R.string.profileOptionNoDescription)) {
                    subtitle = ""
                }
                fragmentManager.createTextInputDialog("Change your Description", "Please enter a new Description", subtitle, MyProfileActivity.DETAIL_DESCRIPTION, !item.isRequired)
            } else if (cellTitle == getString(R.string.profileOptionConnectLinkedIn)) {
                if (subtitle == getString(R.string.profileOptionNoConnectLinkedIn)) {
                    subtitle = ""
                }
                fragmentManager.createTextInputDialog("Connect Linkedin Account", "Please paste your Linkedin account link here", subtitle, MyProfileActivity.DETAIL_LINKEDIN, !item.isRequired)
            } else if (cellTitle == getString(R.string.profileOptionConnectTwitter)) {
                if (subtitle == getString(R.string.profileOptionNoConnectTwitter)) {
                    subtitle = ""
                }
                fragmentManager.createTextInputDialog("Connect Twitter Account", "Please paste your Twitter handle here", subtitle, MyProfileActivity.DETAIL_TWITTER, !item.isRequired)
            } else if (cellTitle == getString(R.string.profileOptionPhone)) {
                if (subtitle == getString(R.string.profileOptionNoPhone)) {
                    subtitle = ""
                }
                fragmentManager.createTextInputDialog("Change your Phone number", "Please enter a new Phone number", subtitle, MyProfileActivity.PHONE_DIALOG_FRAGMENT, !item.isRequired, false, InputType.TYPE_CLASS_PHONE)
            }
        } else if (item is MultiOptionItem) {
            // The current sub-options are passed to the search screen; its selection comes back
            // through onActivityResult under FLEX_SEARCH_RESULT.
            OptixNavUtils.Misc.openFlexSearch(this, item.subOptionsArray, FlexSearchActivity.FLEX_SEARCH_TYPE_USER_SKILL)
        }
    }


    override fun dismissDialog(dialog: DialogFragment?) {
        dialog?.dismiss()
    }

    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String) {
        // Tries to match a custom property first. If none matches, dialogType decides which
        // built-in field gets the text. If userDetails is null, the text is dropped.
        val property = viewModel.customProperties.getSelectedCustomProperty(dialog, dialogType)
        if (property != null) {
            viewModel.saveCustomProperties(dialog, property, text)
        } else {
            val userDetail = viewModel.userDetails
            userDetail?.let {
                when(dialogType) {
                    MyProfileActivity.DETAIL_CITY_DIALOG_FRAGMENT -> userDetail.city = text
                    MyProfileActivity.DETAIL_COMPANY_DIALOG_FRAGMENT -> userDetail.company = text
                    MyProfileActivity.DETAIL_POSITION_DIALOG_FRAGMENT -> userDetail.title = text
                    MyProfileActivity.DETAIL_DESCRIPTION -> userDetail.bio = text
                    MyProfileActivity.DETAIL_FACEBOOK -> userDetail.facebook = text
                    MyProfileActivity.DETAIL_LINKEDIN -> userDetail.linkedin = text
                    MyProfileActivity.DETAIL_TWITTER -> userDetail.twitter = text
                    MyProfileActivity.DETAIL_GOOGLE_PLUS -> userDetail.google = text
                    MyProfileActivity.PHONE_DIALOG_FRAGMENT -> userDetail.phone = text
                }
                // Called after the when even if no branch matched dialogType, so the profile is
                // sent unchanged in that case.
                viewModel.updateExtendedUserProfile(dialog, it)
            }
        }
    }

    /**
     * Only custom properties use radio lists, so a selection whose id matches no property is
     * dropped.
     */
    override fun onReturnSingleSelection(dialog: RadioListDialogFragment, selectedString: String, index: Int, fragmentId: Int) {
        val property = viewModel.customProperties.getSelectedCustomProperty(dialog, fragmentId)
        if (property != null) {
            viewModel.saveCustomProperties(dialog, property, selectedString)
        }
    }

    override fun onReturnSelection(dialog: SelectionListDialogFragment, selectedStrings: ArrayList<String>, selectedIndexes: ArrayList<Int>, fragmentId: Int) {
        // An empty selection is replaced by one empty string, so the property is saved with a
        // single blank value rather than an empty list; this changes the caller's list.
        if (selectedStrings.isEmpty()) {
            selectedStrings.add("")
        }
        val property = viewModel.customProperties.getSelectedCustomProperty(dialog, fragmentId)
        if (property != null) {
            viewModel.saveCustomProperties(dialog, property, selectedStrings)
        }
    }

    /**
     * The date dialog is a plain DatePickerDialog with no DialogFragment, so the property is found
     * by matching both the label and the id of the last opened dialog, and null is passed as the
     * dialog.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        for (customProperty in viewModel.customProperties) {
            for (property in customProperty.properties) {
                if (datePickerDialog?.label == property.label) {
                    if (datePickerDialog?.dialogId == property.propertyId) {
                        // DatePicker months are zero-based, hence month + 1. For example, year Y,
                        // month 0 and day 5 give "Y-01-05".
                        val dateString = String.format("%s-%02d-%02d", year, month + 1, dayOfMonth)
                        viewModel.saveCustomProperties(null, property, dateString)
                    }
                }
            }
        }
    }

    /**
     * Toolbar home is routed through onBackPressed so the result intent is still set.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Every exit from this screen passes here, so the result is written before super finishes the
     * activity.
     */
    override fun onBackPressed() {
        val customProperties = viewModel.customProperties
        val userDetails = viewModel.userDetails
        setReturnResult(customProperties, userDetails, viewModel.getIsPublic())
        super.onBackPressed()
    }

    override fun close() {
        onBackPressed()
    }

    /**
     * The list is copied into an ArrayList because putParcelableArrayListExtra requires one.
     * userDetail is added only when present. If this activity is embedded in a parent, the
     * parent's result is set instead.
     */
    private fun setReturnResult(customProperties: List<CustomProperty>, userDetail: UserDetail?, isPublic: Boolean) {
        val returnIntent = Intent()
        returnIntent.putParcelableArrayListExtra("customProperties", ArrayList(customProperties))
        returnIntent.putExtra("isPublic", isPublic)
        if (userDetail != null) {
            returnIntent.putExtra("userDetail", userDetail)
        }
        if (parent == null) {
            setResult(Activity.RESULT_OK, returnIntent)
        } else {
            parent.setResult(Activity.RESULT_OK, returnIntent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results are handled, and super is called in every case.
        if (resultCode == Activity.RESULT_OK) {
            // Result of the skills search opened from a MultiOptionItem
            if (requestCode == FlexSearchActivity.FLEX_SEARCH_RESULT) {
                val bundle = data?.extras
                val saved_chips = bundle?.getStringArrayList("saved_chips")
                saved_chips?.let {
                    val userDetail = viewModel.userDetails
                    userDetail?.let {
                        // Joins the chips with commas and no spaces: ["a","b","c"] becomes
                        // "a,b,c", and an empty list gives "". The result replaces the stored
                        // skills.
                        var skillString = ""
                        saved_chips.forEachIndexed { index, element ->
                            skillString = if (index == 0) {
                                skillString + element
                            } else {
                                "$skillString,$element"
                            }
                        }
                        userDetail.skills = skillString
                        viewModel.updateExtendedUserProfile(null, userDetail)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * instant is passed through unchanged to the loading screen helpers.
     */
    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing)
            showLoadingScreen(instant)
        else
            hideLoadingScreen(instant)
    }

    /**
     * Shows the message and detail joined by ". ".
     */
    override fun showError(code: Int, message: String, detail: String) {
        Toast.makeText(this, "$message. $detail", Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Builds the launch intent that onCreate hands to the view model. Both extras are added
         * only when onBoardingAssets is non-null, so isPublic is also omitted when it is null.
         * These keys differ from the result keys used in setReturnResult.
         */
        fun getStartingIntent(context: Context, onBoardingAssets: OnBoardingAssets?, isPublic: Boolean): Intent {
            val intent = Intent(context, UserDetailsOnboardingActivity::class.java)
            if (onBoardingAssets != null) {
                intent.putExtra("on_boarding_assets", onBoardingAssets)
                intent.putExtra("is_public", isPublic)
            }
            return intent
        }
    }
}
