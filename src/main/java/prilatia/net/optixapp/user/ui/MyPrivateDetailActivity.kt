/*
 * Shows and edits the current user's private profile details as a RecyclerView list, handing
 * loading and saving to a view model that is built in onCreate and attached with this activity as
 * its view. The view model calls back updateUserDetailListView or updatedUserInfo with a
 * ProfileInfo. The list is then rebuilt and userDetail and customProperties are stored. Tapping a
 * row opens a text, radio, multi-select or date dialog, or the skill search screen. Each dialog
 * callback first looks for a matching custom property and otherwise writes a fixed field on
 * userDetail before asking the view model to save. Until the first list update, userDetail is null
 * and customProperties is empty.
 */
package prilatia.net.optixapp.user.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.MenuItem
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast

import java.util.ArrayList
import java.util.Calendar

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.CustomOptionItem
import prilatia.net.optixapp.adapters.FooterItem
import prilatia.net.optixapp.adapters.HeaderItem
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.OptionItem
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.getSelectedCustomProperty
import prilatia.net.optixapp.fragments.Dialogs.CustomDatePickerDialog
import prilatia.net.optixapp.fragments.Dialogs.RadioListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.SelectionListDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment
import prilatia.net.optixapp.fragments.Dialogs.createCustomPropertyTextInputDialog
import prilatia.net.optixapp.fragments.Dialogs.createRadioListDialog
import prilatia.net.optixapp.fragments.Dialogs.createSelectionListDialog
import prilatia.net.optixapp.fragments.Dialogs.createTextInputDialog
import prilatia.net.optixapp.teams.ui.FlexSearchActivity
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Implements the dialog callback interfaces so that dialogs created through fragmentManager, and
 * the date picker, report their results here; the MyPrivateDetailLifeCycle.View side lets the view
 * model push list updates, loading state and errors.
 */
