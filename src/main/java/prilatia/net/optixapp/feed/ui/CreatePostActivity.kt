/*
 * Screen for writing a feed post with a message, an optional photo and the locations the post goes
 * to. The activity only collects input and shows what it is told. Message text, the photo as
 * base64 and the chosen location ids are written onto the presenter. The presenter answers through
 * the CreatePostLifecycle.View methods below, and it gets this view in onResume and drops it in
 * onPause. Photo results come back through onActivityResult, PhotoPickerActivityDelegate and the
 * callback set in onCreate, ending in showAttachedPicture. Location picks come back from
 * LocationSelectionActivity under REQUEST_CODE_PICK_VENUE.
 */
package prilatia.net.optixapp.feed.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.squareup.picasso.Picasso

import java.io.File

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Dialogs
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.analytics.Analytics
import prilatia.net.optixapp.utilities.analytics.FeedItemEventTracker
import prilatia.net.optixapp.utilities.rx.RxTextWatcher
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.utilities.loadUserAvatar

class CreatePostActivity : GenericActivity(), CreatePostLifecycle.View {

  @Inject
  lateinit var userRepository: UserRepository

  @Inject
  lateinit var venueRepository: VenueRepository

  @Inject
  lateinit var feedRepository: FeedRepository

  /**
   * Built lazily from the injected repositories, so the first read must come after
   * appComponent.inject in onCreate. Reading it earlier would throw
   * UninitializedPropertyAccessException from the lateinit fields.
   */
  private val presenter: CreatePostLifecycle.Presenter by lazy {
    CreatePostPresenter(userRepository, venueRepository, feedRepository)
  }

  private lateinit var locationTextView: TextView
  private lateinit var locationSwitcher: View

  private lateinit var avatarImageView: ImageView
  private lateinit var editText: EditText
  private lateinit var photoImageView: ImageView
  /**
   * Absolute path of the last photo file the delegate returned; it is written only in onSuccess
   * and the close button leaves it as it is.
   */
  private var photoImageFile: String? = null
  private lateinit var photoCloseView: ImageView
  private lateinit var photoImageLayout: ViewGroup
  private lateinit var changePhotoLayout: ViewGroup
  private lateinit var changePhotoImageView: ImageView
  private lateinit var changePhotoTextView: TextView

  /**
   * Name of the current location choice, reused in the toast after a post is created. It stays
   * empty until showVenueLocations receives a non-null list.
   */
  private var locationText: String = ""

  private var menu: Menu? = null

  private val photoDelegate: PhotoPickerActivityDelegate = PhotoPickerActivityDelegate()

  private val feedTracker: FeedItemEventTracker by lazy {
    FeedItemEventTracker(Analytics.getInstance(this))
  }

  companion object {
    /**
     * Lets onActivityResult tell the location picker's result apart from results that belong to
     * the photo delegate.
     */
    private const val REQUEST_CODE_PICK_VENUE = 1
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection must run before anything touches presenter, because presenter is built from the
    // injected repositories.
    appComponent.inject(this)
    setContentView(R.layout.activity_feed_create_post)

    locationTextView = findViewById(R.id.locationTextView) as TextView
    OptixViewUtils.tintTextViewDrawables(locationTextView, ContextCompat.getColor(this, R.color.black_secondary))
    locationSwitcher = findViewById(R.id.locationSwitcher)
    locationSwitcher.setOnClickListener {
      // Works out whether the community option is the current choice by searching the shown label
      // for the community string, then passes that flag to the picker with the current ids.
      val locationTextIsCommunity = locationTextView.text.contains(getString(R.string.ActivityCreatePost_community_label))
      LocationSelectionActivity.start(this, REQUEST_CODE_PICK_VENUE, presenter.selectedLocationIds, locationTextIsCommunity)
    }

    avatarImageView = findViewById(R.id.avatarImageView) as ImageView
    editText = findViewById(R.id.messageEditText) as EditText
    // Links in the message are clickable only while the field has focus.
    editText.setOnFocusChangeListener { v, hasFocus ->
      editText.setLinksClickable(hasFocus)
    }
    photoImageView = findViewById(R.id.backdropImageView) as ImageView
    photoCloseView = findViewById(R.id.closeButton) as ImageView
    photoImageLayout = findViewById(R.id.imageCardView) as ViewGroup
    changePhotoLayout = findViewById(R.id.changePhotoLayout) as ViewGroup
    changePhotoImageView = findViewById(R.id.changePhotoImage) as ImageView
    changePhotoTextView = findViewById(R.id.changePhotoTextView) as TextView

    // Every edit replaces presenter.message, so the presenter always holds the full current text;
    // no checks happen here.
    RxTextWatcher
        .from(editText)
        .onTextChanged { text -> onMessageTextChanged(text.toString()) }

    setupDefaultToolbar(getString(R.string.ActivityCreatePost_title))
    supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)

