/*
 * Declares the contract between an add-participants screen and its view model. The view model is
 * seeded from an optional Intent and from the result Intent of invitee selection, and it holds
 * participant lists and a selected participant. It reports back through the view's list refresh,
 * navigation, refresh indicator and error callbacks.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface TeamAddUserLifecycle {

    interface ViewModel : Lifecycle.ViewModel {
        fun initState(intent: Intent?)
        /**
         * Takes a non-null Intent, whereas initState accepts null.
         */
        fun returnedFromInviteeSelection(data: Intent)
        fun getNewParticipants(): ArrayList<Participant>
        fun getHostParticipants(): ArrayList<Participant>
        fun getUser(): User?
        fun setSelectedParticipant(participant: Participant)
        fun removeMemberFromParticipantsList()
        fun setAdmin(setAdmin: Boolean)
        fun getTeamMember()
        fun addParticipantsToTeam()
        fun getAddedParticipants(): ArrayList<Participant>
        fun getSaved(): Boolean
        fun getActivityType(): Int
        fun getTeam(): Organization?
    }

    interface View : Lifecycle.View {
        fun setParticipantsList()
        fun moveToNextActivity()
        fun showRefreshing(refreshing: Boolean, instant: Boolean)
        fun showError(code: Int, message: String, detail: String)
    }
}
