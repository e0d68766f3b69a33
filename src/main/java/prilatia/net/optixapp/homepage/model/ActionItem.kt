/*
 * Describes one action tile on the home page. Gson fills the @Expose constructor fields. checkIn
 * has no @Expose, so a Gson instance set to honour that annotation skips it, and the field is set
 * in memory afterwards.
 */
package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.Expose

import prilatia.net.optixapp.user.model.CheckIn

class ActionItem(
        @Expose val type: String,
        @Expose val title: String,
        @Expose val description: String?,
        @Expose val image: String?,
        @Expose val linkTarget: String?) : GroupItem() {

        /**
         * Stays null until setCheckInToGroup in Groups.kt assigns the latest CheckIn to items
         * whose type equals TYPE_CHECK_IN; items of other types keep null.
         */
        var checkIn: CheckIn? = null

        companion object {
                const val TYPE_CALL_TO_ACTION = "call-to-action"
                const val TYPE_CHECK_IN = "check-in"
                const val TYPE_BOOK_DESK = "book-desk"
                const val TYPE_BOOK_ROOM = "book-room"
                const val TYPE_BOOK_MEETING = "book-meeting"
                const val TYPE_BLANK = "blank"

                /**
                 * Builds a placeholder item of type TYPE_BLANK with empty title and description
                 * and no image or link target.
                 */
                fun blank(): ActionItem {
                        return ActionItem(
                                type = TYPE_BLANK,
                                title = "",
                                description = "",
                                image = null,
                                linkTarget = null
                        )
                }
        }
}
