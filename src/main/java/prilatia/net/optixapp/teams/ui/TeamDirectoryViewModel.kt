/*
 * Fetches the team directory from TeamRepository whenever a view attaches or loadTeams is called,
 * and shows the refresh indicator while the request runs. Subscriptions go into one
 * CompositeDisposable that is cleared on detach. Every callback goes through the nullable view, so
 * a detached view is never called.
 */
package prilatia.net.optixapp.teams.ui

import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Lifecycle

/**
 * Loads the team directory each time the view is attached.
 */
class TeamDirectoryViewModel(private val teamRepository: TeamRepository) : TeamDirectoryLifeCycle.ViewModel {

    private var view: TeamDirectoryLifeCycle.View? = null
    private val disposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view is not a
        // TeamDirectoryLifeCycle.View.
        view = callback as TeamDirectoryLifeCycle.View
        loadTeams()
    }

    override fun onViewDetached() {
        view = null
        disposable.clear()
    }

    override fun loadTeams() {
        view?.showRefreshing(true)
        disposable.add(teamRepository.getTeamDirectory()
                .subscribe({ teams ->
                    view?.showRefreshing(false)
                    view?.showListOfTeamsList(teams)
                }, { t ->
                    view?.showRefreshing(false)
                    view?.showErrorMessage(t)
                }))
    }
}
