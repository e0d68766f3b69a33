/*
 * Holds the directory's current filter selection (location ids and skills) next to the list
 * fragment. When the fragment reports a chip click, it opens the presence or skills filter dialog
 * seeded with that selection. preloadListFragment records a new selection and pushes the matching
 * members to the fragment.
 */
package prilatia.net.optixapp.connect.directory

import prilatia.net.optixapp.activities.GenericActivity

abstract class DirectoryFilterActivity : GenericActivity(), DirectoryListFragment.DirectoryClickListener {

    var fragment: DirectoryListFragment? = null
    /**
     * An empty list means no location filter is applied; the same holds for selectedSkills.
     */
    private var selectedLocationIds = emptyList<Int>()
    private var selectedSkills = emptyList<String>()

    // Directory Click Listener

    override fun onPresenceChipClicked() {
        // Fresh ArrayList copies are passed, so the dialog never shares the activity's own lists.
        val presenceFilterBottomDialogFragment = PresenceFilterFragment.newInstance(
                ArrayList(selectedLocationIds), ArrayList(selectedSkills))
        presenceFilterBottomDialogFragment.show(supportFragmentManager, "presence_filter_dialog_fragment")
    }

    override fun onSkillChipClicked() {
        val skillsFilterFragment = SkillsFilterFragment.newInstance(
                ArrayList(selectedLocationIds), ArrayList(selectedSkills))
        skillsFilterFragment.show(supportFragmentManager, "skills_filter_dialog_fragment")
    }

    override fun onClearChipClicked() {
        // Only the stored selection is reset here; the adapter clears its own copy before calling
        // this.
        selectedLocationIds = emptyList()
        selectedSkills = emptyList()
    }

    // region Public Methods

    fun preloadListFragment(memberList: ArrayList<Member>,
                            locationIds: List<Int> = emptyList(),
                            skills: List<String> = emptyList()) {
        selectedLocationIds = locationIds
        selectedSkills = skills
        // If the fragment has not been set yet, the members are not shown.
        fragment?.showFilteredListOfMembers(memberList, locationIds, skills)
    }

    // endregion
}
