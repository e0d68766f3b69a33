/*
 * Loads a workspace by the id carried in the launching intent, flags it as a favorite by pairing
 * it with the user's favorite list, and hands it to the attached view. It also changes a
 * workspace's favorite state on request. Load results reach the view only while one is attached,
 * because detaching clears pending loads and nulls the view.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class RoomDetailsViewModel(intent: Intent?, private val app: PrilatiaApplication,
                           private val venueRepository: VenueRepository,
                           private val userRepository: UserRepository,
                           private val bookingRepository: BookingsRepository) : RoomDetailsLifecycle.ViewModel {

    private var view: RoomDetailsLifecycle.View? = null

    private val disposable = CompositeDisposable()

    private val wsId: Int

    init {
        // A null intent fails construction outright, while an intent without the extra yields -1
        // as the id.
        if (intent == null) {
            throw IllegalStateException("You must provide workspace id.")
        }

        wsId = intent.getIntExtra("workspaceId", -1)
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws if the attached view is not a room-details view.
        this.view = callback as RoomDetailsLifecycle.View

        loadWorkspace()
    }

    override fun onViewDetached() {
        // clear() disposes current loads but keeps the container usable, so a later attach can add
        // a new load.
        disposable.clear()
        view = null
    }

    private fun loadWorkspace() {
        disposable.add(venueRepository.getWorkspaceById(wsId)
                // Marks the workspace as favorite when it is in the user's favorites
                .zipWith(userRepository.favoriteWorkspaces(), BiFunction<Optional<Workspace>, List<Workspace>, Optional<Workspace>> { workspace, favorites ->
                    favorites.forEach {
                        // Ids are matched by value, so a favorite entry with the same id marks the
                        // loaded instance; an empty Optional matches nothing.
                        if (workspace.get()?.wsId == it.wsId) {
                            workspace.get()?.isFavorite = true
                        }
                    }

                    return@BiFunction workspace
                })
                .withDefaultThreading()
                .subscribe({
                    // An absent workspace leaves the view unchanged.
                    it.ifPresent { view?.showWorkspaceInfo(it) }
                },
                        {
                            view?.showError(it, "Unknown error has occurred.")
                        }))
    }

    override fun favoriteResource(favorite: Boolean) {
        venueRepository.getWorkspaceById(wsId)
                .doOnNext {
                    it.ifPresent {
                        userRepository.favoriteWorkspace(it, favorite)
                    }
                }
                .withDefaultThreading()
                .subscribe({
                    // Reports success only when the workspace is present and was favorited.
                    it.ifPresent { view?.favoriteSuccess(wsId) }
                }, {
                    // The failure callback receives the requested favorite state, not a result
                    // from the repository.
                    view?.favoriteFailed(favorite)
                })
    }
}
