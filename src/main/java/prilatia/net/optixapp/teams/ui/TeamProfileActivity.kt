/*
 * Shows one team's profile: a team ID taken from the launch intent feeds a TeamProfileViewModel,
 * which gets this activity as its view in onResume and loses it in onPause, and whose results
 * arrive through showTeamProfile or showError. showTeamProfile fills the header, the optional
 * detail rows, the specialty chips and the member strip. The member strip starts collapsed while
 * overrideTouchEvents is true: members are stacked with negative translations, and those beyond
 * maxItems become a "+N" bubble or are hidden. A click on the strip clears that flag and rebinds
 * every item, and RecyclerViewAnimator then slides each avatar back to its natural place.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.dimen
import prilatia.net.optixapp.utilities.failNoValue
import prilatia.net.optixapp.utilities.screenWidth
import prilatia.net.optixapp.utilities.setText
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.ClickableRecyclerView

class TeamProfileActivity : GenericActivity(),
    TeamProfileLifecycle.View {

    internal val recyclerView: ClickableRecyclerView by bind(R.id.peopleRecyclerView)

    @Inject lateinit var userRepository: UserRepository
    private lateinit var viewModel: TeamProfileLifecycle.ViewModel

    private val titleTextView: TextView by bind(R.id.teamTitleTextView)
    private val logoImageView: ImageView by bind(R.id.logoImageView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(this).inject(this)

        // -1 marks a missing extra, so getStartingIntent is the expected way to launch this
        // screen; the key must match the one written there.
        val teamId = intent.getIntExtra("team_id", -1)
        if (teamId == -1) {
            failNoValue("You must start this activity with team ID.")
        }

        // The view model is built here but only receives this view in onResume, so showTeamProfile
        // and showError come after the layout and recycler view below are ready.
        viewModel = TeamProfileViewModel(userRepository, teamId)

        setContentView(R.layout.activity_team_profile)
        setupDefaultToolbar("")
        prepareRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onViewDetached()
    }

    private fun prepareRecyclerView() {
        // A reversed horizontal layout, fed the reversed member list, keeps members in their
        // original order while anchoring the strip at the far end.
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
            .apply {
                stackFromEnd = true
            }

        // The same padding dimen is part of the adapter's maxItems width, so the decoration and
        // the overflow count stay consistent.
        recyclerView.addItemDecoration(ItemDecorator(dimen(R.dimen.team_profile_page_person_item_padding)))
        recyclerView.itemAnimator = RecyclerViewAnimator()
        recyclerView.adapter = RecyclerAdapter()

        // The whole strip acts as one tap target; a single click expands it permanently, because
        // nothing sets overrideTouchEvents back to true.
        recyclerView.setOnClickListener {
            unlockRecyclerView()
        }
    }

    private fun unlockRecyclerView() {
        recyclerView.overrideTouchEvents = false

        // Each notifyItemChanged is a change event rather than a full reset, so the item
        // animator's animateChange runs for every row and animates it out of its collapsed offset.
        val adapter = recyclerView.adapter!!
        for (i in 0 until adapter.itemCount) {
            recyclerView.adapter!!.notifyItemChanged(i, null)
        }
    }

    override fun showTeamProfile(team: Organization) {
        titleTextView.text = team.name

        findViewById<View>(R.id.aboutLayout)
            .findViewById<TextView>(R.id.titleTextView).text = getString(R.string.generic_about)
        findViewById<View>(R.id.aboutLayout)
            .findViewById<TextView>(R.id.subtitleTextView)
            .setText(team.profile, R.string.team_profile_fallback_desc)

        // Optional rows stay hidden unless their value is present; nothing hides them again, so a
        // later call with less data leaves earlier rows visible.
        if (!team.headquarter.isNullOrEmpty()) {
            findViewById<View>(R.id.cityLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.cityLayout)
                .findViewById<TextView>(R.id.titleTextView).text = "City"
            findViewById<View>(R.id.cityLayout)
                .findViewById<TextView>(R.id.subtitleTextView)
                .text = team.headquarter
        }

        // Without a logo URL the logo becomes a generated avatar of the team name's first
        // character.
        if (!team.logo.isNullOrEmpty()) {
            AppUtil.loadImage(this, logoImageView,
                team.logo, 0, null)
        } else {
            logoImageView.setImageBitmap(generateBitmapFromText(team.name.substring(0, 1)))
        }

        if (!team.industry.isNullOrEmpty()) {
            findViewById<View>(R.id.teamIndustryTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.teamIndustryTextView).text = team.industry
        }

        // Only null is checked here, not empty, unlike the other optional fields.
        if (team.twitterUsername != null) {
            findViewById<View>(R.id.twitterBtn).visibility = View.VISIBLE
            findViewById<View>(R.id.twitterBtn).setOnClickListener {
                OptixNavUtils.Misc.openTwitterApp(this, team.twitterUsername)
            }
        }

        if (!team.website.isNullOrEmpty()) {
            findViewById<View>(R.id.webLinkBtn).visibility = View.VISIBLE
            findViewById<View>(R.id.webLinkBtn).setOnClickListener {
                OptixNavUtils.openBrowser(this, team.website)
            }
        }

        // Members go to the adapter last, after the header is filled in.
        buildFieldFlexLayout(team)

        (recyclerView.adapter as RecyclerAdapter).addPeople(team.members)
    }

    /**
     * The section is shown only when specialties has entries, while the chips themselves come from
     * teamSpecialty, skipping empty strings; removeAllViews keeps repeated calls from duplicating
     * chips.
     */
    private fun buildFieldFlexLayout(team: Organization) {
        val flexBox = findViewById<FlexboxLayout>(R.id.flexboxLayout)

        if (team.specialties != null && !team.specialties!!.isEmpty()) {
            flexBox.visibility = View.VISIBLE
            findViewById<View>(R.id.fieldLabel).visibility = View.VISIBLE
            findViewById<View>(R.id.fieldLabelFooter).visibility = View.VISIBLE

            // Add specialties under FlexBox Layout
            flexBox.removeAllViews()

            for (suboption in team.teamSpecialty) {

                if (suboption != "") {
                    val chipView = ChipView(this, suboption)
                    flexBox.addView(chipView)
                }

            }
        }
    }

    /**
     * Produces the circular text avatars used for the logo fallback, member initials and the "+N"
     * overflow bubble, all sized to the person bubble dimen.
     */
    private fun generateBitmapFromText(text: String): Bitmap {
        return InitialAvatarImage.getBitmapFromInitial(this, text,
            dimen(R.dimen.team_profile_page_person_bubble_size), 20,
            R.color.white_primary, R.color.black_secondary)
    }

    /**
     * Either error path shows a dialog whose only button closes the activity, so the screen is
     * never left half filled.
     */
    override fun showError(t: Throwable) {
        val closeButton = ApiErrorDialogButton("", Runnable { finish() })

        when (t) {
            is VolleyNetworkException ->
                ApiErrorDialogUtil(this, t.code, t.errorMessage, t.detail, null, closeButton)
            else ->
                ApiErrorDialogUtil(this, 999,
                    "Unknown error", "Error while obtaining team information.", null, closeButton)
        }
    }

    companion object {
        @JvmStatic
        fun getStartingIntent(context: Context, teamId: Int): Intent {
            return Intent(context, TeamProfileActivity::class.java)
                .putExtra("team_id", teamId)
        }
    }

    class PeopleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Sets only a left gap between items; the other sides keep zero.
     */
    class ItemDecorator(private val padding: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = padding
        }
    }

    inner class RecyclerViewAnimator : DefaultItemAnimator() {
        /**
         * Returning true makes RecyclerView hand the same holder as old and new, so animateChange
         * can animate the view from its existing collapsed translation.
         */
        override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean = true

        override fun animateChange(
            oldHolder: RecyclerView.ViewHolder,
            newHolder: RecyclerView.ViewHolder,
            preInfo: RecyclerView.ItemAnimator.ItemHolderInfo,
            postInfo: RecyclerView.ItemAnimator.ItemHolderInfo
        ): Boolean {
            val adapter = recyclerView.adapter as RecyclerAdapter
            // realPos mirrors adapterPosition, which makes it the member's index in the original
            // list, the same index onBindViewHolder uses.
            val realPos = adapter.itemCount - 1 - newHolder.adapterPosition
            // Slides the item to translation zero, each further position a bit slower and later;
            // position 2 runs 300 ms after a 60 ms delay, and items beyond maxItems start at once.
            newHolder.itemView
                .animate()
                .translationX(0f)
                .setDuration(200 + newHolder.adapterPosition.toLong() * 50)
                .setStartDelay(if (realPos > adapter.maxItems)
                    0L else newHolder.adapterPosition.toLong() * 30)
                .setInterpolator(FastOutSlowInInterpolator())
                .withEndAction({
                    dispatchAddFinished(newHolder)
                })
            return false
        }
    }

    inner class RecyclerAdapter : RecyclerView.Adapter<PeopleViewHolder>() {
        private val inflater: LayoutInflater = LayoutInflater.from(this@TeamProfileActivity)
        /**
         * Holds the members reversed, so data[position] lines up with the reversed layout; only
         * addPeople replaces it.
         */
        var data: List<Member> = emptyList()
            private set

        /**
         * Read from resources on every access rather than stored.
         */
        private val itemOffset: Int
            get() = dimen(R.dimen.team_profile_page_person_item_offset)
        private val itemPadding: Int
            get() = dimen(R.dimen.team_profile_page_person_item_padding)

        val maxItems: Int

        init {
            // maxItems is how many bubbles fit in the screen width minus both horizontal margins;
            // with 984 px usable and 144 px per bubble plus padding it is 6, rounded down by
            // integer division. It is computed once when the adapter is created.
            val windowWidth = screenWidth - dimen(R.dimen.activity_horizontal_margin) * 2
            val itemWidth = dimen(R.dimen.team_profile_page_person_bubble_size) + itemPadding
            maxItems = windowWidth / itemWidth
        }

        fun addPeople(members: List<Member>?) {
            data = if (members != null) members.asReversed() else emptyList()
            // Stays collapsed only when the strip was still collapsed and the members exceed
            // maxItems; once it is false it never turns back on here.
            if (recyclerView.overrideTouchEvents) recyclerView.overrideTouchEvents = data.size > maxItems
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeopleViewHolder {
            val view = inflater.inflate(R.layout.list_item_person_avatar, parent, false)
            val holder = PeopleViewHolder(view)

            // The position is looked up at click time from the clicked view, so the listener set
            // at creation stays right after the holder is rebound.
            holder.itemView.setOnClickListener {
                val person = data[recyclerView.getChildAdapterPosition(it)]
                OptixNavUtils.Connect.showMemberProfile(this@TeamProfileActivity, person)
            }
            return holder
        }

        override fun onBindViewHolder(holder: PeopleViewHolder, position: Int) {
            val imageView = holder.itemView as CircleImageView

            // Expanded mode shows every member with its real picture; the collapsed stacking below
            // is skipped.
            if (!recyclerView.overrideTouchEvents) {
                imageView.visibility = View.VISIBLE
                loadPersonPicture(data[position], imageView)
                return
            }

            val realPos = itemCount - 1 - position
            // Items farther along the original list are pushed back farther: with offset 10 and
            // padding 8, realPos 0 moves 18 px and realPos 2 moves 54 px.
            val offset = (itemOffset + itemPadding) * (realPos + 1)

            imageView.translationX = -offset.toFloat()
            // With 5 members and maxItems 3, realPos 0 to 2 show photos, realPos 3 shows "+2", and
            // realPos 4 is hidden.
            if (realPos in 0 until maxItems) {
                imageView.visibility = View.VISIBLE
                loadPersonPicture(data[position], imageView)
            } else if (realPos == maxItems) {
                imageView.visibility = View.VISIBLE
                // Counts every member without a photo bubble, including the one whose place the
                // "+N" bubble takes.
                val overflowCount = data.size - maxItems
                imageView.setImageBitmap(generateBitmapFromText("+$overflowCount"))
            } else {
                imageView.visibility = View.INVISIBLE
            }
        }

        private fun loadPersonPicture(person: Member, imageView: ImageView) {
            // Members on the default photo get initials made from name, surname and email instead
            // of a loaded image.
            if (User.isUsingDefaultPhoto(person.imageUrl)) {
                val bitmap = generateBitmapFromText(User.getInitial(person.name, person.surname, person.email))
                imageView.setImageBitmap(bitmap)
            } else {
                AppUtil.loadImage(this@TeamProfileActivity, imageView,
                    person.imageUrl, 0, null)
            }
        }
    }
}
