/*
 * Shows a member's profile as a collapsing-toolbar header with a photo and a list of profile rows,
 * backed by a view model that loads the data and calls back into this activity. onCreate injects
 * the repositories, builds and attaches the view model, and then sets up the toolbar and floating
 * button from the view model's logged-in user and member. Each profile load arrives in
 * updateUserDetailListView, which turns the public fields, teams and custom properties into
 * adapter rows. When the viewed member is the logged-in user, the button opens the editor under
 * request code 6, and a changed result triggers a reload. Leaving by back or up returns the
 * logged-in user and an image-changed flag to the caller.
 */
package prilatia.net.optixapp.connect

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.AvatarTitleArrayAdapter
import prilatia.net.optixapp.adapters.MultiOptionItem
import prilatia.net.optixapp.adapters.OptionItem
import prilatia.net.optixapp.adapters.ProfileOptionsAdapter
import prilatia.net.optixapp.dataModels.CustomPropertySimple
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.SpaceItemDecoration

/**
 * Activity showing a member's profile
 */
class UserProfileViewActivity : GenericActivity(), UserProfileViewLifeCycle.View, ProfileOptionsAdapter.ProfileOptionEvents {

    // Options list
    private lateinit var optionsRecyclerView: RecyclerView

    // Repositories
    @Inject
    lateinit var userRepository: UserRepository
    /**
     * Not used directly here; it is handed to the view model in onCreate together with
     * userRepository.
     */
    @Inject
    lateinit var venueRepository: VenueRepository

    /**
     * Built in onCreate and attached to this activity as its view, so every later read of member
     * or loggedInUser depends on onCreate having run first.
     */
    private lateinit var viewModel: UserProfileViewLifeCycle.ViewModel

    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    private lateinit var userImageView: ImageView
    private lateinit var userFloatingActionButton: FloatingActionButton

    /**
     * Filled in onCreate, and the order of the adds fixes each label's index, from 0 for the
     * select prompt to 6 for startup.
     */
    private val userInfoTypeList = ArrayList<String>()

    /**
     * Replaced on every profile load and read later by onOptionItemClicked, so clicks always act
     * on the most recently loaded teams.
     */
    private var userDetail: UserDetail? = null
    /**
     * Stays false unless the editor result (request 6) carries a profileImageChanged extra; it is
     * passed back to the caller in createReturnIntent.
     */
    private var profileImageChanged = false

