/*
 * Tracks which members a team will gain, lose, promote or demote, and sends those changes to the
 * repository on save. initState seeds the lists from the launching intent, and getTeamMember can
 * reload them from the server. returnedFromInviteeSelection, setAdmin and
 * removeMemberFromParticipantsList then edit the lists locally without any network call.
 * addParticipantsToTeam sends the pending additions, removals, admin grants and revocations as one
 * chained stream. onViewAttached must run before any request, because it creates the container
 * that the subscriptions are added to.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

class TeamAddUserViewModel(private val app: PrilatiaApplication, private val teamRepository: TeamRepository)
    : TeamAddUserLifecycle.ViewModel {
    private var view: TeamAddUserLifecycle.View? = null
    /**
     * Recreated on each attach and cleared on detach, so a request still running when the view
     * leaves is disposed.
     */
    private lateinit var disposable: CompositeDisposable

    private var team: Organization? = null
    private var user: User? = null
    private var activityType = TeamAddUserActivity.TYPE_CREATE

    /**
     * Holds only the signed-in user, marked as team admin, kept apart from the editable member
     * list.
     */
    private val hostParticipants = arrayListOf<Participant>()
    /**
     * Invitees picked in this session and not yet saved; they are sent in a single add call.
     */
    private var newParticipants = arrayListOf<Participant>()
    /**
     * The list the screen shows: the original members, minus the removed ones, plus the new
     * invitees. The signed-in user is never in it.
     */
    private var addedParticipants = arrayListOf<Participant>()
    /**
     * Original members queued for removal; invitees that were never saved are never put here.
     */
    private var removedParticipants = arrayListOf<Participant>()
    /**
     * Pending admin grants and revocations; on save, each is sent as one call per participant.
     */
    private var adminedParticipants = arrayListOf<Participant>()
    private var revokedParticipants = arrayListOf<Participant>()

    private var selectedParticipant: Participant? = null
    /**
     * Set to true when the save chain emits a result, and to false if it fails.
     */
    private var saved = false

    /**
     * Members as loaded, kept so that a removal can tell whether the server must be told.
     */
    private var originalParticipants = arrayListOf<Participant>()

    /**
     * A missing intent or missing extras leaves every list empty and leaves user and team null.
     * Any nonzero "type" selects edit mode.
     */
    override fun initState(intent: Intent?) {
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                user = APIAuthService.getAuthenticatedUser(app)
                team = bundle.getParcelable("team") as Organization?
                activityType = when (bundle.getInt("type", 0)) {
                    0 -> TeamAddUserActivity.TYPE_CREATE
                    else -> {
                        TeamAddUserActivity.TYPE_EDIT
                    }
                }
                if (bundle.containsKey("members")) {
                    val members = bundle.getParcelableArrayList<User>("members")
                    if (members != null) {
                        for (user in members) {
                            // The signed-in user is skipped here and added below as host, so
                            // setAdmin and removal, which search addedParticipants, never find
                            // them.
                            if (user.userId != this.user!!.userId) {
                                originalParticipants.add(Participant.changeUsertoParticipant(user))
                                addedParticipants.add(Participant.changeUsertoParticipant(user))
                            }
                        }
                    }
                }
                user!!.teamAdmin = true
                hostParticipants.add(Participant.changeUsertoParticipant(user))
            }
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as TeamAddUserLifecycle.View
        disposable = CompositeDisposable()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun getTeam(): Organization? {
        return team
    }

    override fun getUser(): User? {
        return user
    }

    override fun getActivityType(): Int {
        return activityType
    }

    override fun getHostParticipants(): ArrayList<Participant> {
        return hostParticipants
    }

    override fun getNewParticipants(): ArrayList<Participant> {
        return newParticipants
    }

    override fun getAddedParticipants(): ArrayList<Participant> {
        return addedParticipants
    }

    override fun setSelectedParticipant(participant: Participant) {
        selectedParticipant = participant
    }

    override fun getSaved(): Boolean {
        return saved
    }

    /**
     * Replaces every tracking list with a fresh one, so unsaved edits are discarded and the
     * server's member list becomes the new baseline. Completion stops the refresh indicator; on
     * failure, handleErrors stops it.
     */
    override fun getTeamMember() {
        disposable.add(teamRepository.getTeamMember(team!!.organizationId)
            .subscribe({ it ->
                newParticipants = arrayListOf()
                addedParticipants = arrayListOf()
                removedParticipants = arrayListOf()
                adminedParticipants = arrayListOf()
                revokedParticipants = arrayListOf()
                originalParticipants = arrayListOf()
                for (user in it) {
                    if (user.userId != this@TeamAddUserViewModel.user!!.userId) {
                        originalParticipants.add(Participant.changeUsertoParticipant(user))
                        addedParticipants.add(Participant.changeUsertoParticipant(user))
                    }
                }

                view?.setParticipantsList()
            }, {
                handleErrors(it)
            }, {
                view?.showRefreshing(false, false)
            })
        )
    }

    /**
     * Removals are applied before selections, so a contact that appears in both extras ends up
     * added.
     */
    override fun returnedFromInviteeSelection(data: Intent) {
        var existAt: Int

        // This only undoes local additions; it does not queue a server removal in
        // removedParticipants.
        for (contactObject in data.getParcelableArrayExtra("REMOVED_CONTACTS")) {
            val selectedContactItem = contactObject as ContactItem
            val participant = Participant(selectedContactItem.userId)
            participant.imageThumbPath = selectedContactItem.imagePath
            participant.imagePath = selectedContactItem.imagePath
            participant.firstname = selectedContactItem.firstname
            participant.lastname = selectedContactItem.lastname
            participant.email = selectedContactItem.emailAddress
            participant.invitationStatus = Participant.InvitationStatus.NEW
            existAt = checkIfUserExist(addedParticipants, participant)
            if (existAt > -1) {
                addedParticipants.removeAt(existAt)
            }

            existAt = checkIfUserExist(newParticipants, participant)
            if (existAt > -1) {
                newParticipants.removeAt(existAt)
            }
        }

        for (contactObject in data.getParcelableArrayExtra("SELECTED_CONTACTS")) {
            val selectedContactItem = contactObject as ContactItem
            val participant = Participant(selectedContactItem.userId)
            participant.imageThumbPath = selectedContactItem.imagePath
            participant.imagePath = selectedContactItem.imagePath
            participant.firstname = selectedContactItem.firstname
            participant.lastname = selectedContactItem.lastname
            participant.email = selectedContactItem.emailAddress
            participant.invitationStatus = Participant.InvitationStatus.NEW
            var sameParticipant = false
            // A contact counts as already present if an entry has the same userId, or if an entry
            // has userId 0. Entries with userId -1 match only on equal email, so two -1 invitees
            // with different emails both stay.
            for (i in addedParticipants.indices) {
                if ((addedParticipants[i].userId == participant.userId || addedParticipants[i].userId == 0)) {
                    if (addedParticipants[i].userId == -1) {
                        if (addedParticipants[i].email == participant.email) {
                            sameParticipant = true
                        }
                    } else {
                        sameParticipant = true
                    }
                }
            }
            if (!sameParticipant) {
                // Re-selecting a member who is queued for removal cancels that removal; the
                // contact is still put into newParticipants.
                existAt = checkIfUserExist(removedParticipants, participant)
                if (existAt > -1) {
                    removedParticipants.removeAt(existAt)
                }
                newParticipants.add(participant)
                addedParticipants.add(participant)
            }
        }
    }

    /**
     * Call setSelectedParticipant first; a participant not in the displayed list is ignored. The
     * same instance moves between the two lists, so turning admin on and then off leaves it only
     * in revokedParticipants.
     */
    override fun setAdmin(setAdmin: Boolean) {
        val existAt = checkIfUserExist(addedParticipants, selectedParticipant)
        if (existAt > -1) {
            addedParticipants[existAt].teamAdmin = setAdmin

            if (setAdmin) {
                revokedParticipants.remove(addedParticipants[existAt])
                adminedParticipants.add(addedParticipants[existAt])
            } else {
                adminedParticipants.remove(addedParticipants[existAt])
                revokedParticipants.add(addedParticipants[existAt])
            }
        }
    }

    /**
     * Each list is searched on its own. A saved member is queued for removal, an unsaved invitee
     * just leaves newParticipants with no server call, and any pending admin change for them is
     * dropped.
     */
    override fun removeMemberFromParticipantsList() {
        var existAt = checkIfUserExist(addedParticipants, selectedParticipant)
        if (existAt > -1) {
            addedParticipants.removeAt(existAt)
        }

        existAt = checkIfUserExist(originalParticipants, selectedParticipant)
        if (existAt > -1) {
            removedParticipants.add(originalParticipants[existAt])
        }

        existAt = checkIfUserExist(newParticipants, selectedParticipant)
        if (existAt > -1) {
            newParticipants.removeAt(existAt)
        }

        existAt = checkIfUserExist(adminedParticipants, selectedParticipant)
        if (existAt > -1) {
            adminedParticipants.removeAt(existAt)
        }

        existAt = checkIfUserExist(revokedParticipants, selectedParticipant)
        if (existAt > -1) {
            revokedParticipants.removeAt(existAt)
        }
    }

    override fun addParticipantsToTeam() {
        if (activityType == TeamAddUserActivity.TYPE_EDIT) {
            view?.showRefreshing(true, false)
        } else {
            view?.showRefreshing(true, true)
        }

        // Each stage is a flatMap, so the next stage is built, and reads its list, for every item
        // the previous stage emits. Any error ends the chain in handleErrors. Only normal
        // completion moves to the next screen, so a failed save keeps the user here.
        disposable.add(addMembersFlowable()
            .flatMap { removeMembersFlowable() }
            .flatMap { adminMembersFlowable() }
            .flatMap { revokeMembersAdminFlowable() }
            .subscribe({
                saved = true
            }, {
                saved = false
                handleErrors(it)
            }, {
                view?.moveToNextActivity()
                view?.showRefreshing(false, false)
            }))
    }

    /**
     * The whole invitee list goes out in one call. An empty list emits true, so the later stages
     * still run.
     */
    private fun addMembersFlowable(): Flowable<Boolean> {
        return Flowable
            .just(newParticipants)
            .flatMap {
                if (it.size > 0) {
                    teamRepository.addTeamMembers(team!!.organizationId, it)
                } else {
                    Flowable.just(true)
                }
            }
    }

    /**
     * Sends one call per participant, keyed by peopleId rather than userId. When the list is
     * empty, defaultIfEmpty supplies Participant(-1), which maps to true. Without it, an empty
     * list would complete without emitting, and the stages after it would never run.
     */
    private fun removeMembersFlowable(): Flowable<Boolean> {
        return Flowable
            .just(removedParticipants)
            .flatMapIterable { it }
            .defaultIfEmpty(Participant(-1))
            .flatMap {
                // Any participant whose userId is -1 takes this branch and makes no call.
                if (it.userId == -1) {
                    Flowable.just(true)
                } else {
                    teamRepository.removeTeamMembers(it.peopleId)
                }
            }
    }

    /**
     * Same empty-list handling as removal, but keyed by userId within the team.
     */
    private fun adminMembersFlowable(): Flowable<Boolean> {
        return Flowable
            .just(adminedParticipants)
            .flatMapIterable { it }
            .defaultIfEmpty(Participant(-1))
            .flatMap {
                if (it.userId == -1) {
                    Flowable.just(true)
                } else {
                    teamRepository.setTeamAdmin(team!!.organizationId, it.userId)
                }
            }
    }

    /**
     * Mirrors adminMembersFlowable for revocations.
     */
    private fun revokeMembersAdminFlowable(): Flowable<Boolean> {
        return Flowable
            .just(revokedParticipants)
            .flatMapIterable { it }
            .defaultIfEmpty(Participant(-1))
            .flatMap {
                if (it.userId == -1) {
                    Flowable.just(true)
                } else {
                    teamRepository.revokeTeamAdmin(team!!.organizationId, it.userId)
                }
            }
    }

    /**
     * Failures that are not network exceptions get code -999 and fixed detail text. Both paths
     * stop the refresh indicator, because the stream's completion handler does not run after an
     * error.
     */
    private fun handleErrors(throwable: Throwable) {
        if (throwable is VolleyNetworkException) {
            view?.showError(throwable.code, "Error on updating team member.", throwable.detail)
        } else {
            view?.showError(-999, "Error on updating team member.", "Error occurred while update team members")
        }
        view?.showRefreshing(false, false)
    }

    // Helper for checking if a user exists.
    private fun checkIfUserExist(list: ArrayList<Participant>, given: Participant?): Int {
        // Returns the first index whose userId matches; when that id is -1, the email must match
        // too. given must be non-null whenever the list is non-empty.
        for (i in list.indices) {
            if (list[i].userId == given!!.userId) {
                if (list[i].userId != -1) {
                    return i
                } else if (list[i].email == given.email) {
                    return i
                }
            }
        }
        return -1
    }
}
