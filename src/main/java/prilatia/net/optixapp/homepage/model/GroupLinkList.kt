/*
 * Holds path-like link-target strings as constants in a companion object, with no logic. The
 * values are grouped by area: user account, teams and directories, issues, check-ins, messages,
 * bookings and wifi.
 */
package prilatia.net.optixapp.homepage.model

class GroupLinkList {
        companion object {
                const val GROUP_LINK_USER_PROFILE = "user/profile"
                const val GROUP_LINK_USER_INVOICE = "invoices"
                const val GROUP_LINK_USER_PLAN = "plans"
                const val GROUP_LINK_USER_PAYMENT_METHOD = "user/payment-methods"
                const val GROUP_LINK_USER_SETTING = "user/edit"
                const val GROUP_LINK_TEAM_LIST = "teams"
                const val GROUP_LINK_VENUE_PROFILE = "venue/profile"
                const val GROUP_LINK_TEAM_DIRECTORY = "community/directory/teams"
                const val GROUP_LINK_USER_DIRECTORY = "community/directory"
                const val GROUP_LINK_CREATE_REPORT = "issues/create"
                /**
                 * Differs from the text of ActionItem.TYPE_CHECK_IN, so a link target and an
                 * action type cannot be used in place of each other.
                 */
                const val GROUP_LINK_CHECK_IN = "check-ins/create"
                const val GROUP_LINK_CHAT_MESSAGE = "messages"
                const val GROUP_LINK_CHAT_CREATE = "messages/create"
                /**
                 * The three create paths differ only in their last segment: desk, meeting or room.
                 */
                const val GROUP_LINK_BOOK_DESK = "bookings/create/desk"
                const val GROUP_LINK_BOOK_MEETING = "bookings/create/meeting"
                const val GROUP_LINK_BOOK_ROOM = "bookings/create/room"
                /**
                 * Room and desk listings each have a future and a past path. The room constants
                 * are named BOOK while the desk ones are named DESK.
                 */
                const val GROUP_LINK_BOOK_FUTURE = "bookings/room/future"
                const val GROUP_LINK_BOOK_PAST = "bookings/room/past"
                const val GROUP_LINK_DESK_FUTURE = "bookings/desk/future"
                const val GROUP_LINK_DESK_PAST = "bookings/desk/past"
                const val GROUP_LINK_WIFI_CONNECT = "wifi/connect"
        }
}
