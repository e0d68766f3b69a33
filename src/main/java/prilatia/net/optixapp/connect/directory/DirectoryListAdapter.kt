/*
 * Renders the directory as a RecyclerView list of members, optionally preceded by one header row
 * of filter chips. setMembers stores the full list and the active filters, then reapplies the
 * current search text, which rebuilds displayMemberList. Every binding and count is based on that
 * filtered list. When showFilters is true, adapter positions are shifted by one to make room for
 * the header. Chip and row taps are reported to DirectoryListClickListener, which decides what to
 * open.
 */
package prilatia.net.optixapp.connect.directory

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.widgets.ChipView

class DirectoryListAdapter(
        private val context: Context,
        private val onClickListener: DirectoryListClickListener,
        private val showFilters: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // region Private Variables
    private var clearChipVisible = false
    /**
     * The last search text is kept so setMembers can refilter new data with it.
     */
    private var query = ""
    private var locationIds = emptyList<Int>()
    private var skills = emptyList<String>()

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * memberList holds every member given to setMembers; displayMemberList holds the subset
     * matching query and is what the list shows.
     */
    private val memberList = ArrayList<Member>()
    private val displayMemberList = ArrayList<Member>()

    // endregion

    // region Public Methods

    fun setQueryString(query: String) {
        this.query = query
        displayMemberList.clear()

        // If there's no search query, just show all items
        if (TextUtils.isEmpty(query) && query.trim { it <= ' ' } == "") {
            displayMemberList.addAll(memberList)
            notifyDataSetChanged()
            return
        }

        // Filter results based on query term
        for (member in memberList) {
            // The match is a case-insensitive substring test against name, surname and email
            // joined by spaces; for example " ann " matches a member named Anna Lee.
            if ((member.name + " " + member.surname + " " + member.email).lowercase().contains(query.lowercase().trim { it <= ' ' })) {
                displayMemberList.add(member)
            }
        }

        notifyDataSetChanged()
    }

    fun setMembers(members: List<Member>,
                   locationIds: List<Int> = emptyList(),
                   skills: List<String> = emptyList()) {
        memberList.clear()
        memberList.addAll(members)
        this.locationIds = locationIds
        this.skills = skills

        // Reapplying the stored query keeps an active search in effect when the data is replaced.
        setQueryString(query)
        notifyDataSetChanged()
    }

    /**
     * The position is an index into the filtered members, not an adapter position, so the header
     * offset must already be removed when showFilters is true.
     */
    fun getItemFromPosition(position: Int): Member {
        return displayMemberList[position]
    }

    fun setClearChipVisibility(visible: Boolean) {
        clearChipVisible = visible
    }

    fun getClearChipVisibility(): Boolean {
        return clearChipVisible
    }

    // endregion

    // region Adapter Overrides

    override fun getItemViewType(position: Int): Int {
        // With filters on, position 0 is always the chip header and every later position is a
        // member.
        return if (position == 0 && showFilters) DIRECTORY_ITEM_FLEX else DIRECTORY_ITEM_MEMBER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == DIRECTORY_ITEM_FLEX) {
            val view = inflater.inflate(R.layout.list_item_horizontal_flex_box, parent, false)
            viewHolder = FlexViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle, parent, false)
            viewHolder = MembersViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MembersViewHolder) {
            // The one-row header shifts members, so adapter position 1 binds displayMemberList[0].
            val member = if(showFilters) {
                displayMemberList[position - 1]
            } else {
                displayMemberList[position]
            }
            holder.titleTextView.text = String.format("%s %s", member.name, member.surname)

            // Set title with member status badge
            OptixViewUtils.addTextViewDrawable(holder.titleTextView, null, null, getStatusDrawable(member.status),
                    null, getStatusColor(member.status), R.dimen.activityCommunity_directoryStatusBadgePadding)

            // Set Subtitle
            holder.subtitleTextView.text = getSubtitle(member)

            // Set default image if needed
            if (User.isUsingDefaultPhoto(member.imageUrl)) {
                // Any pending image load on this recycled view is cancelled first, so a late
                // remote image cannot replace the initials avatar.
                AppUtil.cancelImage(context, holder.avatarImageView)
                // Builds a 40dp bitmap of the member's initial, with white text on a secondary
                // black background.
                holder.avatarImageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(context,
                        User.getInitial(member.name, member.surname, member.email),
                        AppUtil.dpToPixel(40f),
                        14, R.color.white_primary, R.color.black_secondary))
            } else {
                // sd_avatar_blue is passed as the placeholder image for the remote load.
                AppUtil.loadImage(context, holder.avatarImageView,
                        member.imageUrl, R.drawable.sd_avatar_blue, null, null)
            }

            // Set Click Listener
            holder.contentLayout.setOnClickListener { onClickListener.onMemberClicked(member) }
        }

        if (holder is FlexViewHolder) {
            // Recycled headers still contain their old chips, so the layout is emptied before the
            // chips are rebuilt.
            holder.flexboxLayout.removeAllViews()
            val presenceTitle = context.getString(R.string.filter_user_presence_chip)
            val presenceChipView = ChipView(context, presenceTitle, ChipView.CHIP_TYPE_USER_PRESENCE)
            // The presence chip shows as selected whenever any location id is active.
            presenceChipView.isChipSelected = locationIds.isNotEmpty()
            val presenceSet = locationIds.isNotEmpty()
            presenceChipView.setOnChipListener(object : ChipView.ChipActionListener {
                override fun onChipDeleteClicked(title: String) {
                }

                override fun onChipAddClicked(title: String) {
                }

                override fun onChipClicked(title: String, type: Int) {
                    onClickListener.onPresenceChipClicked()
                }
            })
            holder.flexboxLayout.addView(presenceChipView)

            val skillsTitle = context.getString(R.string.filter_user_skills_chip)
            val skillsChipView = ChipView(context, skillsTitle, ChipView.CHIP_TYPE_USER_SKILLS)
            val skillsSet = skills.isNotEmpty()
            if (skillsSet) {
                // The skills chip shows how many skills are selected; for example three skills
                // shows 3.
                skillsChipView.setMoreFilterNumber(skills.size)
                skillsChipView.isChipSelected = true
            } else {
                skillsChipView.isChipSelected = false
            }
            skillsChipView.setOnChipListener(object : ChipView.ChipActionListener {
                override fun onChipDeleteClicked(title: String) {
                }

                override fun onChipAddClicked(title: String) {
                }

                override fun onChipClicked(title: String, type: Int) {
                    onClickListener.onSkillChipClicked()
                }
            })
            // The skills chip is only added when the skills profile field is public, so the header
            // may hold only the presence chip.
            if (ProfileOptions.isFieldPublic(context, "profile.skills")) {
                holder.flexboxLayout.addView(skillsChipView)
            }

            val clearChip = ChipView(context, "Clear", ChipView.CHIP_TYPE_BOOKING_CLEAR_FILTER)
            if (presenceSet || skillsSet) {
                // The clear chip is inserted at index 0 so it comes before the other chips, and it
                // appears only while a filter is set.
                holder.flexboxLayout.addView(clearChip, 0)
            }
            clearChip.setOnChipListener(object : ChipView.ChipActionListener {
                override fun onChipDeleteClicked(title: String) {
                }

                override fun onChipAddClicked(title: String) {
                }

                override fun onChipClicked(title: String, type: Int) {
                    // Only the adapter's own filter lists are reset here; the header is not
                    // rebound until the next bind.
                    locationIds = emptyList()
                    skills = emptyList()
                    onClickListener.onClearChipClicked()
                }
            })
        }

    }

    override fun getItemCount(): Int {
        return if(showFilters) {
            // One extra row is counted for the chip header, so an empty filtered list still shows
            // the header.
            displayMemberList.size + NUMBER_OF_HEADERS
        } else {
            displayMemberList.size
        }
    }

    // endregion

    // region Private Methods

    private fun getSubtitle(member: Member): String {
        // The subtitle prefers the company, falls back to the job title, and is empty when both
        // are null.
        return if (!AppUtil.isNull(member.company)) {
            member.company
        } else {
            if (!AppUtil.isNull(member.title)) {
                member.title
            } else ""
        }
    }

    @ColorRes
    private fun getStatusColor(memberStatus: String): Int {
        // Maps presence status to the badge tint; any status not listed, including "unknown", gets
        // presence_unknown.
        return if ("in_location" == memberStatus) {
            R.color.checkin_green
        } else if ("in_venue" == memberStatus) {
            R.color.princeton_orange
        } else if ("away" == memberStatus) {
            R.color.timeline_gray
        } else R.color.presence_unknown
    }

    private fun getStatusDrawable(memberStatus: String): Drawable? {
        // Only the status "unknown" gets the hollow badge; every other value gets the filled one.
        return if ("unknown" == memberStatus) {
            ContextCompat.getDrawable(context, R.drawable.status_badge_empty)
        } else ContextCompat.getDrawable(context, R.drawable.status_badge_fill)
    }

    // endregion

    interface DirectoryListClickListener {
        fun onMemberClicked(member: Member)
        fun onPresenceChipClicked()
        fun onSkillChipClicked()
        fun onClearChipClicked()
    }

    // region Constants

    companion object {
        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder.
         */
        internal const val DIRECTORY_ITEM_FLEX = 0
        internal const val DIRECTORY_ITEM_MEMBER = 1

        /**
         * The number of header rows before the first member; getItemCount adds it.
         */
        internal const val NUMBER_OF_HEADERS = 1
    }

    // endregion
}
