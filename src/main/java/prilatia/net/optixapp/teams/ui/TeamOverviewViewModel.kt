/*
 * Loads the user's organizations through TeamRepository and pushes them to the attached view,
 * showing a refresh indicator while the request runs. onViewAttached must run before
 * getUserOrganizations or onViewDetached, because it creates the CompositeDisposable they use.
 * Detaching clears that container and drops the view, so any later callbacks do nothing.
 */
package prilatia.net.optixapp.teams.ui

import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Lifecycle

class TeamOverviewViewModel(
    private val app: PrilatiaApplication,
    private val teamRepository: TeamRepository
) : TeamOverviewLifecycle.ViewModel {

    private lateinit var disposable: CompositeDisposable
    private var view: TeamOverviewLifecycle.View? = null

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as TeamOverviewLifecycle.View
        disposable = CompositeDisposable()
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun getUserOrganizations() {
        view?.showRefreshing(true, false)
        // The indicator is turned off in onComplete on success and in handleErrors on failure,
        // since an Rx stream ends with one or the other.
        disposable.add(
            teamRepository.getUserOrganizations(false)
                .subscribe(
                    { organizations -> view?.showOrganizations(ArrayList(organizations)) },
                    { t -> handleErrors(t) },
                    { view?.showRefreshing(false, false) }
                )
        )
    }

    private fun handleErrors(t: Throwable) {
        // Network failures pass on their own code, message and detail; any other throwable is
        // shown with the fixed code -999 and generic texts.
        if (t is VolleyNetworkException)
            view?.showError(t.code, t.errorMessage, t.detail)
        else
            view?.showError(-999, "Error on searching team", "Error occurred while searching for team details")

        view?.showRefreshing(false, false)
    }
}