    // The delegate calls this after it has handled a camera or gallery result passed in from
    // onActivityResult.
    photoDelegate.resultCallback = (object : PhotoPickerActivityDelegate.ResultCallback {
      override fun onError(t: Throwable) {
        Toast.makeText(this@CreatePostActivity, "Failed to retrieve photo", Toast.LENGTH_LONG).show()
      }

      override fun onSuccess(file: File) {
        photoImageFile = file.absolutePath
        showAttachedPicture(Uri.fromFile(file))
      }
    })

    changePhotoLayout.setOnClickListener {
      showImageCaptureDialog()
    }

    photoCloseView.setOnClickListener {
      // Removes the photo: the card becomes INVISIBLE, so it keeps its layout space,
      // presenter.photo is cleared so submit has no image, and the button's tint and label go back
      // to the add-image state.
      photoImageView.setImageResource(0)
      photoImageLayout.visibility = View.INVISIBLE
      presenter.photo = null
      changePhotoImageView.setColorFilter(ContextCompat.getColor(this, R.color.black_secondary), PorterDuff.Mode.SRC_IN)
      changePhotoTextView.text = getText(R.string.Feed_CreatePost_add_image_button)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.action_menu_post_feed, menu)
    val menuItem = menu.findItem(R.id.menu_item_feed_post)
    // The post action is always enabled; an empty post is reported later through postContentEmpty
    // or showError.
    menuItem.isEnabled = true
    this.menu = menu
    return true
  }

  /**
   * A null item gives a null itemId, which falls to else and returns false.
   */
  override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
    R.id.menu_item_feed_post -> { presenter.submit() ; true }
    android.R.id.home -> { onBackPressed() ; true }
    else -> false
  }

  override fun onResume() {
    super.onResume()
    presenter.onViewAttached(this)
  }

  override fun onPause() {
    super.onPause()
    presenter.onViewDetached()
  }

  override fun onDestroy() {
    photoDelegate.release()
    super.onDestroy()
  }

  /**
   * An OK venue result replaces the presenter's location ids. Any other OK result goes to the
   * photo delegate. Results that are not OK, venue picks included, only reach super, so a
   * cancelled pick keeps the previous selection.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == REQUEST_CODE_PICK_VENUE && resultCode == Activity.RESULT_OK) {
      val locationIds = LocationSelectionActivity.getSelectedLocationIds(data)
      presenter.selectedLocationIds = locationIds
    } else if (resultCode == Activity.RESULT_OK) {
      photoDelegate.onActivityResult(this, requestCode, resultCode, data)
      super.onActivityResult(requestCode, resultCode, data)
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  private fun showImageCaptureDialog() {
    // When the permission check fails, no dialog opens and nothing else happens.
    if (AppUtil.checkPermission(this)) {
      Dialogs.with(this).items(getString(R.string.report_issue_attach_picture_dialog_title),
          arrayOf(getString(R.string.report_issue_capture_photo), getString(R.string.report_issue_pick_from_gallery)),
          DialogInterface.OnClickListener({ dialog, which ->
            when (which) {
              // Each which index matches the order of the items array: 0 is the camera, 1 is the
              // gallery.
              0 -> {
                photoDelegate.openCamera(this)
              }

              1 -> {
                photoDelegate.openGallery(this)
              }
            }
          })).show()
    }
  }

  override fun showProfilePicture(url: String) {
    avatarImageView.loadUserAvatar(url, dpToPx(40f))
  }

  override fun showVenueLocations(selection: CreatePostLifecycle.LocationSelection) {
    // if no venues, don't show location selector
    val venueLocations = selection.list ?: run {
      locationSwitcher.visibility = View.GONE
      return
    }

    locationSwitcher.visibility = View.VISIBLE

    // The community label wins whenever all locations are selected, whatever the list holds.
    // Otherwise one venue gives its own name, and several are joined with ", ", so "North" and
    // "South" give "North, South". An empty list gives an empty string.
    val locationName = when {
      selection.allLocationSelected -> getString(R.string.ActivityCreatePost_community_label)
      venueLocations.size == 1 -> venueLocations[0].name
      else -> venueLocations.joinToString { venueLocation -> venueLocation.name }
    }
    locationText = locationName
    locationTextView.text = getString(R.string.ActivityCreatePost_location_label, locationText)
  }

  /**
   * When refreshing is false, the overlay is hidden, and animateToEnd is passed on unchanged.
   */
  override fun showLoading(refreshing: Boolean, animateToEnd: Boolean) {
    if (refreshing) {
      showLoadingScreen()
    } else {
      hideLoadingScreen(animateToEnd)
    }
  }

  override fun showError(t: Throwable) {
    val okButton = ApiErrorDialogButton("OK", Runnable {})
    // Error code 601 gets the fixed empty-post message; every other error goes to handleErrors.
    // Both paths use an OK button whose action does nothing.
    if (t is VolleyNetworkException && t.code == 601) {
      ApiErrorDialogUtil(this, t.code, t.errorMessage, "Your new post cannot be empty. Please include a message.", null, okButton)
    } else {
      handleErrors(t, okButton)
    }
  }

  override fun showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
  }

  override fun postContentEmpty() {
    showToast("Your new post cannot be empty. Please include a message.")
    // The red hint is not reset anywhere in this class, so it stays red even after text is typed.
    editText.setHintTextColor(ContextCompat.getColor(this, R.color.alert_red))
  }

  override fun onPostCreated() {
    feedTracker.onFeedItemPostCreated()
    // The toast names the locations from locationText; finish then closes the screen.
    Toast.makeText(this, getString(R.string.ActivityCreatePost_feed_created, locationText), Toast.LENGTH_LONG).show()
    finish()
  }

  private fun onMessageTextChanged(message: String) {
    presenter.message = message
  }

  /**
   * Called from the delegate's onSuccess. Picasso loads the on-screen preview from the uri, while
   * a separate bitmap, decoded with 1280 and 960 as size arguments, becomes the base64 data the
   * presenter sends.
   */
  fun showAttachedPicture(uri: Uri) {
    photoImageLayout.visibility = View.VISIBLE
    Picasso.with(this).load(uri).into(photoImageView)
    // downscale the photo and hand it to the presenter as base64
    val photoBitmap = PhotoUtil.decodeSampledBitmapFromUri(this, uri, 1280, 960)
    // On failure the preview card is already visible, and presenter.photo keeps whatever value it
    // held before.
    if (photoBitmap == null) {
      Toast.makeText(this, "Failed to retrieve photo", Toast.LENGTH_LONG).show()
      return
    }
    presenter.photo = PhotoUtil.bitmapToBase64(photoBitmap)
    // Tint and label switch to the change-image state; the close button switches them back.
    changePhotoImageView.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
    changePhotoTextView.text = getText(R.string.Feed_CreatePost_change_image_button)
  }
}