    private var customProperties: List<CustomPropertySimple> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_view)

        // Injection must come before the view model is built, because the injected repositories
        // are passed to its constructor.
        PrilatiaApplication.appComponent(this).inject(this)
        val app: PrilatiaApplication = PrilatiaApplication.instance(this)

        // Create view model
        viewModel = UserProfileViewViewModel(app, intent, userRepository, venueRepository)
        // Attaching before getProfileInfo is called lets the view model deliver the loaded profile
        // and refresh state back to this activity.
        viewModel.onViewAttached(this)

        // UI components
        optionsRecyclerView = findViewById(R.id.options_recycler_view)
        optionsRecyclerView.layoutManager = LinearLayoutManager(this)
        // A 24 dp gap converted to pixels for the list's item spacing.
        val verticalSpaceHeight = AppUtil.dpToPixel(24f)
        optionsRecyclerView.addItemDecoration(SpaceItemDecoration(verticalSpaceHeight))

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar)
        userImageView = findViewById(R.id.user_image_view)

        userInfoTypeList.add(getString(R.string.profileUserType_SelectType)) // 0
        userInfoTypeList.add(getString(R.string.profileUserType_IndependentFreelancer))  // 1
        userInfoTypeList.add(getString(R.string.profileUserType_VenueOwner))  // 2
        userInfoTypeList.add(getString(R.string.profileUserType_CorporateExecutive))  // 3
        userInfoTypeList.add(getString(R.string.profileUserType_CorporateEmployee))  // 4
        userInfoTypeList.add(getString(R.string.profileUserType_SMBManager))  // 5
        userInfoTypeList.add(getString(R.string.profileUserType_Startup))  // 6

        // Both setup steps read viewModel.member and loggedInUser, so they must run after the view
        // model is created.
        setupToolbar()
        setupFAB()

        // Load profile info
        viewModel.getProfileInfo()
    }

    public override fun onDestroy() {
        // Detaches before super.onDestroy so the view model stops calling back into an activity
        // that is going away.
        viewModel.onViewDetached()
        super.onDestroy()
    }

    // Used for analytics
    override fun analyticsScreenTitle(): String {
        // Compares the two user ids to pick the screen title; if reading either one throws, the
        // title falls back to the parent class's default.
        return try {
            val myUserId = viewModel.loggedInUser.userId
            val membersUserId = viewModel.member.userId
            if (myUserId == membersUserId) "My profile page" else "Member profile page"
        } catch (e: Exception) {
            super.analyticsScreenTitle()
        }

    }

    //region Internal

    /**
     * setup toolbar
     */
    private fun setupToolbar() {

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The safe calls below already skip the configuration if no action bar is set.
        assert(supportActionBar != null)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Starting title from the member passed in; it is replaced by the loaded detail's
        // fullName, or by the logged-in user's name after an edit.
        collapsingToolbarLayout.title = viewModel.member.fullName
    }

    /**
     * Setup Floating Action Button (FAB)
     */
    private fun setupFAB() {
        userFloatingActionButton = findViewById(R.id.start_chat_button)

        val myUserId = viewModel.loggedInUser.userId
        val membersUserId = viewModel.member.userId

        // Viewing one's own profile shows an edit pen whose result comes back as request code 6,
        // the code onActivityResult checks for.
        if (myUserId == membersUserId) {
            userFloatingActionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pen))
            userFloatingActionButton.setOnClickListener {
                OptixNavUtils.Connect.showMyProfileForResult(this, 6)
            }
        } else {
            userFloatingActionButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_message))
            userFloatingActionButton.setOnClickListener {
                val memberUserId = viewModel.member.userId
                // Joins name and surname with one space, for example "Ana" and "Li" become "Ana
                // Li", and passes that to the chat screen.
                val memberFullName = String.format("%s %s", viewModel.member.name, viewModel.member.surname)
                OptixNavUtils.Connect.openChat(this, memberUserId, memberFullName, viewModel.member.imageUrl)
            }
        }
    }

    //endregion

    //region Implementation UserProfileViewLifeCycle.View

    override fun updateUserDetailListView(profileInfo: UserProfileViewViewModel.ProfileInfo) {
        // Both fields are stored before the null check, so a null detail clears userDetail but
        // leaves the current list on screen.
        this.userDetail = profileInfo.userDetail
        this.customProperties = profileInfo.customProperties
        userDetail?.let {
            AppUtil.loadImage(this, userImageView, it.largestProfileImageUrl, 0, null)
            collapsingToolbarLayout.title = it.fullName

            // Rows appear in the order they are added: bio, skills, city, teams, company, title,
            // LinkedIn, Twitter, phone, then custom fields.
            val selectedItemArrayList = ArrayList<Any>()


            // BIO
            if (ProfileOptions.isFieldPublic(this, "profile.bio")) {
                val bioTitle = getString(R.string.user_profile_about_headline)
                val bioDetail = it.getBio(resources)
                selectedItemArrayList.add(OptionItem(bioTitle, bioDetail, R.drawable.ic_bio))
            }

            // Check for list data
            if (ProfileOptions.isFieldPublic(this, "profile.skills")) {
                if (it.hasSkills()) {
                    val localSkills: List<String> = it.skillsAsList
                    val skills: ArrayList<String> = ArrayList(localSkills)
                    val skillsTitle = getString(R.string.user_profile_skills_label)
                    selectedItemArrayList.add(MultiOptionItem(skillsTitle, skills, R.drawable.ic_skills))
                }
            }

            // Works in city
            if (ProfileOptions.isFieldPublic(this, "profile.city")) {
                // A value is shown only if it is non-null, non-empty and not the literal text
                // "null", so a city of "null" gets no row; company, title, LinkedIn, Twitter and
                // phone use the same three checks.
                if (it.city != null && it.city!!.isNotEmpty()) {
                    if (it.city != "null") {
                        val workingCityTitle = getString(R.string.user_profile_city_label)
                        val workingCityValue = it.city!!
                        selectedItemArrayList.add(OptionItem(workingCityTitle, workingCityValue, R.drawable.ic_city))
                    }
                }
            }

            // Teams
            if (it.teams.isNotEmpty()) {
                // One team shows its own name, while two or more show a generic multiple-teams
                // string. The team row is added without a public-field check.
                val teamTitle = if (it.teams.size == 1)  it.teams[0].name else getString(R.string.user_profile_team_value_multiple)
                val teamLabel = getString(R.string.user_profile_team_label)
                selectedItemArrayList.add(OptionItem(teamLabel, teamTitle, 0, true))
            }

            // Company
            if (ProfileOptions.isFieldPublic(this, "profile.company")) {
                if (it.company != null && it.company!!.isNotEmpty()) {
                    if (it.company != "null") {
                        val companyTitle = getString(R.string.user_profile_company_label)
                        val companyValue = it.company!!
                        selectedItemArrayList.add(OptionItem(companyTitle, companyValue, R.drawable.ic_company))
                    }
                }
            }

            // Title (occupation)
            if (ProfileOptions.isFieldPublic(this, "profile.title")) {
                if (it.title != null && it.title!!.isNotEmpty()) {
                    if (it.title != "null") {
                        val occupationTitle = getString(R.string.user_profile_position_label)
                        val occupationValue = it.title!!
                        selectedItemArrayList.add(OptionItem(occupationTitle, occupationValue, R.drawable.ic_position))
                    }
                }
            }

            // LinkedIn
            if (ProfileOptions.isFieldPublic(this, "profile.linkedin")) {
                if (it.linkedin != null && it.linkedin!!.isNotEmpty()) {
                    if (it.linkedin != "null") {
                        val linkedInTitle = "Connect LinkedIn"
                        val linkedInValue = it.linkedin!!
                        selectedItemArrayList.add(OptionItem(linkedInTitle, linkedInValue, R.drawable.ic_linkedin))
                    }
                }
            }

            // Twitter
            if (ProfileOptions.isFieldPublic(this, "profile.twitter")) {
                if (it.twitter != null && it.twitter!!.isNotEmpty()) {
                    if (it.twitter != "null") {
                        val twitterTitle = "Twitter handle"
                        val twitterValue = it.twitter!!
                        selectedItemArrayList.add(OptionItem(twitterTitle, twitterValue, R.drawable.ic_twitter))
                    }
                }
            }

            // Phone
            if (ProfileOptions.isFieldPublic(this, "profile.phone")) {
                if (it.phone != null && it.phone!!.isNotEmpty()) {
                    if (it.phone != "null") {
                        val phoneTitle = getString(R.string.PrivateDetail_phone)
                        val phoneValue = it.phone!!
                        selectedItemArrayList.add(OptionItem(phoneTitle, phoneValue, R.drawable.ic_position))
                    }
                }
            }

            // Custom fields
            this.customProperties.forEach { customFields ->
                customFields.properties.forEach { field ->
                    if (field.value.isNotEmpty()) {
                        // Each custom property with a non-empty value becomes a row; empty values
                        // are skipped.
                        selectedItemArrayList.add(field.createOptionItem())
                    }
                }
            }

            // The layout manager state is saved before the adapter is swapped and restored after,
            // so the scroll position survives a reload such as the one after editing.
            val savedState = optionsRecyclerView.layoutManager.onSaveInstanceState()
            // This activity is passed as the adapter's event handler, so row clicks arrive in
            // onOptionItemClicked.
            val optionsAdapter = ProfileOptionsAdapter(this, selectedItemArrayList, true)
            optionsRecyclerView.adapter = optionsAdapter
            optionsRecyclerView.layoutManager.onRestoreInstanceState(savedState)
        }
    }

    //endregion

    //region ActionBar navigation

    override fun onBackPressed() {
        val returnIntent = createReturnIntent()
        // In a hosted activity the result must be set on the parent, otherwise on this activity,
        // and the call has to happen before finish().
        if (parent == null) setResult(Activity.RESULT_OK, returnIntent) else parent.setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        when (id) {
            android.R.id.home -> {
                // The up arrow goes through onBackPressed, so it returns the same result intent as
                // the back button.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private fun createReturnIntent(): Intent {
        val returnIntent = Intent()
        // The caller receives the view model's current logged-in user, which may have been
        // refreshed after an edit, along with the image flag.
        returnIntent.putExtra("user", viewModel.loggedInUser)
        returnIntent.putExtra("profileImageChanged", this.profileImageChanged)
        return returnIntent
    }

    //endregion

    //region Activity result

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reattaches the view model before anything is handled, so the reload below can call back
        // into this activity.
        viewModel.onViewAttached(this)
        // Only the editor's request 6 with data and RESULT_OK is handled, and nothing happens
        // unless the data includes a HasChanged extra.
        if (requestCode == 6 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("HasChanged")) {
                    if (data.hasExtra("user")) {
                        // The title then shows the logged-in user's fullName, read after
                        // setLoggedInUser has run.
                        viewModel.setLoggedInUser()
                        collapsingToolbarLayout.title = viewModel.loggedInUser.fullName
                    }
                    if (data.hasExtra("profileImageChanged")) {
                        this.profileImageChanged = data.getBooleanExtra("profileImageChanged", false)
                    }
                    // The extra must be present and also true; only then is the loading screen
                    // shown and the profile fetched again.
                    val hasChanged = data.getBooleanExtra("HasChanged", false)
                    if (hasChanged) {
                        showLoadingScreen()
                        viewModel.getProfileInfo()
                    }
                }
            }
        }
    }

    //endregion