class MyPrivateDetailActivity : GenericActivity(), TextInputDialogFragment.TextInputDialogInterface,
    RadioListDialogFragment.RadioListDialogInterface,
    SelectionListDialogFragment.SelectionListDialogInterface, DatePickerDialog.OnDateSetListener,
    ProfileOptionsAdapter.ProfileOptionEvents, MyPrivateDetailLifeCycle.View{

    private lateinit var listView: RecyclerView
    /**
     * Set only by updateUserDetailListView; while it is null, fixed-field text edits, single
     * selections and skill results are skipped.
     */
    private var userDetail: UserDetail? = null
    private lateinit var adapter: ProfileOptionsAdapter
    /**
     * Holds the layout manager's scroll state only between saving and restoring inside
     * updateUserDetailListView.
     */
    private var recyclerViewState: Parcelable? = null
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var venueRepository: VenueRepository
    private lateinit var viewModel: MyPrivateDetailLifeCycle.ViewModel
    /**
     * Replaced on every list update; the dialog callbacks and onDateSet search it to map a result
     * back to the property it belongs to.
     */
    private var customProperties: List<CustomProperty> = emptyList()
    /**
     * Kept after showing so onDateSet can read its label and dialogId; each tap on a date row
     * replaces it.
     */
    var datePickerDialog: CustomDatePickerDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_private_detail)
        // Injection must run before the view model is built, because the view model takes the
        // injected repositories.
        PrilatiaApplication.appComponent(this).inject(this)
        viewModel = MyPrivateDetailViewModel(PrilatiaApplication.instance(this), userRepository, venueRepository)
        // The view is attached before getProfileInfo is called so that the results have a target.
        viewModel.onViewAttached(this)
        setupDefaultToolbar(R.string.drawer_item_your_private_detail)
        listView = findViewById(R.id.profileOptionsListView)
        // A layout manager must be set before updateUserDetailListView saves and restores its
        // state.
        listView.layoutManager = LinearLayoutManager(this)
        viewModel.getProfileInfo()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only calls super and adds nothing, so after recreation the data is loaded again from
        // onCreate.
        super.onSaveInstanceState(outState)
    }


    override fun onDestroy() {
        // Pairs with onViewAttached in onCreate and runs before super.onDestroy.
        viewModel.onViewDetached()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only OK results from the flex search screen are handled; every other result goes
        // straight to super.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode){
                FlexSearchActivity.FLEX_SEARCH_RESULT -> {
                    val b = data?.extras
                    val skills = b?.getStringArrayList("saved_chips")
                    if (skills != null ){
                        userDetail?.let {
                            var s = ""
                            // Joins the chips with commas and no spaces, so ["Java", "Kotlin"]
                            // gives "Java,Kotlin" and an empty list gives "".
                            skills.withIndex().forEach { (index, c) ->
                                s = if (index == 0) s + c else "$s,$c"
                            }
                            // An empty skill string is rejected only when the skills field is
                            // required; the early return also skips super.onActivityResult.
                            if(ProfileOptions.isFieldRequired(this, "profile.skills") && s.isEmpty()){
                                Toast.makeText(this, "Skills are required and cannot be empty", Toast.LENGTH_LONG).show()
                                return
                            }
                            it.skills = s
                            viewModel.updateExtendedUserProfile(it)
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun dismissDialog(dialog: DialogFragment?) {
        dialog?.dismiss()
    }
    /**
     * A custom property match takes priority; otherwise dialogType selects which fixed user field
     * the text belongs to.
     */
    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String) {
        this.customProperties.getSelectedCustomProperty(dialog, dialogType)?.let {
            // we have a selected Custom Property
            viewModel.setCustomProperties(dialog, it, text)
        }?: run {
            // if there is no selected Custom property we proceed to check if it is a fixed property
            when(dialogType){
                MyProfileActivity.DETAIL_USER_FULLNAME ->{
                    // The first part becomes the name and the rest become the surname: ["Ana",
                    // "de", "Souza"] gives name "Ana" and surname "de Souza", because a space is
                    // added only before the third and later parts. If the split is null, nothing
                    // is saved.
                    val split = User.splitFullName(text)
                    split?.let {
                        var name = ""
                        var surname = ""
                        split.withIndex().forEach { f ->
                            when(f.index){
                                0 -> {
                                    name = f.value
                                }
                                else -> {
                                    if(f.index >= 2){
                                        surname = "$surname "
                                    }
                                    surname += f.value
                                }
                            }

                        }
                        userDetail?.name = name
                        userDetail?.surname = surname

                        // This runs even when userDetail is null; in that case city, phone,
                        // company and title are sent as empty strings.
                        viewModel.updateUserInfo(
                            name,
                            surname,
                            userDetail?.city ?: "",
                            userDetail?.phone ?: "",
                            userDetail?.company ?: "",
                            userDetail?.title ?: ""
                        )
                    }
                }
                else -> {
                    // Any other dialogType, including one not listed below, still saves the user,
                    // just without changes.
                    userDetail?.let { user ->
                        when (dialogType) {
                            MyProfileActivity.DETAIL_CITY_DIALOG_FRAGMENT -> user.city = text
                            MyProfileActivity.DETAIL_COMPANY_DIALOG_FRAGMENT -> user.company = text
                            MyProfileActivity.DETAIL_POSITION_DIALOG_FRAGMENT -> user.title = text
                            MyProfileActivity.DETAIL_DESCRIPTION -> user.bio = text
                            MyProfileActivity.DETAIL_FACEBOOK -> user.facebook = text
                            MyProfileActivity.DETAIL_LINKEDIN -> user.linkedin = text
                            MyProfileActivity.DETAIL_TWITTER -> user.twitter = text
                            MyProfileActivity.DETAIL_GOOGLE_PLUS -> user.google = text
                            MyProfileActivity.PHONE_DIALOG_FRAGMENT -> user.phone = text
                        }
                        viewModel.updateExtendedUserProfile(user)
                    }
                }
            }
        }
    }

    override fun onReturnSingleSelection(dialog: RadioListDialogFragment, selectedString: String, index: Int, fragmentId: Int) {
        this.customProperties.getSelectedCustomProperty(dialog, fragmentId)?.let {
            // we have a selected Custom Property
            viewModel.setCustomProperties(dialog, it, selectedString)
        }?: run {
            // if there is no selected Custom property we proceed to check if it is a fixed property
            userDetail?.let { user ->
                user.typeId = index.toString()
                viewModel.updateExtendedUserProfile(user)
            }
        }
    }

    override fun onReturnSelection(dialog: SelectionListDialogFragment, selectedString: ArrayList<String>, selectedIndexes: ArrayList<Int>, fragmentId: Int) {
        // An empty selection is sent as [""] instead of an empty list.
        if(selectedString.isEmpty()){
            selectedString.add("")
        }

        // There is no fixed-field fallback here, so a selection that matches no custom property is
        // ignored.
        this.customProperties.getSelectedCustomProperty(dialog, fragmentId)?.let {
            // we have a selected Custom Property
            viewModel.setCustomProperties(dialog, it, selectedString)
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The toolbar's up arrow behaves the same as the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Every property in every group whose label and id both match the last shown date dialog
        // receives the date; no dialog is passed to setCustomProperties.
        this.customProperties.forEach {
            it.properties.forEach { property ->
                if (datePickerDialog?.label == property.label) {
                    if (datePickerDialog?.dialogId == property.propertyId) {
                        // The month from the picker is zero-based, so month 0 and day 5 are
                        // written as "01" and "05", giving year-MM-dd.
                        val date = "$year-${"%02d".format(month+1)}-${"%02d".format(dayOfMonth)}"
                        viewModel.setCustomProperties(null, property, date)

                    }
                }
            }
        }
    }

    override fun updateUserDetailListView(profileInfo: MyPrivateDetailViewModel.ProfileInfo) {
        userDetail = profileInfo.userDetail
        this.customProperties = profileInfo.customProperties
        val optionItems = ArrayList<Any>()
        optionItems.add(HeaderItem(getString(R.string.PrivateDetail_account_title)))
        // A missing email shows a placeholder text; the row is built with -1 and false, the same
        // arguments as the row that shows an actual email.
        val optionItem = if (AppUtil.isNull(userDetail?.email)) {
            OptionItem(
                getString(R.string.PrivateDetail_email),
                getString(R.string.PrivateDetail_no_email), -1, false
            )
        } else {
            OptionItem(getString(R.string.PrivateDetail_email), userDetail?.email, -1, false)
        }
        optionItems.add(optionItem)
        // Adds the fixed user property rows, including the ones that onOptionItemClicked matches
        // by title.
        optionItems.addAll(ProfileOptions.addUserPropertyItems(this, profileInfo.userDetail, false, false, false))
        // Each custom property group gets a header only before its first visible property, so a
        // group with no visible property adds no rows.
        profileInfo.customProperties.forEach { customProperty ->
            var found = false
            customProperty.properties.forEach { property ->

                if(property.showMemberProperty(false)) {
                    if(!found){
                        found = true
                        // only if we find at least one so we don't add headers for nothing
                        val headerItem = customProperty.createHeaderItem()
                        optionItems.add(headerItem)
                    }
                    val coi = property.createCustomOptionItem()
                    optionItems.add(coi)
                }
            }
        }
        optionItems.add(FooterItem(getString(R.string.profileUser_field_required)))
        adapter = ProfileOptionsAdapter(this, optionItems)
        // The old scroll state is saved before the new adapter replaces the old one and restored
        // right after, so a refresh after an edit keeps the list's scroll position.
        recyclerViewState = listView.layoutManager?.onSaveInstanceState()
        listView.adapter = adapter
        listView.layoutManager?.onRestoreInstanceState(recyclerViewState)
    }

    override fun updatedUserInfo(profileInfo: MyPrivateDetailViewModel.ProfileInfo) {
        val cellTitle: TextView = findViewById(R.id.titleTextView)
        // The title comes from the view model's user and not from profileInfo; the list is then
        // rebuilt as usual.
        cellTitle.text = viewModel.user.fullName

        updateUserDetailListView(profileInfo)
    }

    override fun onOptionItemClicked(position: Int) {
        // Custom property rows, fixed rows and the skills row each open a different editor; any
        // other row type, such as a header or footer, does nothing.
        val option = adapter.getItemAt(position)
        if (option is CustomOptionItem){
            val property = option.property
            val type = property.type
            val id = property.propertyId
            // With no stored value the placeholder is used, and isPlaceholder tells the text
            // dialog not to treat it as real input; a stored value equal to the placeholder also
            // counts as one.
            val selectedValue = property.values.firstOrNull()?.value ?: property.placeholder
            val isPlaceholder = selectedValue == property.placeholder
            // The property type string chooses the editor: "select" opens a radio list, "multiple"
            // a checklist, "date" a date picker, and any other type a text input. Optional fields
            // are passed as the negation of isRequired.
            when (type){
                "select" -> fragmentManager.createRadioListDialog(property.label, property.description, property.getOptionList(), property.getSelectedValueIndex().toString(), id)
                "multiple" -> fragmentManager.createSelectionListDialog(property.label, property.description, property.getOptionList(), property.getSelectedValueIndexes(), id, !property.isRequired())
                "date" -> {
                    // The picker starts on the property's current date; the label and propertyId
                    // given to it are what onDateSet later matches on.
                    val currentDate = property.getSelectedDate(this)
                    datePickerDialog = CustomDatePickerDialog(
                        this,
                        this,
                        R.style.DatePickerDialogTheme,
                        currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DAY_OF_MONTH),
                        property.label,
                        property.propertyId
                    )
                    datePickerDialog?.show()
                }
                else -> fragmentManager.createCustomPropertyTextInputDialog(
                    property.label,
                    property.description,
                    selectedValue,
                    id, !property.isRequired(),
                    isPlaceholder,
                    property.getTextInputType(),
                    property.getSingleLineMode(),
                    property.rules
                )
            }
        } else if(option is OptionItem){
            val cellTitle = option.title
            var cellDesc = option.subtitle
            // Fixed rows are recognised by comparing their title with string resources, so a title
            // that matches none of them opens nothing.
            when(cellTitle){
                getString(R.string.profileOptionCity) -> { // City
                    // City, company and position pass the subtitle unchanged, while the rows below
                    // first replace their "no value" placeholder with "" so the dialog starts
                    // empty.
                    fragmentManager.createTextInputDialog(
                        "Change your City",
                        "Please enter a new City name",
                        option.subtitle,
                        MyProfileActivity.DETAIL_CITY_DIALOG_FRAGMENT,
                        !option.isRequired
                    )
                }
                getString(R.string.profileOptionCompany) -> { // Company
                    fragmentManager.createTextInputDialog(
                        "Change your Company",
                        "Please enter a new Company name",
                        option.subtitle,
                        MyProfileActivity.DETAIL_COMPANY_DIALOG_FRAGMENT,
                        !option.isRequired
                    )
                }
                getString(R.string.profileOptionPosition) -> { // Position
                    fragmentManager.createTextInputDialog(
                        "Change your Position",
                        "Please enter a new Position name",
                        option.subtitle,
                        MyProfileActivity.DETAIL_POSITION_DIALOG_FRAGMENT,
                        !option.isRequired
                    )
                }
                getString(R.string.profileOptionDescription) -> { // Description
                    if(cellDesc == getString(R.string.profileOptionNoDescription))
                        cellDesc = ""
                    fragmentManager.createTextInputDialog(
                        "Change your Description",
                        "Please enter a new Description",
                        cellDesc,
                        MyProfileActivity.DETAIL_DESCRIPTION,
                        !option.isRequired
                    )
                }
                getString(R.string.profileOptionConnectLinkedIn) -> { // Linkedin
                    if(cellDesc == getString(R.string.profileOptionNoConnectLinkedIn))
                        cellDesc = ""
                    fragmentManager.createTextInputDialog(
                        "Connect Linkedin Account",
                        "Please paste your Linkedin account link here",
                        cellDesc,
                        MyProfileActivity.DETAIL_LINKEDIN,
                        !option.isRequired
                    )
                }
                getString(R.string.profileOptionConnectTwitter) -> { // Twitter
                    if(cellDesc == getString(R.string.profileOptionNoConnectTwitter))
                        cellDesc = ""
                    fragmentManager.createTextInputDialog(
                        "Connect Twitter Account",
                        "Please paste your Twitter handle here",
                        cellDesc,
                        MyProfileActivity.DETAIL_TWITTER,
                        !option.isRequired
                    )
                }
                getString(R.string.profileOptionPhone) -> { // Phone
                    if(cellDesc == getString(R.string.profileOptionNoPhone))
                        cellDesc = ""
                    // Only the phone dialog passes an explicit input type, the phone keyboard,
                    // together with false.
                    fragmentManager.createTextInputDialog(
                        "Change your Phone number",
                        "Please enter a new Phone number",
                        cellDesc,
                        MyProfileActivity.PHONE_DIALOG_FRAGMENT,
                        !option.isRequired,
                        false,
                        InputType.TYPE_CLASS_PHONE
                    )
                }
            }
        } else if(option is MultiOptionItem){
            // Opens the skill search with the current chips; the edited list comes back in
            // onActivityResult under FLEX_SEARCH_RESULT.
            OptixNavUtils.Misc.openFlexSearch(
                this,
                option.subOptionsArray,
                FlexSearchActivity.FLEX_SEARCH_TYPE_USER_SKILL
            )
        }
    }

    override fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem?) {
    }

    override fun finishWithError(error: String) {
        // The error is shown as a toast and the screen is closed.
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        // Maps the view model's refreshing flag onto the inherited loading screen, passing instant
        // through unchanged.
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            hideLoadingScreen(instant)
        }
    }

    override fun showError(code: Int, message: String, detail: String) {
        // The message and detail are joined as "message. detail"; code is not shown to the user.
        Toast.makeText(this, "$message. $detail", Toast.LENGTH_LONG).show()
    }
}
