/*
 * Shows one feed post full-screen with its author, attachment, like state and a comment thread.
 * The caller builds the launch intent with the companion's getIntent and can pass the
 * shared-element bundle from getBundle. onCreate injects the repository and creates
 * FeedDetailViewModel from the intent with this activity attached as its view. It then builds the
 * header, comment form, post card and comment list, and asks for the first comments. The view
 * model answers through showComments, addComments, commentDeleted, onPostDeleted, showRefreshing
 * and showError, and the current like and comment state goes back to the caller as the result when
 * the screen is left.
 */
package prilatia.net.optixapp.feed.ui

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.design.widget.AppBarLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.util.Linkify
import android.transition.Transition
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import javax.inject.Inject
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.feed.adapter.FeedCommentAdapter
import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.CommentItemClickListener
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.ImageFeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.Person
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.feed.setFeedPhotoImage
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.analytics.Analytics
import prilatia.net.optixapp.utilities.analytics.FeedItemEventTracker
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.getActionBarHeight
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.utilities.withEndAction
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.LikeView
import prilatia.net.optixapp.widgets.ProfileHeadImageView
import prilatia.net.optixapp.widgets.pulseLoader.PulseLoaderLayout

/**
 * Implements FeedDetailLifecycle.View. The post, its list position, the signed-in user and the
 * running comment total are read from the view model, while this activity keeps the views and the
 * load-more label, whose text doubles as the state of the comment list.
 */
class FeedDetailActivity : GenericActivity(), FeedDetailLifecycle.View {

