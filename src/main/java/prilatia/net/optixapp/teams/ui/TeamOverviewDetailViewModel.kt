/*
 * Drives a team detail screen. It holds the team taken from the launching intent, runs repository
 * requests for cards, details, members, plans, the logo and edits, and pushes the results to an
 * attached view. Every request is added to one CompositeDisposable, so onViewAttached must run
 * first to create it. onViewDetached clears it, which cancels pending requests and drops the view.
 * Each request turns refreshing on and turns it off in its success, complete or error path, and
 * all failures go through handleErrors. The view reads the shared members list and team object
 * back through getters after it is notified.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import android.net.Uri

import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.services.ImageUploadService
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PhotoUtil

class TeamOverviewDetailViewModel constructor(private val app: PrilatiaApplication,
        val teamRepository: TeamRepository, val paymentRepository: PaymentRepository) : TeamOverviewDetailLifecycle.ViewModel {

    /**
     * Created in onViewAttached; any request made before the first attach throws because this
     * lateinit property is still unset.
     */
    private lateinit var disposable : CompositeDisposable
    private var view : TeamOverviewDetailLifecycle.View? = null
    private var team : Organization? = null
    /**
     * getMembers returns this same instance, and getTeamMember refills it in place, so a reference
     * the view holds stays current.
     */
    private val members : ArrayList<User> = ArrayList()

    override fun initState(intent: Intent?) {
        // A null intent, or one without a "team" extra, leaves team as it was.
        intent?.run {
            if (extras != null && extras.containsKey("team")) {
                team = extras.getParcelable("team")
            }
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as TeamOverviewDetailLifecycle.View
        disposable = CompositeDisposable()
    }

    override fun onViewDetached() {
        // Clearing disposes every pending subscription, so no callback reaches the view after
        // detach, while the container can still accept requests after a later attach.
        disposable.clear()
        view = null
    }

    override fun getTeam(): Organization? {
        return team
    }

    override fun setTeam(team: Organization) {
        this.team = team
    }

    override fun getMembers(): ArrayList<User> {
        return members
    }

    override fun getCardsForOrganization() {
        if (view == null && team == null) return

        view?.showRefreshing(true, false)
        disposable.add(paymentRepository.getCard(team!!.organizationId, -1)
                .subscribe({
                    view?.showRefreshing(false, false)

                    if (it.cards.isEmpty()) {
                        view?.setPaymentMethod(null)
                    } else {
                        // Every card flagged defaultCard is passed to the view in turn, so with
                        // several flagged the last one is shown; with none flagged,
                        // setPaymentMethod is not called at all.
                        for (i in it.cards.indices) {
                            if (it.cards[i].defaultCard){
                                view?.setPaymentMethod(it.cards[i])
                            }
                        }
                    }

                }, {
                    handleErrors(it)
                }, {
                    view?.showRefreshing(false, false)
                })
        )
    }

    override fun getTeamDetail() {
        if (view == null && team == null) return

        view?.showRefreshing(true, false)
        disposable.add(teamRepository.getTeamDetail(team!!.organizationId)
                .subscribe({
                    view?.showRefreshing(false, false)

                    // Only the first membership is used, and a null or empty list leaves privacy
                    // details untouched; this subscription has no complete callback, so refreshing
                    // is turned off here or in handleErrors.
                    val membership = it.memberShips?.firstOrNull()
                    membership?.run {
                        view?.setPrivacyDetails(this)
                    }

                }, {
                    handleErrors(it)
                })
        )
    }

    override fun getTeamMember() {
        if (view == null && team == null) return

        view?.showRefreshing(true, false)
        disposable.add(teamRepository.getTeamMember(team!!.organizationId)
                .subscribe({ teams->
                    members.clear()
                    members.addAll(teams)

                    // Keeps the cached team's member count in step with the list just loaded; for
                    // example, 4 members sets memberSize to 4.
                    team!!.memberSize = teams.size
                    view?.setUserList()

                }, {
                    handleErrors(it)
                }, {
                    view?.showRefreshing(false, false)
                })
        )
    }

    override fun updateTeamMembership(listOnDirectory: Boolean) {
        view?.showRefreshing(true, false)
        // There is no early return here, so team must already be set or this throws before any
        // request is made.
        disposable.add(teamRepository.updateTeamMembership(team!!.organizationId, listOnDirectory)
                .subscribe({
                    view?.showRefreshing(false, false)

                }) {
                    handleErrors(it)
                }
        )
    }

    override fun getTeamPlans() {
        if (view == null && team == null) return

        view?.showRefreshing(true, false)
        disposable.add(teamRepository.getTeamPlans(team!!.organizationId)
                .subscribe({ plans->
                    val teamPlans = ArrayList<MemberPlan>()

                    plans.forEach {
                        // Keeps top-level plans (parentId -1) whose status is not 3; for example,
                        // of plans (-1, status 1), (5, status 1) and (-1, status 3), only the
                        // first is passed on.
                        if (it.parentId == -1 && it.status != 3) {
                            teamPlans.add(it)
                        }
                    }

                    view?.setTeamPlans(teamPlans)

                }, {
                    handleErrors(it)
                }, {
                    view?.showRefreshing(false, false)
                })
        )
    }

    override fun deleteTeam() {
        if (view == null && team == null) return

        view?.showRefreshing(true, false)
        disposable.add(teamRepository.deleteTeam(team!!.organizationId)
                .subscribe({
                    view?.teamDeleted()

                }, {
                    handleErrors(it)
                }, {
                    view?.showRefreshing(false, false)
                })
        )
    }

    override fun setTeamLogo(uri: Uri) {
        if (view == null && team == null) return

        view?.showRefreshing(true, false)
        // The success and error callbacks delete this call's own local image after the upload
        // ends.

        try {
            // Decoding runs on the calling thread before any request; a null result or a thrown
            // exception is handled below.
            val logoImageBitmap = PhotoUtil.decodeSampledBitmapFromUri(app, uri, 1280, 1280)
            if (logoImageBitmap != null) {
                disposable.add(teamRepository.setTeamLogo(team!!.organizationId, logoImageBitmap)
                        .subscribe({ logoPath ->
                            ImageUploadService.deleteImage(uri)
                            // Only the in-memory team gets the returned path; the view is not
                            // notified here.
                            team!!.logo = logoPath

                        }, {
                            ImageUploadService.deleteImage(uri)
                            handleErrors(it)
                        }, {
                            view?.showRefreshing(false, false)
                        })
                )
            } else {
                // Every outcome, including a failed decode or an exception, removes the local
                // image at uri.
                ImageUploadService.deleteImage(uri)
                handleErrors(Exception("Logo image could not be decoded"))
            }

        } catch ( e : Exception) {
            ImageUploadService.deleteImage(uri)
            handleErrors(e)
        }
    }

    override fun updateProfileDetail(text: String, dialogType: Int) {
        if (view == null && team == null) return

        view?.showRefreshing(true, true)
        // dialogType selects which team field is edited
        if (dialogType == 7) {
            team!!.name = text

        } else if (dialogType == 8) {
            team!!.website = text

        } else if (dialogType == 9) {
            team!!.twitter = text

        } else if (dialogType == 10) {
            team!!.profile = text

        } else if (dialogType == 11) {
            team!!.industry = text

        } else if (dialogType == 12) {
            team!!.headquarter = text
        }

        disposable.add(teamRepository.updateTeam(team!!)
                .subscribe({
                    view?.updateTeamDetails()

                }, {
                    handleErrors(it)
                }, {
                    view?.showRefreshing(false, false)
                })
        )
    }

    override fun updateSpecialty(specialtyList : ArrayList<String>) {
        if (view == null && team == null) return

        view?.showRefreshing(true, true)
        team?.specialties = specialtyList
        disposable.add(teamRepository.updateTeam(team!!)
                .subscribe({
                    // The view rebuilds its layout from the same updated team instance.
                    view?.buildFieldFlexLayout(team)

                }, {
                    handleErrors(it)
                }, {
                    view?.showRefreshing(false, false)
                })
        )
    }

    private fun handleErrors(t: Throwable) {
        // Network errors pass their own code, message and detail, while any other throwable is
        // shown as code -999 with fixed text; refreshing is always turned off afterwards.
        if (t is VolleyNetworkException) {
            t.let {
                view?.showError(it.code, it.errorMessage, it.detail)
            }
        } else {
            view?.showError(-999, "Error on searching team detail", "Error occurred while searching for team details")
        }

        view?.showRefreshing(false, false)
    }


}
