/*
 * Shows the users who liked a feed post. `start` puts the post id and like count into the intent.
 * `onCreate` injects the repository and builds a view model that reads those extras. `onResume`
 * attaches the activity as the view, which starts a load, and `onPause` detaches it. Results come
 * back through `showRefreshing`, `showLikedUsers` and `showError`; `showLikedUsers` retitles the
 * toolbar with the loaded count and installs an adapter whose rows open a member profile.
 */
package prilatia.net.optixapp.feed.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.feed.model.LikedUser
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.utilities.loadAvatar

class FeedLikeActivity : GenericActivity(), FeedLikeLifeCycle.View {

    companion object {
        @JvmStatic
        fun start(context: Context, postId: Int, numberOfLikes: Int) {
            // These extra keys must match the ones `FeedLikeViewModel` reads; if either is
            // missing, it falls back to -1 for the post id and 0 for the count.
            context.startActivity(Intent(context, FeedLikeActivity::class.java).apply {
                putExtra("post_id", postId)
                putExtra("number_of_likes", numberOfLikes)
            })
        }
    }

    @Inject
    lateinit var feedRepository: FeedRepository

    private lateinit var viewModel: FeedLikeViewModel

    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_like)

        // Injection has to happen before the view model is built, because reading the lateinit
        // `feedRepository` earlier would throw.
        PrilatiaApplication.appComponent(this).inject(this)

        viewModel = FeedLikeViewModel(intent, feedRepository)

        // The title first uses the count the caller passed, e.g. "12 likes", until a loaded list
        // replaces it.
        setupDefaultToolbar("${viewModel.numberOfLikes} likes")
    }

    override fun onResume() {
        super.onResume()
        // Attaching triggers `loadLikes`, so each resume fetches the likes again.
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        // The view model drops its reference to this activity and clears its subscriptions, so
        // later results are not delivered here while paused.
        viewModel.onViewDetached()
    }

    override fun showLikedUsers(likedUsers: MutableList<LikedUser>) {
        // The title switches to the size of the loaded list, which can differ from the count
        // passed to `start`, e.g. 12 passed but 11 returned gives "11 likes".
        setupDefaultToolbar("${likedUsers.size} likes")

        recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // A new adapter is set each time a list arrives, and it holds the same list instance
        // rather than a copy.
        recyclerView.adapter = ListAdapter(this, likedUsers)
    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    override fun showError(e: Throwable) {
        // The button action is an empty `Runnable`, so the dialog offers no retry.
        handleErrors(e, ApiErrorDialogButton("OK", Runnable { }))
    }

    // Adapter listing the users who liked the post
    private class ListAdapter(private val context: Context, val likedUsers: MutableList<LikedUser>) : RecyclerView.Adapter<MembersViewHolder>() {
        /**
         * Created once from the context and reused for every row.
         */
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersViewHolder {
            // `attachToRoot` is false because the `RecyclerView` adds the row to the parent
            // itself.
            val view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle, parent, false)
            return MembersViewHolder(view)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: MembersViewHolder, position: Int) {
            val likedUser = likedUsers[position]

            holder.topPadding.visibility = View.VISIBLE
            holder.titleTextView.text = "${likedUser.name} ${likedUser.surname}"
            holder.subtitleTextView.text = likedUser.getDisplaySubtitle()
            // A null `largeImage` is passed as an empty string, and the avatar size is 40dp
            // converted to pixels.
            holder.avatarImageView.loadAvatar(likedUser.largeImage ?: "", AppUtil.dpToPixel(40f), likedUser.name, likedUser.surname)

            // Tapping a row builds a `User` from the liked user's fields and opens that member's
            // profile.
            holder.itemView.setOnClickListener {
                val user = User(likedUser.userId).apply {
                    memberId = likedUser.memberId
                    firstname = likedUser.name
                    lastname = likedUser.surname
                    company = likedUser.company
                    imageLgPath = likedUser.largeImage
                    firstname = likedUser.name
                    firstname = likedUser.name
                }
                OptixNavUtils.Connect.showMemberProfile(context, user)
            }
        }

        override fun getItemCount(): Int {
            // The count follows the list given at construction.
            return likedUsers.size
        }

    }

    /**
     * Looks up the row's subviews once per holder, so binding does not search the layout again.
     */
    class MembersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val topPadding: View = itemView.findViewById<View>(R.id.sectionTopPadding)
        val avatarImageView: ImageView = itemView.findViewById<View>(R.id.avatarImageView) as ImageView
        val titleTextView: TextView = itemView.findViewById<View>(R.id.titleTextView) as TextView
        val subtitleTextView: TextView = itemView.findViewById<View>(R.id.subtitleTextView) as TextView
    }

}
