/*
 * Base class for every home-page group. It holds the Gson-exposed header fields shared by all
 * subclasses, the type constants that classify groups, and a mutable section identifier. That
 * identifier is assigned when sections are flattened in Groups.kt.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

open class Group (
        @Expose val type: String,
        @Expose val title: String?,
        @Expose val description: String?,
        @Expose val linkTarget: String?,
        @Expose val linkText: String?,
        @Expose val pinned: Boolean?) {

        /**
         * Null unless separateSectionIntoGroups copied this group out of a SectionGroup. All
         * groups from one section then share the same UUID string.
         */
        var sectionGroupIdentifier: String? = null

        companion object {
                const val TYPE_UNKNOWN = "unknown"
                const val TYPE_ARTICLES = "articles"
                const val TYPE_SECTIONS = "section"
                const val TYPE_PROFILE_CARDS = "profile-card"
                const val TYPE_PROFILE_THUMBNAILS = "profile-thumbnail"
                const val TYPE_PROFILE_LIST = "profile-list"
                const val TYPE_BOOKABLE = "bookable"
                const val TYPE_ACTIONS = "actions"
                const val TYPE_BOOKING = "bookings"

                /**
                 * Returns a new InvalidGroup on each call; removeInvalidGroupsFromSection later
                 * drops such groups from inside sections.
                 */
                fun invalid(): InvalidGroup {
                        return InvalidGroup()
                }
        }
}