    companion object {
        /**
         * The EXTRA_PARAM keys are written by getIntent. customAppBar reads only the three
         * VIEW_NAME_HEADER location, check-in and notification extras directly; everything else in
         * the intent is handed to FeedDetailViewModel.
         */
        const val EXTRA_PARAM_POSITION = "detail:_position"
        const val EXTRA_PARAM_POST_ID = "detail:_postId"
        const val EXTRA_PARAM_PINNED = "detail:_pinned"
        const val EXTRA_PARAM_TITLE = "detail:_title"
        const val EXTRA_PARAM_CREATED = "detail:_created"
        const val EXTRA_PARAM_ATTACHMENTS = "detail:_attachments"
        const val EXTRA_PARAM_AUTHOR = "detail:_author"
        const val EXTRA_PARAM_LIKED = "detail:_liked"
        const val EXTRA_PARAM_LIKE_COUNT = "detail:_likeCount"
        const val EXTRA_PARAM_COMMENT_COUNT = "detail:_commentCount"
        const val EXTRA_PARAM_TYPE = "detail:_type"
        /**
         * Transition names pair views across the two screens. The card, status bar and navigation
         * bar names given to the source views in getBundle must match the ones set here in
         * buildCardLayout and addTransitionListener, or those views will not animate together.
         */
        const val VIEW_NAME_HEADER_APP_BAR = "detail:header:actionbar"
        const val VIEW_NAME_HEADER_CARD_VIEW = "detail:header:cardview"
        const val VIEW_NAME_HEADER_IMAGE_CARD_VIEW = "detail:header:imagecardview"
        const val VIEW_NAME_HEADER_ACTION_BAR = "detail:header:actionbar"
        const val VIEW_NAME_HEADER_NAV_BAR = "detail:header:navbar"
        const val VIEW_NAME_HEADER_STATUS_BAR = "detail:header:statusbar"
        const val VIEW_NAME_HEADER_LOCATION_NAME = "detail:header:locationName"
        const val VIEW_NAME_HEADER_CHECKED_IN = "detail:header:checkIn"
        const val VIEW_NAME_HEADER_HAS_NOTIFICATION = "detail:header:hasNotification"
        const val REQUEST_CODE = 17

        /**
         * Page size used to read loaded pages. A page of exactly 10 comments with a total above 10
         * means older comments remain; a shorter page means the list is complete.
         */
        const val NUMBER_OF_NEW_COMMENTS_TO_LOAD = 10

        /**
         * Set to the post id each time getIntent builds an intent and reset to -1 in onDestroy, so
         * after this screen is destroyed it reads -1 until the next getIntent call.
         */
        var CURRENT_POST_ID = -1

        /**
         * Returns an empty Bundle, meaning no shared elements, when the caller is not a
         * HomeActivity or the reduce-animation setting is on. Otherwise it returns
         * scene-transition options pairing the tapped item's card and the system bar backgrounds
         * with this screen's transition names. In practice it never returns null.
         */
        fun getBundle(activity: Activity, itemView: View, isToolBarVisible: Boolean): Bundle? {
            val bundle: Bundle
            if (activity !is HomeActivity) {
                bundle = Bundle()
            } else {
                // Construct the default entry transition
                val window = activity.window
                val decor = window.decorView
                // findViewById yields null when the window has no such background view, so each
                // system bar is paired only when it was found.
                val statusBar = decor.findViewById<View>(android.R.id.statusBarBackground)
                val navigationBar = decor.findViewById<View>(android.R.id.navigationBarBackground)

                // Create pairs of <AnyView, TransitionName>, pass into the transaction
                val cardView = itemView.findViewById<CardView>(R.id.cardView)

                val actionBarHeight = activity.getActionBarHeight()
                // Falls back to 0 when no status bar background exists; it is only used to work
                // out y below.
                val statusBarHeight = statusBar?.height ?: 0
                val location = IntArray(2)
                cardView.getLocationOnScreen(location)
                // location always has two slots, so y is the card's top edge on screen,
                // location[1].
                val y = if (1 <= location.lastIndex) location[1] else statusBarHeight + actionBarHeight
                if (y < statusBarHeight + actionBarHeight) {
                }

                val transitionViews = ArrayList<Pair<View, String>>()
                // The cast makes Pair.create produce Pair<View, String>, which the typed list and
                // the vararg call below require.
                transitionViews.add(Pair.create(cardView as View, VIEW_NAME_HEADER_CARD_VIEW))
                if (navigationBar != null) {
                    transitionViews.add(Pair.create(navigationBar, VIEW_NAME_HEADER_NAV_BAR))
                }
                if (statusBar != null) {
                    transitionViews.add(Pair.create(statusBar, VIEW_NAME_HEADER_STATUS_BAR))
                }
                val options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(activity, *transitionViews.toTypedArray())

                // set animation to 0 if reduce animation is set
                bundle = if (PersistenceUtil.getReduceAnimationSetting(activity))
                    Bundle()
                else
                    options.toBundle()
            }
            return bundle
        }

        /**
         * Copies every field the detail screen needs into extras and records the post type as a
         * constant. Attachments are copied into a new ArrayList because
         * putParcelableArrayListExtra takes only that type. The default position of -1 makes
         * onCreate treat the launch as reduced-animation, for example when it is not opened from a
         * list row.
         */
        fun getIntent(context: Context, feed:MessageFeedItem, locationName: String = "", inVenue: Boolean = false, hasNotification: Boolean = false, position: Int = -1): Intent {

            CURRENT_POST_ID = feed.postId

            var intent = Intent(context, FeedDetailActivity::class.java)
            intent.putExtra(EXTRA_PARAM_POSITION, position)
            intent.putExtra(EXTRA_PARAM_POST_ID, feed.postId)
            intent.putExtra(EXTRA_PARAM_TITLE, feed.message)
            intent.putExtra(EXTRA_PARAM_CREATED, feed.created)
            intent.putParcelableArrayListExtra(EXTRA_PARAM_ATTACHMENTS, ArrayList(feed.attachments))
            intent.putExtra(EXTRA_PARAM_AUTHOR, feed.author)
            intent.putExtra(EXTRA_PARAM_LIKED, feed.liked)
            intent.putExtra(EXTRA_PARAM_LIKE_COUNT, feed.likeCount)
            intent.putExtra(EXTRA_PARAM_COMMENT_COUNT, feed.commentCount)
            intent.putExtra(EXTRA_PARAM_PINNED, feed.pinned)
            intent.putExtra(VIEW_NAME_HEADER_LOCATION_NAME, locationName)
            intent.putExtra(VIEW_NAME_HEADER_CHECKED_IN, inVenue)
            intent.putExtra(VIEW_NAME_HEADER_HAS_NOTIFICATION, hasNotification)

            // Checks run top to bottom and the first matching subclass wins. Any MessageFeedItem
            // that matches none of the four subclasses is sent as TYPE_MESSAGE.
            when (feed) {
                is WebsiteFeedItem -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, MessageFeedItem.TYPE_WEBSITE)
                }
                is ArticleFeedItem -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, MessageFeedItem.TYPE_ARTICLE)
                }
                is EventFeedItem -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, MessageFeedItem.TYPE_EVENT)
                }
                is ImageFeedItem -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, MessageFeedItem.TYPE_IMAGE)
                }
                else -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, MessageFeedItem.TYPE_MESSAGE)
                }
            }

            return intent
        }
    }

    /**
     * Filled by the inject call in onCreate, which must run before the view model is built,
     * because the repository is passed into it.
     */
    @Inject lateinit var feedRepository: FeedRepository

    /**
     * These views are assigned during onCreate's setup calls. addTransitionListener touches
     * appBar, customToolBar, closeButton and formLayout, so it has to run after customAppBar,
     * setupFormLayout and the closeButton lookup.
     */
    lateinit var cardView: CardView
    lateinit var closeButton: ImageView
    lateinit var formLayout: View
    lateinit var pinnedImageView: ImageView
    lateinit var customToolBar: Toolbar
    lateinit var appBar: AppBarLayout

    private lateinit var viewModel: FeedDetailLifecycle.ViewModel

    /**
     * True when the user has reduce-animation on, or when position is -1. When true, no enter
     * transition is postponed and the header and form are set straight to their final alpha.
     */
    private var reduceAnimation = false
    /**
     * Raised by addComments when newest comments arrive and cleared by the recycler's layout
     * listener after it scrolls to them, so only a list that grew from a new comment triggers the
     * scroll.
     */
    private var commentAdded = false

    /**
     * True only for a plain message, which shows no image card.
     */
    private var isMessageFeedItem = false
    /**
     * Sent back as post_deleted in the result intent once onPostDeleted fires.
     */
    private var postDeleted = false

    var started = true

    /**
     * Lazy, so the Analytics instance is fetched on first use; that first use is in onCreate after
     * super.onCreate, when the context is ready.
     */
    private val feedTracker: FeedItemEventTracker by lazy {
        FeedItemEventTracker(Analytics.getInstance(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that the value is already in place while the base
        // class's onCreate runs.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(this).inject(this)
        setContentView(R.layout.activity_feed_detail)
        // Read before setupFormLayout and buildCommentListLayout, which hide the whole comment
        // form and list when the feature is off.
        showComments = Features.with(this).hasFeature("feature.comment_to_post")
        viewModel = FeedDetailViewModel(
                PrilatiaApplication.instance(this),
                intent,
                feedRepository
        )
        // Attached before any other view model call, so that its callbacks have a view to reach.
        viewModel.onViewAttached(this)
        // With the setting off, position 3 gives false, an animated entry; position -1 gives true.
        // With the setting on, the result is always true.
        reduceAnimation = if (!PersistenceUtil.getReduceAnimationSetting(this))
            viewModel.position == -1
        else
            true
        if(!reduceAnimation) {
            // Postponed here and resumed by the pre-draw listener that addTransitionListener
            // registers. The two must stay paired, or the entry waits with nothing to start it.
            ActivityCompat.postponeEnterTransition(this)
        }
        feedTracker.onFeedDetailOpened(reduceAnimation)
        closeButton = findViewById(R.id.closeButton)
        closeButton.setOnClickListener { onBackPressed() }

        // Order matters. customAppBar and setupFormLayout assign the views used by
        // addTransitionListener, buildCardLayout assigns commentTextView, and
        // buildCommentListLayout installs the adapter. All of this must happen before
        // loadInitialComments can deliver comments.
        customAppBar()

        setupFormLayout()
        buildCardLayout(viewModel.feedItem)
        buildCommentListLayout()
        addTransitionListener()
        viewModel.loadInitialComments()
    }

    override fun onDestroy() {
        // Clears the shared post id so it no longer names this post once the screen is gone.
        CURRENT_POST_ID = -1
        viewModel.onViewDetached()
        super.onDestroy()
    }

    /**
     * Fills the card from the post. It sets type-specific label and title text, sizes the image,
     * and sets the author line, linkified message, avatar, like control, pinned badge and
     * author-only menu. It also assigns commentTextView and pinnedImageView, which later callbacks
     * use.
     */
    private fun buildCardLayout(feedItem: MessageFeedItem) {
        this.cardView = findViewById(R.id.cardView)
        val imageCardView = cardView.findViewById<View>(R.id.imageCardView)
        val contentLayout = cardView.findViewById<ConstraintLayout>(R.id.content)
        val eventTitleTextView = cardView.findTextView(R.id.eventTitleTextView)
        val eventDescTextView = cardView.findTextView(R.id.eventDescTextView)
        val labelTextView = cardView.findTextView(R.id.labelTextView)
        val backdropImageView = findViewById<ImageView>(R.id.backdropImageView)
        var backDrop = findViewById<View>(R.id.backDrop)
        val nameTextView = cardView.findTextView(R.id.nameTextView)
        val subtitleTextView = cardView.findTextView(R.id.subtitleTextView)
        val timeTextView = cardView.findTextView(R.id.timeTextView)
        val profileImage = cardView.findViewById<CircleImageView>(R.id.avatarImageView)
        val messageTextView = cardView.findTextView(R.id.messageTextView)
        val likeView = cardView.findViewById<LikeView>(R.id.likeButton)
        val likeTextView = cardView.findTextView(R.id.likeNumberTextView)
        val commentButton = cardView.findViewById<ImageView>(R.id.commentButton)
        commentTextView = cardView.findTextView(R.id.commentNumberTextView)
        pinnedImageView = cardView.findViewById(R.id.pinnedImageView)
        val moreButton = cardView.findViewById<ImageView>(R.id.buttonMore)

        // set card view transition name
        ViewCompat.setTransitionName(cardView, VIEW_NAME_HEADER_CARD_VIEW)

        // set text & image
        if (feedItem is WebsiteFeedItem) {
            val defaultWebTitle = getString(R.string.FeedFragment_feed_item_website_title)
            labelTextView.text = feedItem.getWebsiteTitle(defaultWebTitle)
            eventTitleTextView.text = feedItem.getTitle()
            eventDescTextView.text = feedItem.getDescription()
            isMessageFeedItem = false

        } else if (feedItem is ArticleFeedItem) {
            labelTextView.text = getString(R.string.FeedFragment_feed_item_article_title)
            eventTitleTextView.text = feedItem.getTitle()
            eventDescTextView.text = feedItem.getDescription()
            isMessageFeedItem = false

        } else if (feedItem is EventFeedItem) {
            labelTextView.text = getString(R.string.FeedFragment_feed_item_event_title)
            eventTitleTextView.text = feedItem.getTitle()
            eventDescTextView.text = feedItem.getEventTimeString(this)
            isMessageFeedItem = false

        } else if (feedItem is ImageFeedItem) {
            labelTextView.visibility = View.GONE
            eventTitleTextView.visibility = View.GONE
            eventDescTextView.visibility = View.GONE
            isMessageFeedItem = false

        }else {
            // With no image card shown, the close button switches to its dark icon.
            imageCardView.visibility = View.GONE
            closeButton.setImageResource(R.drawable.ic_close_dark)
            isMessageFeedItem = true
        }


        // if it's ImageFeedItem, adjust card ratio according to image ratio
        if (feedItem is ImageFeedItem) {
            // For example, on a 1080 px screen where 32 dp is 84 px, maxWidth is 996. A 800x600
            // image gives locationViewRatio 1.245 and a load height of 747. imageRatio 0.75 gives
            // ratioH 3, so the backdrop is constrained to "4:3".
            val maxWidth = (AppUtil.getScreenWidth(this) - AppUtil.dpToPixel(32f))
            val locationViewRatio = maxWidth.toDouble() / feedItem.width
            val locationViewHeight = (feedItem.height * locationViewRatio).toInt()
            val imageRatio = feedItem.height.toDouble() / feedItem.width
            val baseWidthRatio = 4
            // The height part is rounded to a whole number against a width of 4, so the shape is
            // approximate. A 1000x333 image gives 1.33, which rounds to 1 and produces "4:1".
            val ratioH = Math.round(baseWidthRatio * imageRatio).toInt()
            val ratioString = String.format("%d:%d", baseWidthRatio, ratioH)
            // The ConstraintSet is cloned from the current layout, edited and applied back; only
            // the backdrop's dimension ratio changes.
            val set = ConstraintSet()
            set.clone(contentLayout)
            set.setDimensionRatio(backdropImageView.id, ratioString)
            set.applyTo(contentLayout)

            // Image posts hide the backDrop view and load the attached photo at the computed width
            // and height instead of a background image.
            backDrop.visibility = View.GONE
            backdropImageView.setFeedPhotoImage(this,
                    feedItem.attachedImage, maxWidth, locationViewHeight)

        } else {
            backdropImageView.setFeedBackground(this, feedItem.getImageUrl())

        }

        nameTextView.text = feedItem.author.getDisplayName()
        timeTextView.text = feedItem.getTimeReadable(this)
        subtitleTextView.text = feedItem.author.getDisplaySubtitle()

        // Enable clickable URLs.
        messageTextView.text = feedItem.message
        // Turns web URLs in the message into links. The listener opens each link through
        // OptixNavUtils and returns true, so the default link handling is skipped.
        val bmm: BetterLinkMovementMethod = BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, messageTextView)
        bmm.setOnLinkClickListener { _, url ->
            OptixNavUtils.openChromeTab(this, url)
            true /* Consume the event */
        }

        val orderImageSize = AppUtil.dpToPixel(40f)
        profileImage.loadAvatar(
                feedItem.getAvatarUrl(),
                orderImageSize,
                feedItem.author.firstName,
                feedItem.author.surname
        )

        // A negative count shows "0 like"; any other count shows "<n> likes", so 1 shows "1
        // likes". The same expression is repeated in the like click handler.
        likeTextView.text = if (feedItem.likeCount < 0) "0 like" else "${feedItem.likeCount} likes"
        likeTextView.setPadding(0, AppUtil.dpToPixel(6f), AppUtil.dpToPixel(6f), AppUtil.dpToPixel(6f))
        // The lambda reads feedItem.likeCount when tapped, so the like list opens with the count
        // as changed locally by the like button.
        likeTextView.setOnClickListener {
            FeedLikeActivity.start(this, feedItem.postId, feedItem.likeCount)
        }

        profileImage.setOnClickListener {
            openUserProfile(feedItem.author)
        }

        nameTextView.setOnClickListener {
            openUserProfile(feedItem.author)
        }

        // The comment button and count are hidden on this card whatever showComments is. The count
        // text is still updated by the comment callbacks.
        commentButton.visibility = View.GONE
        commentTextView.visibility = View.GONE

        // Passing false sets the initial like state without playing the like animation.
        if (feedItem.liked == MessageFeedItem.LIKED)
            likeView.like(false)
        else
            likeView.unlike(false)


        // Optimistic toggle. After asking the view model to like or unlike, the state and count on
        // feedItem change at once without waiting for a reply. For example, an unliked post with 4
        // likes becomes liked with 5, and createReturnIntent hands these values back.
        likeView.setOnClickListener {
            if (feedItem.liked == MessageFeedItem.UNLIKED) {
                viewModel.likeFeed(feedItem.postId)
                likeView.like(true)

                feedItem.liked = MessageFeedItem.LIKED
                feedItem.likeCount += 1

            } else {
                viewModel.unlikeFeed(feedItem.postId)
                likeView.unlike(true)

                feedItem.liked = MessageFeedItem.UNLIKED
                feedItem.likeCount -= 1
            }

            likeTextView.text = if (feedItem.likeCount < 0) "0 like" else "${feedItem.likeCount} likes"
        }

        if (feedItem.isPinned)
            pinnedImageView.visibility = View.VISIBLE
        else
            pinnedImageView.visibility = View.GONE

        // The more menu, whose only action is deleting the post, is shown only when a signed-in
        // user exists and authored the post. The click listener is set either way.
        val user = viewModel.user
        if (user != null && user.userId == feedItem.author.userId) {
            moreButton.visibility = View.VISIBLE
        } else {
            moreButton.visibility = View.GONE
        }
        moreButton.setOnClickListener { v -> showMorePopup(v) }

    }

    /**
     * Set up the header: transition name, location title, menu icon and profile image
     */
    private fun customAppBar() {
        // The app bar carries the header transition name; it is faded out once the entry animation
        // ends.
        appBar = findViewById(R.id.appBar)
        customToolBar = findViewById(R.id.fakeToolbar)
        ViewCompat.setTransitionName(appBar, VIEW_NAME_HEADER_APP_BAR)

        // header info
        var headerTitle = intent.getStringExtra(VIEW_NAME_HEADER_LOCATION_NAME)
        if (headerTitle == null)
            headerTitle = ""
        val inVenue = intent.getBooleanExtra(VIEW_NAME_HEADER_CHECKED_IN, false)
        val hasNotification = intent.getBooleanExtra(VIEW_NAME_HEADER_HAS_NOTIFICATION, false)

        var menuImageView = findViewById<ImageView>(R.id.menu_icon)
        if (hasNotification) {
            menuImageView.setImageResource(R.drawable.ic_menu_dot_dark)
        } else {
            menuImageView.setImageResource(R.drawable.ic_menu_dark)
        }

        // header title
        val locationTextView = findViewById<TextView>(R.id.venueNameToolbarTextView)
        locationTextView.text = headerTitle

        // header icon
        val headIconView = findViewById<ProfileHeadImageView>(R.id.timeline_header_profile_image)
        val user = viewModel.user

        // With a default or missing photo, it draws a bitmap of the user's initial at the header
        // size. Otherwise it loads the large image path, resized and centre-cropped. The user may
        // be null, so each field is read with a safe call.
        if (User.isUsingDefaultPhoto(user?.imageLgPath)) {
            val initial = User.getInitial(user?.firstname, user?.lastname, user?.email)
            val iconSize = resources.getDimensionPixelSize(R.dimen.profile_header_image_size)
            val bitmap = InitialAvatarImage.getBitmapFromInitial(this, initial, iconSize, 15, R.color.white_primary, R.color.black_secondary)
            headIconView.setImageBitmap(bitmap)
        } else {
            Picasso.with(this)
                    .load(user?.imageLgPath)
                    .resizeDimen(R.dimen.profile_header_image_size, R.dimen.profile_header_image_size)
                    .centerCrop()
                    .into(headIconView)
        }
        headIconView.setInVenue(inVenue)
    }

    /**
     * Wires up the comment section: load-more row, adapter, delete callback and layout manager. It
     * sets the starting label and loading pulse from the comment total, and the auto-scroll that
     * follows a newly added comment.
     */
    private fun buildCommentListLayout() {
        var loadMoreLayout = findViewById<View>(R.id.loadMoreLayout)
        nestedScrollView = findViewById(R.id.nestedScrollView)
        recyclerView = findViewById(R.id.recyclerView)
        commentLoadingView = findViewById(R.id.loadingCommentItem)

        loadMoreTextView = loadMoreLayout.findTextView(R.id.titleTextView)

        // Hides the comment list, loader and load-more row when the comment feature is off; the
        // listeners below are still installed.
        if (!showComments) {
            loadMoreLayout.visibility = View.GONE
            loadMoreTextView.visibility = View.GONE
            commentLoadingView.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }

        // The label's text is the state. Tapping loads older comments only while it reads the
        // load-more string; in the "all" or "no comment" state the tap does nothing.
        loadMoreLayout.setOnClickListener {
            if (loadMoreTextView.text != getString(R.string.FeedDetail_comment_load_more)) {
                // It's on "No more comment" state
            } else {
                // Load older comment
                viewModel.loadOldComments()
            }
        }

        // Starts in the "all comments" state. It is switched below to "no comment" when the total
        // is zero, or later by showComments to load-more.
        loadMoreTextView = loadMoreLayout.findTextView(R.id.titleTextView)
        loadMoreTextView.text = getString(R.string.FeedDetail_comment_all)

        val topBorder = loadMoreLayout.findViewById<View>(R.id.sectionTopBorder)

        topBorder.visibility = View.GONE

        val feedCommentAdapter = FeedCommentAdapter(this)

        // Set comment delete listener
        feedCommentAdapter.clickListener = (object: CommentItemClickListener {
            override fun onCommentItemDeleted(position: Int) {
                viewModel.deleteComment(position)
            }
        })

        // reverseLayout with stackFromEnd places adapter index 0 at the bottom with higher indexes
        // above it, and keeps the items packed against the bottom.
        val layoutManager = LinearLayoutManager(this).apply {
            this.stackFromEnd = true
            this.reverseLayout = true
        }

        // With comments expected, the placeholder pulse runs until animateCommentList fades it
        // out. With none, the placeholder is hidden and the label reads "no comment" at once.
        if(viewModel.totalCommentCount > 0) {
            animateLoadingPulse(true)
        } else{
            loadMoreTextView.text = getString(R.string.FeedDetail_comment_no_comment)
            commentLoadingView.visibility = View.GONE
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = feedCommentAdapter
        // Nested scrolling is turned off so that the outer NestedScrollView scrolls the list
        // together with the card.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)

        // Scroll to the bottom after the new comment is added.
        recyclerView.addOnLayoutChangeListener {
            // bottom only grows when rows are added. Requiring commentAdded as well limits the
            // auto-scroll to newly added latest comments, not the first load or older pages.
            _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom > oldBottom && commentAdded) {
                scrollCommentToBottom()

                // Reset the commentAdded flag
                commentAdded = false

            } else {
                // It should be on the initial start-up.
            }
        }
    }

    /**
     * Sets up the comment form. The send button and the keyboard's send action both post the
     * trimmed text, and an empty post with no comments and no image opens the keyboard on its own.
     */
    private fun setupFormLayout() {
        formLayout = findViewById(R.id.formLayout)
        formEditText = findViewById(R.id.formEditText)

        if (!showComments) {
            formEditText.visibility = View.GONE
            formLayout.visibility = View.GONE
        } else {
            val sendButton = findViewById<ImageButton>(R.id.sendButton)

            OptixViewUtils.tintDrawable(
                    sendButton.drawable,
                    ContextCompat.getColor(this, R.color.black_secondary)
            )

            sendButton.setOnClickListener {

                // Send out the comment to the server
                val comment = formEditText.text.trim().toString()
                if (comment.isNotEmpty()) {
                    feedTracker.onFeedItemCommentCreated()
                    viewModel.createComment(comment)

                    // The field is cleared and the keyboard hidden after sending. currentFocus may
                    // be null, in which case a null token is passed.
                    formEditText.setText("")
                    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }

            // Tapping the field scrolls to the latest comments after a short delay, which leaves
            // the keyboard time to open.
            formEditText.setOnClickListener {
                scrollCommentToBottom(true)
            }
            // Send the comment from the keyboard's send action
            formEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // The send action reuses the button's click path, so the same empty check and
                    // tracking apply. Returning true marks the action as handled.
                    sendButton.performClick()
                    true
                } else {
                    false
                }
            }

            // When there are no comments and no image, the keyboard opens after 500 ms. The delay
            // lets the layout settle first. Image posts check attachedImage, all others check
            // getImageUrl.
            if (viewModel.totalCommentCount == 0) {
                // NO COMMENT
                if (viewModel.feedItem is ImageFeedItem) {
                    if ((viewModel.feedItem as ImageFeedItem).attachedImage.isEmpty()) {
                        Handler().postDelayed({
                            showKeyboard()
                        }, 500)
                    }
                } else {
                    if (viewModel.feedItem.getImageUrl().isEmpty()) {
                        Handler().postDelayed({
                            showKeyboard()
                        }, 500)
                    }
                }
            }
        }
    }


    private fun scrollCommentToBottom(delay: Boolean) {
        // Runs the scroll 300 ms later on the handler of the calling thread, the main thread here.
        Handler().postDelayed({
            scrollCommentToBottom()
        }, 300)
    }

    // This method is to scroll to the bottom of the comment section.
    private fun scrollCommentToBottom() {
        // Scrolls by the distance between the last child's bottom plus padding and the visible
        // bottom edge. For example, a height of 1000, a bottom of 2400, padding of 40 and scrollY
        // of 600 give a scroll of 840. A height of 0 before layout skips the scroll.
        val scrollViewHeight = nestedScrollView.height

        if (scrollViewHeight > 0) {
            val lastView = nestedScrollView.getChildAt(nestedScrollView.childCount - 1)
            val lastViewBottom = lastView.bottom + nestedScrollView.paddingBottom
            val deltaScrollY = lastViewBottom - scrollViewHeight - nestedScrollView.scrollY

            nestedScrollView.smoothScrollBy(0, deltaScrollY)
        }
    }

    /**
     * With reduced animation, it sets the header hidden and the close button and form shown at
     * once. Otherwise it names the system bars once before the first draw, resumes the postponed
     * entry, and fades the same views when the shared-element transition ends.
     */
    private fun addTransitionListener() {
        if (reduceAnimation) {
            appBar.alpha = 0f
            customToolBar.alpha = 0f
            customToolBar.visibility = View.GONE

            closeButton.alpha = 1f
            formLayout.alpha = 1f

        } else {
            val set = window.sharedElementEnterTransition
            /** only animate status bar, navigation bar, card view  */
            val decor = getWindow().decorView
            // The listener removes itself on the first pre-draw, so the names are set and the
            // entry resumed exactly once. Returning true lets that frame draw.
            decor.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    decor.viewTreeObserver.removeOnPreDrawListener(this)

                    // set to VIEW_NAME_HEADER_STATUS_BAR transition name
                    val statusBar = decor.findViewById<View>(android.R.id.statusBarBackground)
                    val navigationBar = decor.findViewById<View>(android.R.id.navigationBarBackground)

                    // set specific transition name only for the status bar, navigation bar
                    if (statusBar != null) {
                        ViewCompat.setTransitionName(statusBar, VIEW_NAME_HEADER_STATUS_BAR)
                    }
                    if (navigationBar != null) {
                        ViewCompat.setTransitionName(navigationBar, VIEW_NAME_HEADER_NAV_BAR)
                    }

                    // Resumes the entry postponed in onCreate, now that the bars carry the names
                    // paired in getBundle.
                    startPostponedEnterTransition()
                    return true
                }
            })

            // The window may have no shared-element enter transition. In that case no end listener
            // is added and the header and form keep their current alpha.
            if (set != null) {
                // Fade the header and form once the shared element transition has finished
                set.addListener(object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition) {
                    }

                    override fun onTransitionEnd(transition: Transition) {
                        // The listener removes itself first so the fades run only once, for
                        // example not again on the return transition that reuses this transition.
                        transition.removeListener(this)
                        animateView(appBar, "alpha", 0f, 250)
                        animateView(customToolBar, "alpha", 0f, 250) {
                            customToolBar.visibility = View.GONE
                        }
                        animateView(closeButton, "alpha", 1f, 250)
                        animateView(formLayout, "alpha", 1f, 250)
                    }

                    override fun onTransitionCancel(transition: Transition) {
                    }

                    override fun onTransitionPause(transition: Transition) {
                    }

                    override fun onTransitionResume(transition: Transition) {
                    }
                })
            }
        }
    }

    private fun showKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard without forcing it, and the comments are then
        // scrolled into view.
        inputManager.showSoftInput(formEditText, InputMethodManager.SHOW_IMPLICIT)
        scrollCommentToBottom(true)
    }

    override fun onBackPressed() {
        // An activity embedded in a parent sets the parent's result; otherwise it sets its own.
        // The result is set before super.onBackPressed finishes the screen.
        if (parent == null) {
            setResult(RESULT_OK, createReturnIntent())
        } else {
            parent.setResult(RESULT_OK, createReturnIntent())
        }

        super.onBackPressed()
    }

    fun animateView(
            view: View,
            propertyName: String,
            value: Float,
            durationInMilli: Long,
            func: ()-> Unit = {}
    ) {
        // Animates the named float property from its current value to value; func runs when the
        // animation ends and does nothing by default.
        val animator = ObjectAnimator.ofFloat(view, propertyName, value)
        animator.duration = durationInMilli
        animator
                .withEndAction {
                    func()
                }
        animator.start();
    }

    private fun createReturnIntent(): Intent {
        // Returns the list position with the like and comment state as last seen here, including
        // optimistic like changes, plus whether the post was deleted, so the caller can update its
        // list row.
        val returnIntent =  Intent()
        returnIntent.putExtra("feed_position", viewModel.position)
        returnIntent.putExtra("liked", viewModel.feedItem.liked)
        returnIntent.putExtra("likeCount", viewModel.feedItem.likeCount)
        returnIntent.putExtra("commentCount", viewModel.feedItem.commentCount)
        returnIntent.putExtra("post_deleted", postDeleted)
        return returnIntent
    }

    /**
     * Passes the animation flag through to the base class's loading screen.
     */
    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    override fun showError(e: Throwable) {
        // The error dialog's OK button takes no action beyond closing the dialog.
        val action
                = ApiErrorDialogButton("OK", Runnable { })
        handleErrors(e, action)
    }

    /**
     * Starts or stops both placeholder pulse lines together; buildCommentListLayout starts them
     * and animateCommentList stops them.
     */
    private fun animateLoadingPulse(animate: Boolean){
        val titleLoader = commentLoadingView.findViewById<PulseLoaderLayout>(R.id.titleLoaderView)
        val textLine1Loader = commentLoadingView.findViewById<PulseLoaderLayout>(R.id.textLine1LoaderView)

        if (animate) {
            titleLoader.startRefreshing()
            textLine1Loader.startRefreshing()

        } else {
            titleLoader.stopRefreshing()
            textLine1Loader.stopRefreshing()
        }
    }

    private fun animateCommentList() {
        // The placeholder is faded out only when comments were expected, because a zero total
        // already hid it in buildCommentListLayout. The pulse is stopped once the fade ends, and
        // the list then fades in to full alpha.
        if(viewModel.totalCommentCount > 0) {

            val loadingAnimator = commentLoadingView.animate()
            loadingAnimator.alpha(0f)
            loadingAnimator.setDuration(250)
            loadingAnimator.setInterpolator(LinearInterpolator())
            loadingAnimator.withEndAction {
                commentLoadingView.visibility = View.GONE
                animateLoadingPulse(false)
            }
            loadingAnimator.start()
        }
        val animator = recyclerView.animate()
        animator.alpha(1f)
        animator.setDuration(250)
        animator.setInterpolator(LinearInterpolator())
        animator.start()

    }

    /**
     * Replaces the whole list and sets the load-more label. With a page of 10 and a total of 25
     * the label reads load-more. With 10 of exactly 10, or 4 of 4, it reads "all". With an empty
     * list it reads "no comment".
     */
    override fun showComments(comments: List<FeedComment>) {
        val adapter: FeedCommentAdapter = recyclerView.adapter as FeedCommentAdapter
        adapter.comments = comments
        adapter.notifyDataSetChanged()
        commentTextView.text = viewModel.totalCommentCount.toString()

        if (comments.size == NUMBER_OF_NEW_COMMENTS_TO_LOAD) {

            if (viewModel.totalCommentCount > NUMBER_OF_NEW_COMMENTS_TO_LOAD) {
                // Has more comments.
                // Set the view state to "View 10 more comments".
                loadMoreTextView.text = getString(R.string.FeedDetail_comment_load_more)
                animateCommentList()
                return

            }
        }

        if (comments.isEmpty()) {
            // No comment.
            loadMoreTextView.text = getString(R.string.FeedDetail_comment_no_comment)
        } else {
            // There are comments, but no more than NUMBER_OF_NEW_COMMENTS_TO_LOAD in total.
            // So, set the text with "All comments".
            loadMoreTextView.text = getString(R.string.FeedDetail_comment_all)
        }
        animateCommentList()

    }

    /**
     * With loadLatest, it appends new comments, adds their count to the running total and flags
     * the auto-scroll. Otherwise it prepends an older page, where a full page of 10 keeps the
     * load-more label and a shorter page switches it to "all".
     */
    override fun addComments(comments: List<FeedComment>, loadLatest: Boolean) {
        val adapter: FeedCommentAdapter = recyclerView.adapter as FeedCommentAdapter
        if (loadLatest) {
            // Load latest comment (append to the last of list)
            adapter.addLatestItems(comments)

            // Scroll to the bottom later in listener
            commentAdded = true

            // The total is kept in the view model, so later pages and deletes build on it. For
            // example, a total of 3 plus one new comment shows 4.
            viewModel.totalCommentCount += comments.size
            commentTextView.text = if (viewModel.totalCommentCount < 0) {
                "0"
            } else {
                viewModel.totalCommentCount.toString()
            }

            // The first comment on an empty post changes the "no comment" label to "all"; a
            // non-empty list keeps its current label.
            if (comments.isNotEmpty()) {
                // If previous text was "No comment", set it to "All comments".
                if (loadMoreTextView.text == getString(R.string.FeedDetail_comment_no_comment))
                    loadMoreTextView.text = getString(R.string.FeedDetail_comment_all)
            }

        } else {
            // Load older comment (prepend to the first of the list)
            adapter.addOldItems(comments)

            if (comments.size == NUMBER_OF_NEW_COMMENTS_TO_LOAD) {
                // A full page of old comments was loaded.
                // Keep the "Load more(View more comment)".
                loadMoreTextView.text = getString(R.string.FeedDetail_comment_load_more)

            } else {
                // The remaining number of old comments are less than NUMBER_OF_NEW_COMMENTS_TO_LOAD.
                // Set it to "All comments".
                loadMoreTextView.text = getString(R.string.FeedDetail_comment_all)
            }
        }
    }

    /**
     * Removes the row at the given adapter position and decrements the shared total, showing 0
     * rather than a negative number.
     */
    override fun commentDeleted(position: Int) {
        feedTracker.onFeedItemCommentDeleted()

        val adapter: FeedCommentAdapter = recyclerView.adapter as FeedCommentAdapter
        adapter.removeItem(position)
        viewModel.totalCommentCount--
        commentTextView.text = if (viewModel.totalCommentCount < 0) {
            "0"
        } else {
            viewModel.totalCommentCount.toString()
        }

        // Only the "all" state falls back to "no comment" when the total reaches 0; a load-more
        // label is left as it is.
        if (loadMoreTextView.text == getString(R.string.FeedDetail_comment_all)) {

            if (viewModel.totalCommentCount == 0) {
                // Change the list to the state "No more comment"
                loadMoreTextView.text = getString(R.string.FeedDetail_comment_no_comment)
            }
        }
    }

    override fun onPostDeleted() {
        // The flag is set before onBackPressed so that the result intent reports the post as
        // deleted.
        postDeleted = true
        onBackPressed()
    }

    /** member variables  */
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var recyclerView: RecyclerView   // Comment RecyclerView
    private lateinit var loadMoreTextView: TextView
    private lateinit var commentLoadingView: View
    private lateinit var formEditText: EditText
    private lateinit var commentTextView: TextView

    /**
     * Default only; onCreate overwrites it from the feature check before any layout method reads
     * it.
     */
    private var showComments = true

    private fun showMorePopup(view: View) {
        val popup = PopupMenu(this, view)
        popup.inflate(R.menu.popup_menu_feed_item)
        // Every item in this popup deletes the current post through the view model; onPostDeleted
        // then closes the screen.
        popup.setOnMenuItemClickListener {
            viewModel.deletePost(viewModel.feedItem)
            true
        }

        popup.show()
    }

    private fun openUserProfile(person: Person) {
        feedTracker.onFeedItemUserClicked()
        // Builds a minimal User from the post author, using an empty name or member id 0 where the
        // author's field is null, and opens that member's profile.
        val user = User(person.userId)
        user.firstname = person.firstName ?: ""
        user.lastname = person.surname ?: ""
        user.memberId = person.memberId ?: 0

        OptixNavUtils.Connect.showMemberProfile(this, user)
    }

}
