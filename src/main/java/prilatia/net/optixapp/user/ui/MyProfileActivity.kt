/*
 * Shows the profile of the user held by the view model and lets that user edit it: a name and
 * email header, a profile picture, and a list of standard and custom profile fields. Tapping a row
 * opens a text, radio list, multi-select or date dialog, or the skill search screen. The matching
 * callback writes the returned value into the cached userDetail or a custom property and hands it
 * to the view model. The view model is asked for data at the end of onCreate and answers through
 * updateUserDetailListView and updatedUserInfo, which rebuild the list adapter. Photo picking goes
 * through PhotoPickerActivityDelegate, and pressing back returns the user plus change flags to the
 * caller.
 */
package prilatia.net.optixapp.user.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.squareup.picasso.Picasso

import java.io.File
import java.util.Calendar

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate
import prilatia.net.optixapp.adapters.CustomOptionItem
import prilatia.net.optixapp.adapters.FooterItem
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.OptionItem
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.Property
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
import prilatia.net.optixapp.utilities.Dialogs
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.CircleView

/**
 * Acts as the listener for every dialog it opens and as the view of MyProfileLifeCycle, so dialog
 * results and view model updates all come back through the overrides below.
 */
class MyProfileActivity : GenericActivity(),
        TextInputDialogFragment.TextInputDialogInterface,
        RadioListDialogFragment.RadioListDialogInterface,
        SelectionListDialogFragment.SelectionListDialogInterface,
        DatePickerDialog.OnDateSetListener,
        MyProfileLifeCycle.View,
        ProfileOptionsAdapter.ProfileOptionEvents {

    /**
     * The dialog ids are passed to the dialog factories as dialogType or fragmentId and compared
     * again in onReturnText. Custom properties are matched by getSelectedCustomProperty before
     * these ids are checked.
     */
    companion object {
        const val RESULT_CODE_PROFILE = 6
        val EMPTY_DIALOG_FRAGMENT = 0
        var PHONE_DIALOG_FRAGMENT = 1
            private set
        var TEAM_DIALOG_FRAGMENT = 2
            private set
        var POSITION_DIALOG_FRAGMENT = 3
            private set
        var LOCATION_DIALOG_FRAGMENT = 4
            private set
        var DETAIL_CITY_DIALOG_FRAGMENT = 5
            private set
        var DETAIL_COMPANY_DIALOG_FRAGMENT = 6
            private set
        var DETAIL_POSITION_DIALOG_FRAGMENT = 7
            private set
        var DETAIL_DESCRIPTION = 8
            private set
        var DETAIL_FACEBOOK = 9
            private set
        var DETAIL_TWITTER = 10
            private set
        var DETAIL_LINKEDIN = 11
            private set
        var DETAIL_GOOGLE_PLUS = 12
            private set
        var DETAIL_USER_TYPE = 13
            private set
        var DETAIL_USER_FULLNAME = 14
            private set
    }

    /**
     * Created in onCreate from the injected repositories and detached in onDestroy; every edit
     * made on this screen is sent through it.
     */
    private lateinit var viewModel: MyProfileLifeCycle.ViewModel
    private lateinit var listView: RecyclerView
    /**
     * Assigned only in updateUserDetailListView, and replaced by a new instance each time the list
     * is rebuilt; onOptionItemClicked reads rows from the current instance.
     */
    private lateinit var adapter: ProfileOptionsAdapter
    private lateinit var profileCircleImageView: CircleImageView

    private val photoDelegate = PhotoPickerActivityDelegate()

    /**
     * Absolute path of the last photo returned by the delegate. When non-null it adds
     * profileImageChanged to the return intent and lets updatedProfilePic reload the image; it
     * survives recreation under the "photoImageFile" key.
     */
    private var photoImageFile: String? = null
    /**
     * Stays null until the view model delivers profile info. Every edit path uses ?.let on it, so
     * standard field edits made before that are dropped without a message.
     */
    private var userDetail: UserDetail? = null
    /**
     * Copied onto each newly built adapter in updateUserDetailListView.
     */
    private var skillsEditted :Boolean = false
    /**
     * Keeps the last date dialog so onDateSet can find the custom property whose label and
     * propertyId match it.
     */
    var datePickerDialog: CustomDatePickerDialog? = null
    /**
     * Empty until profile info arrives, so getSelectedCustomProperty cannot match any dialog
     * before then.
     */
    private var customProperties: List<CustomProperty> = listOf()

    /**
     * Filled by the appComponent inject call in onCreate, which must run before the view model is
     * built from these repositories.
     */
    @Inject
    lateinit var userRepository: UserRepository
    @Inject
    lateinit var venueRepository: VenueRepository

    /**
     * Rebuilt in onCreate with seven localized user type labels; the first one is the "select
     * type" prompt.
     */
    private var userInfoTypeArrayList: ArrayList<String> = ArrayList()


    /**
     * The order matters. Layout and injection come first, then the view model that needs the
     * repositories, then the views that read viewModel.user. The photo callback is set up next,
     * and getProfileInfo is called last so its results reach views that already exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)
        PrilatiaApplication.appComponent(this).inject(this)

        val application = PrilatiaApplication.instance(this)
        viewModel = MyProfileViewModel(application, userRepository, venueRepository)
        viewModel.onViewAttached(this)
        setupDefaultToolbar(R.string.profileTitle)

        // Restoring the path keeps profileImageChanged correct after the activity is recreated,
        // for example while the camera was open.
        if (savedInstanceState != null) {
            photoImageFile = savedInstanceState.getString("photoImageFile")
        }

        /*  Setting up App Options List View */
        val userNameCell =  this.findViewById<ViewGroup>(R.id.profileUserNameCell)
        val nameCellTitle = userNameCell.findTextView(R.id.titleTextView)
        val nameCellSubtitle = userNameCell.findTextView(R.id.subtitleTextView)
        // The header is filled straight from viewModel.user, before getProfileInfo has loaded
        // anything.
        nameCellTitle.text = viewModel.user.fullName
        nameCellSubtitle.text = viewModel.user.email
        // Both header lines open the same full-name dialog, which reports back with
        // DETAIL_USER_FULLNAME.
        nameCellTitle.setOnClickListener(onFullNameClickListener)
        nameCellSubtitle.setOnClickListener(onFullNameClickListener)
        userNameCell.findViewById<View>(R.id.sectionBottomPadding).visibility = View.VISIBLE
        userNameCell.findViewById<View>(R.id.sectionBottomBorder).visibility = View.VISIBLE

        // Only the layout manager is set here; the adapter is attached once the view model
        // delivers the profile info.
        listView = this.findViewById(R.id.profileOptionsListView) as RecyclerView
        listView.layoutManager = LinearLayoutManager(this)

        /*  Setting up Change Profile Image  */
        profileCircleImageView = this.findViewById<CircleImageView>(R.id.profileCircleImageView)
        val changeButton = findViewById<Button>(R.id.changeProfileImageButton)
        changeButton.setOnClickListener{
            showImageCaptureDialog()
        }

        AppUtil.loadImage(this, profileCircleImageView, viewModel.user.imageLgPath, 0, null)
        // Builds a 16dp dark circle pinned to the bottom-right of the picture container as a badge
        // behind the plus icon; -1 is RelativeLayout.TRUE for addRule.
        val diameterPx = AppUtil.dpToPixel(16f)
        val relativeLayout = findViewById<RelativeLayout>(R.id.ProfileContainerRelativeLayout)
        val blackPaint = Paint()
        blackPaint.color = ContextCompat.getColor(this, R.color.black_secondary_solid)
        val blackCircleView = CircleView(this, blackPaint)
        val cvLP = RelativeLayout.LayoutParams(diameterPx, diameterPx)
        cvLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
        cvLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
        blackCircleView.layoutParams = cvLP

        relativeLayout.addView(blackCircleView)

        val plusImageView = findViewById<ImageView>(R.id.plusImageView)
        // The circle was added after the layout was inflated, so it would be drawn over the plus
        // icon unless the icon is brought to the front.
        plusImageView.bringToFront()

        /* Custom attribute - User Profile Image */
        if (!ProfileOptions.displayField(this, "profile.image", true, false)) {
            plusImageView.visibility = (View.GONE)
            blackCircleView.visibility = (View.GONE)
            changeButton.visibility = (View.GONE)
            changeButton.setOnClickListener(null)
        }

        userInfoTypeArrayList = ArrayList()
        userInfoTypeArrayList.add(getString(R.string.profileUserType_SelectType))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_IndependentFreelancer))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_VenueOwner))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_CorporateExecutive))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_CorporateEmployee))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_SMBManager))
        userInfoTypeArrayList.add(getString(R.string.profileUserType_Startup))

        // The callback is set before any camera or gallery request can return. On success it
        // stores the path first, so updatedProfilePic and createReturnIntent can use it.
        photoDelegate.resultCallback = object : PhotoPickerActivityDelegate.ResultCallback {
            override fun onSuccess(file: File) {
                photoImageFile = file.absolutePath
                showAttachedPicture(Uri.fromFile(file))
            }

            override fun onError(t: Throwable) {
                this@MyProfileActivity.showAttachedPictureFailed()
            }
        }

        // Results come back asynchronously through updateUserDetailListView.
        viewModel.getProfileInfo()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null path is stored as null and read back as null in onCreate.
        outState.putString("photoImageFile", photoImageFile)

    }

    override fun onDestroy() {
        // The view is detached before super.onDestroy so the view model stops calling into a
        // finished activity, and the delegate frees its own state.
        viewModel.onViewDetached()
        photoDelegate.release()
        super.onDestroy()
    }

    private fun showImageCaptureDialog() {
        // A grant for permission request MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE reopens this dialog from onRequestPermissionsResult.
        if (AppUtil.checkPermission(this)) {
            // Nothing is shown while checkPermission returns false. Item 0 opens the camera and
            // item 1 the gallery, in the same order as the labels in the array.
            Dialogs.with(this)
                    .items(
                            getString(R.string.report_issue_attach_picture_dialog_title),
                            arrayOf<CharSequence>(
                                    getString(R.string.report_issue_capture_photo),
                                    getString(R.string.report_issue_pick_from_gallery)
                            ),
                            DialogInterface.OnClickListener { _, which ->
                                when (which) {
                                    0 -> photoDelegate.openCamera(this)
                                    1 -> photoDelegate.openGallery(this)
                                }
                            }
                    )
                    .show()
        }
    }

    /**
     * Non-OK results skip all handling here. For OK results the photo delegate sees every request
     * code and decides itself whether the result is its own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            photoDelegate.onActivityResult(this, requestCode, resultCode, data)
            // Request FLEX_SEARCH_RESULT returns the chosen skills under "saved_chips". They are only applied
            // once userDetail has been loaded.
            if (requestCode == FlexSearchActivity.FLEX_SEARCH_RESULT) {
                val bundle = data?.extras
                if (bundle?.getStringArrayList("saved_chips") != null) {
                    bundle.getStringArrayList("saved_chips")?.let { chips ->
                        userDetail?.let { detail ->
                            // Join the chosen skills into a comma separated list
                            var skills = ""
                            // Builds a comma-separated string, for example chips ["a", "b", "c"]
                            // become "a,b,c". An empty chip list gives "".
                            chips.forEachIndexed { index, chip ->
                                when (index) {
                                    0 -> skills += chip
                                    else -> skills += "," + chip
                                }
                            }
                            // An empty result for a required skills field shows a toast and
                            // returns early, which also skips super.onActivityResult below.
                            if (ProfileOptions.isFieldRequired(this, "profile.skills") && skills.isEmpty()) {
                                Toast.makeText(this, "Skills are required and cannot be empty", Toast.LENGTH_LONG).show()
                                return
                            } else {
                                // Skills are stored only on the cached detail and saved through
                                // the same extended-profile update used by the text fields.
                                detail.setSkills(skills)
                                viewModel.updateExtendedUserProfile(detail)
                            }
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Only the read storage request is handled. grantResults can be empty when the request is
     * cancelled, so its size is checked before reading the first entry.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            AppUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageCaptureDialog()
                }
            }
        }
    }

    /**
     * Used both by the delegate's onError and when decoding the picked image fails.
     */
    fun showAttachedPictureFailed() {
        Toast.makeText(this, "Failed to retrieve photo", Toast.LENGTH_LONG).show()
    }

    /**
     * Picasso shows the picked image straight away, while a copy is decoded and scaled to fit
     * within 1280x960 for upload. If decoding returns null, the loading screen is hidden here;
     * otherwise the bitmap goes to viewModel.setProfilePic.
     */
    fun showAttachedPicture(uri: Uri) {
        showLoadingScreen(true)
        Picasso.with(this).load(uri).into(this.profileCircleImageView)
        val photoValue = PhotoUtil.decodeSampledBitmapFromUri(this,
                uri, 1280, 960)
        if (photoValue == null) {
            hideLoadingScreen(true)
            showAttachedPictureFailed()
            return
        }
        viewModel.setProfilePic(photoValue)
    }


    override fun dismissDialog(dialog: DialogFragment?) {
        // Lets dialogs close themselves through this interface without checking for null.
        if (dialog == null) return
        dialog.dismiss()
    }

    /**
     * Routing order: a matching custom property wins. Next comes the full-name dialog, and any
     * other id updates a standard userDetail field.
     */
    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String) {
        val customProperty: Property? = customProperties.getSelectedCustomProperty(dialog, dialogType)
        if (customProperty != null) {
            viewModel.setCustomProperties(dialog, customProperty, text)
            return
        }

        if (dialogType == DETAIL_USER_FULLNAME) {
            // ---------------- Update First Name and Last Name -----------
            val names: Array<String>? = User.splitFullName(text)
            names?.let {
                var firstName = ""
                var lastName = ""
                // The first part becomes the first name and the rest are joined with single
                // spaces. For example ["Ana", "de", "la", "Cruz"] gives "Ana" and "de la Cruz":
                // index 1 adds "de" with no space, and indexes 2 and 3 each add a leading space.
                names.forEachIndexed { index, name ->
                    when(index) {
                        0 -> firstName = name
                        else -> {
                            if (index >= 2) {
                                lastName += " "
                            }
                            lastName += name
                        }
                    }
                }
                userDetail?.name = firstName
                userDetail?.surname = lastName

                // Name changes go through updateUserInfo, which also needs the other basic fields.
                // These come from the cached detail, or "" when it has not loaded yet.
                val city : String = userDetail?.city ?: ""
                val phone : String = userDetail?.phone ?: ""
                val company : String = userDetail?.company ?: ""
                val title : String = userDetail?.title ?: ""

                viewModel.updateUserInfo(firstName, lastName, city, phone, company, title)
            }
        } else {
            // An id not listed below leaves the detail unchanged but still sends it to the view
            // model.
            userDetail?.let { detail ->
                when (dialogType) {
                    DETAIL_CITY_DIALOG_FRAGMENT -> detail.city = text
                    DETAIL_COMPANY_DIALOG_FRAGMENT -> detail.company = text
                    DETAIL_POSITION_DIALOG_FRAGMENT -> detail.title = text
                    DETAIL_DESCRIPTION -> detail.bio = text
                    DETAIL_FACEBOOK -> detail.facebook = text
                    DETAIL_LINKEDIN -> detail.linkedin = text
                    DETAIL_TWITTER -> detail.twitter = text
                    DETAIL_GOOGLE_PLUS -> detail.google = text
                    PHONE_DIALOG_FRAGMENT -> detail.phone = text
                }

                viewModel.updateExtendedUserProfile(detail)
            }
        }
    }

    /**
     * For a non-custom list, the zero-based index of the chosen row is stored as the type id, so
     * the third row gives typeId "2".
     */
    override fun onReturnSingleSelection(dialog: RadioListDialogFragment, selectedString: String,
                                         index: Int, fragmentId: Int) {
        val customProperty: Property? = customProperties.getSelectedCustomProperty(dialog, fragmentId)
        if (customProperty != null) {
            viewModel.setCustomProperties(dialog, customProperty, selectedString)
        } else {
            userDetail?.let { detail ->
                detail.typeId = index.toString()
                viewModel.updateExtendedUserProfile(detail)
            }

        }
    }

    override fun onReturnSelection(dialog: SelectionListDialogFragment, selectedString: ArrayList<String>, selectedIndexes: ArrayList<Int>, fragmentId: Int) {
        // An empty selection is replaced by a single "" so the custom property is saved as cleared
        // instead of keeping its old value. Selections that match no custom property are ignored.
        if(selectedString.isEmpty()) selectedString.add("")
        val customProperty: Property? = customProperties.getSelectedCustomProperty(dialog, fragmentId)
        if(customProperty != null) {
            viewModel.setCustomProperties(dialog, customProperty, selectedString)
        }
    }

    /**
     * Every custom property is searched for the one whose label and propertyId match the open date
     * dialog. The picker's month is zero-based, so month 0 and day 5 produce "-01-05" after the
     * year.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        customProperties.forEach { cust ->
            cust.properties.forEach { custProperty ->
                if (datePickerDialog?.label == custProperty.label) {
                    if (datePickerDialog?.dialogId == custProperty.propertyId) {
                        val date = String.format("%s-%02d-%02d", year, month+1, dayOfMonth)
                        viewModel.setCustomProperties(null, custProperty, date)
                    }
                }
            }
        }
    }

    /**
     * The getter builds a new listener on each access, so the two header text views in onCreate
     * get separate but identical listeners.
     */
    private val onFullNameClickListener: View.OnClickListener
        get() = View.OnClickListener {
            fragmentManager.createTextInputDialog("Change your name", "Please enter a first name and last name",
                    viewModel.user.fullName, DETAIL_USER_FULLNAME, false)
        }

    /**
     * RESULT_OK is always set, even when nothing changed; callers use the extras to tell. When
     * embedded in a parent activity, the result is set on the parent.
     */
    override fun onBackPressed() {
        val returnIntent = createReturnIntent()
        if (parent == null) {
            setResult(Activity.RESULT_OK, returnIntent)
        } else {
            parent.setResult(Activity.RESULT_OK, returnIntent)
        }

        finish()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }

    }

    /**
     * Image paths saved in shared preferences take precedence over those in memory, falling back
     * to the current values. They are written into viewModel.user itself before it is put in the
     * intent.
     */
    private fun createReturnIntent(): Intent {
        val prefs = getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE)

        val user = viewModel.user
        user.imageLgPath = prefs.getString("auth_imageLgPath", viewModel.user.imageLgPath)
        user.imageXLgPath = prefs.getString("auth_imageXLgPath", viewModel.user.imageXLgPath)
        val returnIntent = Intent()
        returnIntent.putExtra("user", viewModel.user)
        // The two flags are only added when true, so callers must treat a missing extra as false.
        if (photoImageFile != null) {
            returnIntent.putExtra("profileImageChanged", true)
        }
        if (viewModel.hasChanged) {
            returnIntent.putExtra("HasChanged", true)
        }
        return returnIntent
    }

    /**
     * Builds the list in order: standard user fields, then for each custom property group a header
     * followed by its visible properties, then the required-field footer. A group with no visible
     * property gets no header.
     */
    override fun updateUserDetailListView(profileInfo: MyProfileViewModel.ProfileInfo) {
        userDetail = profileInfo.userDetail
        customProperties = profileInfo.customProperties

        val adapterList: ArrayList<Any> = ArrayList()
        adapterList.addAll(ProfileOptions.addUserPropertyItems(this, profileInfo.userDetail, false, true, false))
        profileInfo.customProperties.forEach { customProperty ->
            var headerAdded = false
            customProperty.properties.forEach { prop ->
                if (prop.showMemberProperty(false)) {
                    if (!headerAdded) {
                        adapterList.add(customProperty.createHeaderItem())
                        headerAdded = true
                    }
                    adapterList.add(prop.createCustomOptionItem())
                }
            }
        }

        adapterList.add(FooterItem(getString(R.string.profileUser_field_required)))
        adapter = ProfileOptionsAdapter(this, adapterList)
        adapter.skillsEditted = skillsEditted
        // The scroll position is saved from the old layout state and restored after the new
        // adapter is set, so a rebuild after each edit does not jump back to the top.
        val listState = listView.layoutManager?.onSaveInstanceState()
        listView.adapter = adapter
        listView.layoutManager?.onRestoreInstanceState(listState)
    }

    override fun updatedProfilePic() {
        // Runs after the view model reports a successful upload and reloads the image from the
        // stored local path; if no path was stored, nothing is reloaded.
        photoImageFile?.let { path ->
            Picasso.with(this).load(File(path)).into(this.profileCircleImageView)
        }
    }

    override fun updatedUserInfo(profileInfo: MyProfileViewModel.ProfileInfo) {
        // Refreshes the header name from the updated user, then rebuilds the list with the new
        // info.
        findViewById<TextView>(R.id.titleTextView).text = viewModel.user.fullName
        updateUserDetailListView(profileInfo)
    }

    /**
     * Shows the error, then closes the screen.
     */
    override fun finishWithError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * The instant flag is passed through to the loading screen methods unchanged.
     */
    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            hideLoadingScreen(instant)
        }
    }

    override fun showError(code: Int, message: String, detail: String) {
        Toast.makeText(this, message + ". " + detail, Toast.LENGTH_LONG).show()
    }

    /**
     * Changes to multi-option rows need no handling here; skills come back through
     * onActivityResult.
     */
    override fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem?) {}

    /**
     * Dispatches on the row type. Custom rows open a dialog chosen by property type, standard rows
     * open a text dialog chosen by title, and the skills row opens the flex search screen, whose
     * result returns in onActivityResult.
     */
    override fun onOptionItemClicked(position: Int) {
        val selectedItem = adapter.getItemAt(position)
        when (selectedItem) {
            is CustomOptionItem -> {
                val type: String? = selectedItem.property.type
                val fragmentId = selectedItem.property.propertyId
                val customItemValue = selectedItem.property.values.firstOrNull()
                var currentValue = customItemValue?.value ?: ""
                // With no stored value the placeholder is shown. usePlaceHolder then becomes true,
                // and it is also true when the stored value equals the placeholder.
                if (currentValue.isEmpty()) currentValue = selectedItem.property.placeholder
                val usePlaceHolder = currentValue == selectedItem.property.placeholder

                // "select" and "multiple" open list dialogs with the current choices preselected;
                // the multi-select dialog can be cancelled only when the property is not required.
                // "date" opens a date picker. Any other or null type opens a text dialog that
                // follows the property's input type, line mode and rules.
                when(type){
                    "select" -> fragmentManager.createRadioListDialog(
                            selectedItem.property.label,
                            selectedItem.property.description,
                            selectedItem.property.getOptionList(),
                            selectedItem.property.getSelectedValueIndex().toString(),
                            fragmentId)

                    "multiple" -> fragmentManager.createSelectionListDialog(
                            selectedItem.property.label,
                            selectedItem.property.description,
                            selectedItem.property.getOptionList(),
                            selectedItem.property.getSelectedValueIndexes(),
                            fragmentId,
                            !selectedItem.property.isRequired())

                    "date" -> {
                        val calendar = selectedItem.property.getSelectedDate(this)
                        // The label and propertyId passed here are what onDateSet later compares
                        // against each custom property.
                        datePickerDialog = CustomDatePickerDialog(this,
                                this, R.style.DatePickerDialogTheme,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                selectedItem.property.label,
                                selectedItem.property.propertyId)

                        datePickerDialog?.show()
                    }
                    else -> fragmentManager.createCustomPropertyTextInputDialog(
                                    selectedItem.property.label,
                                    selectedItem.property.description,
                                    currentValue,
                                    fragmentId,
                                    !selectedItem.property.isRequired(),
                                    usePlaceHolder,
                                    selectedItem.property.getTextInputType(),
                                    selectedItem.property.getSingleLineMode(),
                                    selectedItem.property.rules)

                }
            }

            is OptionItem -> {
                // Rows are matched by comparing their title with localized resource strings; a
                // title that matches none opens nothing. Where a row shows a "no value" text, it
                // is cleared so the dialog starts empty instead of suggesting it as input.
                var currentValue = selectedItem.subtitle
                val cellTitle = selectedItem.title
                when {
                    cellTitle == getString(R.string.profileOptionCity) -> fragmentManager.createTextInputDialog("Change your City",
                            "Please enter a new City name",currentValue,
                            DETAIL_CITY_DIALOG_FRAGMENT, !selectedItem.isRequired)

                    cellTitle == getString(R.string.profileOptionCompany) -> fragmentManager.createTextInputDialog("Change your Company",
                            "Please enter a new Company name", currentValue,
                            DETAIL_COMPANY_DIALOG_FRAGMENT, !selectedItem.isRequired)

                    cellTitle == getString(R.string.profileOptionPosition) -> fragmentManager.createTextInputDialog("Change your Position",
                            "Please enter a new Position name", currentValue,
                            DETAIL_POSITION_DIALOG_FRAGMENT, !selectedItem.isRequired)

                    cellTitle == getString(R.string.profileOptionDescription) ->  {
                        if (currentValue == getString(R.string.profileOptionNoDescription)) { currentValue = "" }
                        fragmentManager.createTextInputDialog("Change your Description", "Please enter a new Description",
                                currentValue, DETAIL_DESCRIPTION, !selectedItem.isRequired)
                    }

                    cellTitle == getString(R.string.profileOptionConnectLinkedIn) -> {
                        if (currentValue == getString(R.string.profileOptionNoConnectLinkedIn)) {currentValue = ""}
                        fragmentManager.createTextInputDialog("Connect Linkedin Account", "Please paste your Linkedin account link here",
                                currentValue, DETAIL_LINKEDIN, !selectedItem.isRequired)
                    }

                    cellTitle == getString(R.string.profileOptionConnectTwitter) -> {
                        if (currentValue == getString(R.string.profileOptionNoConnectTwitter)) {currentValue = ""}
                        fragmentManager.createTextInputDialog("Connect Twitter Account","Please paste your Twitter handle here",
                                currentValue, DETAIL_TWITTER, !selectedItem.isRequired)
                    }

                    cellTitle == getString(R.string.profileOptionPhone) -> {
                        if (currentValue == getString(R.string.profileOptionNoPhone)) {currentValue = ""}
                        // Only the phone dialog sets an input type, a phone keypad; the false
                        // argument before it is passed to the dialog factory as given.
                        fragmentManager.createTextInputDialog("Change your Phone number","Please enter a new Phone number",
                                currentValue, PHONE_DIALOG_FRAGMENT, !selectedItem.isRequired, false, InputType.TYPE_CLASS_PHONE)
                    }
                }
            }

            is MultiOptionItem -> OptixNavUtils.Misc.openFlexSearch(this@MyProfileActivity, selectedItem.subOptionsArray, FlexSearchActivity.FLEX_SEARCH_TYPE_USER_SKILL)
        }
    }

}
