/*
 * Fetches the organization with teamId from UserRepository each time a view attaches, and hands
 * the result or the error to that view.
 */
package prilatia.net.optixapp.teams.ui

import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.observeOnMain

class TeamProfileViewModel(
    private val repo : UserRepository,
    private val teamId: Int
) : TeamProfileLifecycle.ViewModel {
    private var view: TeamProfileLifecycle.View? = null

    /**
     * Created once; onViewDetached calls clear rather than dispose, so the same container accepts
     * new subscriptions on the next attach.
     */
    private val disposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = (callback as TeamProfileLifecycle.View)
        loadTeamProfile()
    }

    override fun onViewDetached() {
        view = null
        disposable.clear()
    }

    override fun loadTeamProfile() {
        disposable.add(repo.getOrganization(teamId)
            .observeOnMain()
            .subscribe({
                view?.showTeamProfile(it)
            }, {
                view?.showError(it)
            }))
    }
}
