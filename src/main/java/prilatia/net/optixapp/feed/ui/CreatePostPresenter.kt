/*
 * Drives the create-post screen. Attaching a view starts two loads, the profile picture and the
 * selectable locations, and submit sends the trimmed message, location ids and photo to
 * FeedRepository. All subscriptions share one CompositeDisposable that is cleared on detach. Every
 * callback goes through the nullable view, so results that arrive after detaching are dropped.
 */
package prilatia.net.optixapp.feed.ui

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.getOrSwitchTo
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class CreatePostPresenter(
    private val userRepo: UserRepository,
    private val venueRepo: VenueRepository,
    private val feedRepo: FeedRepository,
    override var message: String? = null,
    override var selectedLocationIds: IntArray? = null,
    override var photo: String? = null
): CreatePostLifecycle.Presenter {

    private var view: CreatePostLifecycle.View? = null
    private val disposable = CompositeDisposable()

    private var posting = false

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view does not implement
        // CreatePostLifecycle.View.
        this.view = callback as CreatePostLifecycle.View
        loadPicture()
        loadLocations()
    }

    override fun onViewDetached() {
        // Uses clear rather than dispose, so a later attach can still add subscriptions to the
        // same composite.
        disposable.clear()
        posting = false
        view = null
    }

    override fun submit() {
        // Guards against duplicate posts from repeated taps. It is reset only on failure or when the
        // view detaches, so after a success later submits are ignored.
        if (posting) return

        // For example, "  hi  " becomes "hi", while a null or whitespace-only message becomes ""
        // and triggers postContentEmpty.
        val message = message?.trim().orEmpty()

        if (message.isEmpty()) {
            view?.postContentEmpty()
            return
        }

        // Set before subscribing, so a second tap during the request returns early.
        posting = true

        disposable.add(
            feedRepo.createPost(message, selectedLocationIds, photo)
                .observeOnMain()
                .logErrors()
                .subscribe(
                    {
                        view?.showLoading(false, false)
                        view?.onPostCreated()
                    },
                    { e ->
                        view?.showLoading(false, false)
                        posting = false
                        view?.showError(e)
                    }
                )
        )

        // Loading is shown after the request is subscribed, and both the success and error
        // handlers hide it.
        view?.showLoading(true, false)
    }

    private fun loadPicture() {
        // Errors from getUser fall into the empty handler, leaving the picture unset.
        disposable.add(
            userRepo.getUser()
                .observeOnMain()
                .subscribe(
                    { optional ->
                        view?.let { view ->
                            val imageLgPath = optional.getOrThrow().imageLgPath
                            view.showProfilePicture(imageLgPath)
                        }
                    },
                    {}
                )
        )
    }

    private fun loadLocations() {
        disposable.add(
            getLocations()
                .observeOnMain()
                .subscribe(
                    {
                        view?.showVenueLocations(it)
                    },
                    {}
                )
        )
    }

    private fun getLocations(): Flowable<CreatePostLifecycle.LocationSelection> {
        // Ids the presenter already holds are offered first, and the repository's single selected
        // id is mapped into a one-element array.
        val cached = Flowable.just(Optional.of(selectedLocationIds))
        val selected = venueRepo.getSelectedLocationId()
            .map { intArrayOf(it) }

        // Each id array is stored back into selectedLocationIds, so submit sends the ids used for
        // the selection shown.
        return cached.getOrSwitchTo(selected)
            .doOnNext { selectedLocationIds = it }
            .zipWith(
                venueRepo.getLocations(false),
                BiFunction<IntArray, List<VenueLocation>, CreatePostLifecycle.LocationSelection>
                { ids, locations ->
                    if (locations.size <= 1) {
                        // a single location leaves nothing to select
                        CreatePostLifecycle.LocationSelection()
                    } else {
                        // keep only the selected locations
                        val result = locations
                            .filter { loc -> ids.any { it == loc.locationId } }
                        // For example, with locations 1, 2 and 3 and ids [2], the result is [2]
                        // and allSelected is false. With ids [1, 2, 3], allSelected is true.
                        val allSelected = locations.size == result.size
                        CreatePostLifecycle.LocationSelection(result, allSelected)
                    }
                }
            )
    }
}
