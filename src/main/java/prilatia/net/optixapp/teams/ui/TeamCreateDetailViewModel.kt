/*
 * Holds a draft team for the create-team screen and drives its create and delete calls against the
 * repository, reporting progress and errors to the attached view. onViewAttached must run before
 * createTeam or deleteTeam, because it creates the lateinit disposable container. onViewDetached
 * clears that container and drops the view.
 */
package prilatia.net.optixapp.teams.ui

import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

class TeamCreateDetailViewModel(private val app: PrilatiaApplication, private val teamRepository: TeamRepository) : TeamCreateDetailLifecycle.ViewModel {
    private var view: TeamCreateDetailLifecycle.View? = null

    private lateinit var disposable: CompositeDisposable
    /**
     * Holds id -1 until createTeam replaces it with the repository's returned organization, whose
     * organizationId deleteTeam then uses.
     */
    override var team: Organization = Organization(-1)
        private set

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as TeamCreateDetailLifecycle.View
        // A fresh container on each attach lets the previous one stay cleared after a detach.
        disposable = CompositeDisposable()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }


    override fun setTeamName(name: String) {
        team.name = name
    }

    override fun createTeam() {
        view?.showRefreshing(true, false)
        disposable.add(teamRepository.addTeam(team.name, APIAuthService.getAuthenticatedUser(app)).subscribe({
            // Keeps the server's copy so later calls see its real organizationId.
            team = it
            view?.teamAdded()
        }, { handleErrors(it) }, { view?.showRefreshing(false, false) }))

    }

    override fun deleteTeam() {
        view?.showRefreshing(true, false)
        disposable.add(teamRepository.deleteTeam(team.organizationId).subscribe({
        }, { handleErrors(it) }, { view?.showRefreshing(false, false) }))
    }

    private fun handleErrors(throwable: Throwable) {
        if (throwable is VolleyNetworkException) {
            view?.showError(throwable.code, throwable.errorMessage, throwable.detail)
        } else {
            // Errors that are not network errors get the fixed code -999 and a generic message.
            view?.showError(-999, "Error on creating team", "Error occurred while creating team")
        }
        // Hides the progress indicator here because in RxJava an error ends the stream without
        // calling the completion callback.
        view?.showRefreshing(false, false)
    }
}
