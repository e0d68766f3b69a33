/*
 * Extension functions that reshape the list of home-page groups. removeInvalidGroupsFromSection
 * strips InvalidGroup children from each SectionGroup. separateSectionIntoGroups then lifts each
 * section's children to the top level and tags them with a shared identifier. setCheckInToGroup
 * pairs each emitted list with a CheckIn and attaches it to check-in action items. All three
 * modify the group and item objects they touch instead of copying them.
 */
package prilatia.net.optixapp.homepage.model

import io.reactivex.Flowable
import io.reactivex.functions.BiFunction

import java.util.ArrayList
import java.util.UUID

import prilatia.net.optixapp.user.model.CheckIn

/**
 * Only the children of a SectionGroup are filtered, so top-level InvalidGroup entries stay. The
 * SectionGroup is changed in place before it is added.
 */
fun List<Group>.removeInvalidGroupsFromSection(): List<Group> {

        val newList: ArrayList<Group> = arrayListOf()
        for (group in this) {
                if (group is SectionGroup) {
                        val newSectionGroupList = arrayListOf<Group>()
                        for (sectionGroup in group.groups) {
                                if (sectionGroup !is InvalidGroup) {
                                        newSectionGroupList.add(sectionGroup)
                                }
                        }
                        group.groups = newSectionGroupList
                }
                newList.add(group)
        }
        return newList
}

fun List<Group>.separateSectionIntoGroups(): List<Group> {

        val newList = arrayListOf<Group>()
        for (group in this) {
                // Groups are split by type string first. A group typed TYPE_SECTIONS that is not a
                // SectionGroup is dropped, and so is an empty section. Example: [A, section(B, C)]
                // becomes [A, B, C], with B and C sharing one identifier.
                if (group.type != Group.TYPE_SECTIONS) {
                        newList.add(group)
                } else {
                        if (group is SectionGroup) {
                                // All groups taken from the same section share one identifier.
                                val sectionGroupIdentifier = UUID.randomUUID().toString()
                                for (sectionGroup in group.groups) {
                                        sectionGroup.sectionGroupIdentifier = sectionGroupIdentifier
                                        newList.add(sectionGroup)
                                }
                        }
                }
        }
        return newList
}

fun Flowable<List<Group>>.setCheckInToGroup(checkInFlowable: Flowable<CheckIn>): Flowable<List<Group>> {

        // zipWith pairs emissions by position, so the nth group list meets the nth CheckIn. The
        // output emits no more items than the shorter source, and each list waits for its matching
        // CheckIn.
        return this.zipWith(checkInFlowable, BiFunction<List<Group>, CheckIn, List<Group>> { groups, checkIn ->

                val list = arrayListOf<Group>()
                for (group in groups) {
                        if (group is ActionsGroup) {
                                for (actionItem in group.items) {
                                        if (actionItem.type == ActionItem.TYPE_CHECK_IN) {
                                                // Assigns to the existing item object, so the change
                                                // is seen through every other reference to the same
                                                // groups.
                                                actionItem.checkIn = checkIn
                                        }
                                }
                        }
                        list.add(group)
                }
                list.toList()
        })
}