//region ProfileOptionsAdapter.ProfileOptionEvents

    override fun MultiOptionItemChanged(multiOptionItem: MultiOptionItem) {
    }

    /**
     * The click position is not read, so a click on any row is handled as a team action, based on
     * how many teams the last loaded detail has.
     */
    override fun onOptionItemClicked(position: Int) {
        userDetail?.let { user ->
            if (user.teams?.isEmpty() == true) {
                // Do nothing
            } else if (user.teams?.size == 1) {
                OptixNavUtils.Organizations.showTeamProfilePage(this, user.teams[0].organizationId)
            } else {
                // With two or more teams, a dialog lists each team's name and logo, and the tapped
                // index opens that team's profile page.
                val teams = user.teams ?: ArrayList<Organization>()
                val teamArrayAdapter = object : AvatarTitleArrayAdapter<Organization>(this, R.layout.list_item_dense_w_avatar_title, teams) {
                    override fun getTitle(obj: Organization) = obj.name

                    override fun getImageUrl(obj: Organization) = obj.logo
                }

                val builder = AlertDialog.Builder(this)
                builder.setTitle("Select team")
                // The which value indexes userDetail.teams as it is at tap time, which is the same
                // list the adapter was built from unless a reload happens in between.
                builder.setAdapter(teamArrayAdapter) { _, which ->
                    OptixNavUtils.Organizations.showTeamProfilePage(this, userDetail!!.teams[which].organizationId)
                }
                builder.show()
            }
        }
    }

//endregion

    //region View callbacks

    override fun finishWithError(error: String) {
        // The error is shown as a long toast and the screen then closes.
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Passes the instant flag on to the loading screen's show or hide call.
     */
    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            hideLoadingScreen(instant)
        }
    }

    override fun showError(code: Int, message: String, detail: String) {
        // The message and detail are joined with a space, and the code is not used.
        Toast.makeText(this, "$message $detail", Toast.LENGTH_LONG).show()
    }

//endregion

}
