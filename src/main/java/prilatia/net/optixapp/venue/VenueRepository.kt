/*
 * Serves venue, workspace, location, filter and homepage data by stacking an in-memory cache, a
 * disk cache and a remote API behind RxJava streams. Most getters build one stream per source and,
 * unless a refresh is forced, concatenate them in memory, disk, server order and keep only the
 * first item. Server results, and disk results for locations and filters, are written back to the
 * caches so later reads stop earlier. The selected location id read from the disk cache keys the
 * homepage, filter and selected-location lookups. Venue id and network flags live in VenueManager,
 * which this class both reads and overwrites.
 */
package prilatia.net.optixapp.venue

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.io.File
import retrofit2.Retrofit
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.beacons.BeaconsMachine
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.homepage.data.HomepageApi
import prilatia.net.optixapp.homepage.data.HomepageLocalStorage
import prilatia.net.optixapp.homepage.data.HomepageMemoryCache
import prilatia.net.optixapp.homepage.data.HomepageRemoteStorage
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.persistence.DiskCache
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.downloadVenueLogoImage
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.feedback.Issue
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.venue.venueLocation.VenueLocationChangedEvent
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork
import timber.log.Timber

/**
 * The auth manager, Retrofit instance and both caches are only used to build the data stores
 * below.
 */
class VenueRepository(
    private val app: PrilatiaApplication,
    private val venueManager: VenueManager,
    authManager: AuthManager,
    retrofit: Retrofit,
    memoryCache: MemoryCache,
    diskCache: DiskCache
) {
    /**
     * Shared with the homepage memory cache, which is given it at construction.
     */
    private val timeSource = TimeSource()
    private val venueApi: VenueRemoteDataStore = VenueAPI(app, retrofit, venueManager, authManager)
    private val homepageApi: HomepageRemoteStorage = HomepageApi(authManager, retrofit)
    private val homepageCache: HomepageLocalStorage = HomepageMemoryCache(memoryCache, timeSource)

    /**
     * Both local stores share one interface, so the same read and save calls work on either.
     */
    private val venueDiskCache: VenueLocalDataStore = VenueDiskCache(app, diskCache)
    private val venueInMemoryCache: VenueLocalDataStore = VenueInMemoryCache(app)

    /* *********************************************************************************************
       Venue selection
       **************************************************************************************** */

    /**
     * @return The venue location id chosen by the user.
     */
    fun getSelectedLocationId(): Flowable<Int> = venueDiskCache.getSelectedLocationId()

    /**
     * Read each call, so requests that use it pick up the id current when they are built.
     */
    fun getVenueId() = venueManager.venueId

    fun setVenueId(venueId: Int) {
        venueManager.venueId = venueId
    }

    fun isOptixShowcase() = venueManager.isOptixShowcase

    fun isOptixContainer() = venueManager.isOptixContainer

    fun isNetwork() = venueManager.isNetwork

    fun setNetwork(network: Boolean) {
        venueManager.isNetwork = network
    }

    fun isVenueSelected() = venueManager.isVenueSelected

    /**
     * The beacon feature flag is checked on every call, so the beacon region is reset or shut down
     * each time workspaces load.
     */
    private fun toggleBeacons(workspaces: List<Workspace>) {
        if (Features.with(app).hasFeature("feature.beacons")) {
            BeaconsMachine.setRegionForVenue(app, workspaces)
        } else {
            BeaconsMachine.shutdown(app)
        }
    }

    /* *********************************************************************************************
       API
       **************************************************************************************** */

    fun getFullVenueInfo(invalidateCache: Boolean): Flowable<List<VenueLocation>> =
        getVenue(invalidateCache)
            .downloadVenueLogoImage(app, venueManager)
            .flatMap { getWorkspaces(invalidateCache) }
            .map { toggleBeacons(it) }
            .flatMap { getLocations(invalidateCache) }

    /**
     * Concat subscribes to one source at a time and moves on only when a source completes empty;
     * take(1) then cancels, so later sources are never queried. For example, with memory empty and
     * disk holding a venue, the disk item is copied into memory and the server is not called. With
     * invalidateCache the server is always called, and its result still refreshes both caches.
     */
    fun getVenue(invalidateCache: Boolean): Flowable<Venue> {
        val memoryObs = venueInMemoryCache.getVenue()
        val diskObs = venueDiskCache.getVenue().doOnNext { venueInMemoryCache.saveVenue(it) }
        // The venue id is read here, when the stream is built, not when it is subscribed.
        val serverObs = venueApi.getVenue(venueManager.venueId)
            .doOnSuccess {
                venueDiskCache.saveVenue(it)
                venueInMemoryCache.saveVenue(it)
            }
            .toFlowable()

        val observable = if (invalidateCache) serverObs else Flowable
            .concat(memoryObs, diskObs, serverObs)
            .take(1)
        // Threading is applied to whichever branch was chosen, forced refresh or cache chain.
        return observable.withDefaultThreading()
    }

    /**
     * Each emitted flag is stored in VenueManager as a side effect of the map, then passed through
     * unchanged.
     */
    fun getIsNetwork(): Flowable<Boolean> {
        return venueApi.getIsNetwork()
            .toFlowable()
            .map {
                setNetwork(it)

                // When the venue is neither a network nor a container, the venue id is replaced
                // with a fixed id.
                if (it.not() && isOptixContainer().not()) setVenueId(14368)

                return@map it
            }
    }

    /**
     * Same memory, disk, server order as getVenue; a disk hit also warms the memory cache.
     */
    fun getWorkspaces(invalidateCache: Boolean): Flowable<List<Workspace>> {
        val memoryObs = venueInMemoryCache.getWorkspaces()
        val diskObs = venueDiskCache.getWorkspaces().doOnNext { venueInMemoryCache.saveWorkspaces(it) }
        val serverObs = venueApi.getWorkspaces()
            .doOnSuccess {
                venueDiskCache.saveWorkspaces(it)
                venueInMemoryCache.saveWorkspaces(it)
            }
            .toFlowable()

        val observable = if (invalidateCache) serverObs else Flowable
            .concat(memoryObs, diskObs, serverObs)
            .take(1)
        return observable.withDefaultThreading()
    }

    /**
     * Reads through the cached chain; firstOrNull yields null when no workspace has the id, and
     * that value is passed to Optional.of.
     */
    fun getWorkspaceById(id: Int): Flowable<Optional<Workspace>> {
        return getWorkspaces(invalidateCache = false)
            .map { workspaces -> Optional.of(workspaces.firstOrNull { it.wsId == id }) }
    }

    /**
     * The issue's selectedOption must be a valid index into its options, or building the request
     * throws before any call is made.
     */
    fun reportIssue(issue: Issue, locationId: Int, workspaceId: Int, note: String?, imageFile: File? = null): Flowable<Boolean> {
        return venueApi
            .reportIssue(issue.title, issue.options[issue.selectedOption].title, locationId, workspaceId, note, imageFile)
            .withDefaultThreading()
    }

    /**
     * A memory hit is returned as is, but disk and server hits both go through saveVenueLocations,
     * which also sets the default location and timezones.
     */
    fun getLocations(invalidateCache: Boolean): Flowable<List<VenueLocation>> {
        val memoryObs = venueInMemoryCache.getVenueLocations()
        val diskObs = venueDiskCache.getVenueLocations().doOnNext { saveVenueLocations(it) }
        // Zip waits for the API locations and the cached workspaces, pairs their first items and
        // merges them with the 24-hour settings function.
        val serverObs =
            Flowable.zip(venueApi.getVenueLocations(), getWorkspaces(false), getVenueLocationWith24Data())
                .doOnNext { saveVenueLocations(it) }

        val observable = if (invalidateCache) serverObs else Flowable
            .concat(memoryObs, diskObs, serverObs)
            .take(1)

        return observable.withDefaultThreading()
    }

    /**
     * Writes both caches first, then picks a default location id when the user has none, then
     * stores each location's timezone.
     */
    private fun saveVenueLocations(locations: List<VenueLocation>) {
        venueDiskCache.saveVenueLocations(locations)
        venueInMemoryCache.saveVenueLocations(locations)
        PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, locations)
        VenueSettings.with(app).writeLocationTimezones(locations)
    }

    /**
     * Empty Maybe when no cached location has the id, rather than an error.
     */
    fun getVenueLocation(locationId: Int): Maybe<VenueLocation> {
        return getLocations(false)
            .flatMapIterable { it }
            .filter { it.locationId == locationId }
            .firstElement()
    }

    /**
     * Goes straight to the API; the result is not saved to either cache.
     */
    fun getVenueLocationFromServer(locationId: Int): Flowable<VenueLocation> {
        return venueApi.getVenueLocation(locationId).withDefaultThreading()
    }

    /**
     * Uses only the first selected id emitted, then finds it among the cached locations.
     */
    fun getSelectedVenueLocation(): Maybe<VenueLocation> {
        return venueDiskCache.getSelectedLocationId()
            .firstElement()
            .flatMap { locationId -> getVenueLocation(locationId) }
    }

    /**
     * Unlike getSelectedVenueLocation, an unmatched or missing id ends in an error, since
     * firstOrError fails on a stream that completes empty; the error is logged before it reaches
     * the caller.
     */
    fun selectedVenueLocation(): Single<VenueLocation> {
        return venueDiskCache.getSelectedLocationId()
            .flatMap { getVenueLocation(it).toFlowable() }
            .firstOrError()
            .doOnError { Timber.e(it, ("Critical error. No location selected!")) }
    }

    /**
     * The id is stored before the event is sent, so listeners that react to the event see the new
     * id.
     */
    fun selectVenueLocation(locationId: Int) {
        PersistenceUtil.selectVenueLocationId(app, locationId)
        RxBus.instance().send(VenueLocationChangedEvent(locationId))
    }

    fun getUserVenueList(email: String): Flowable<List<VenueListItem>> =
        venueApi.getUserVenueList(email).withDefaultThreading()

    /**
     * The API result is turned into a Flowable to match the other list calls.
     */
    fun getVenueList(name: String): Flowable<List<VenueListItem>> =
        venueApi.getVenueList(name)
            .toFlowable()
            .withDefaultThreading()

    /**
     * Uses the venue id held in VenueManager at the moment this is called.
     */
    fun getVenueNetwork(): Single<VenueNetwork> =
        venueApi.getVenueNetwork(getVenueId()).withDefaultThreading()

    /**
     * Fetches groups for the first selected id only; they are not cached here, that is done by
     * saveCachedHomepageForSelectedVenueLocation.
     */
    fun getHomepageForSelectedVenueLocation(): Flowable<List<Group>> {
        return venueDiskCache.getSelectedLocationId().firstOrError().toFlowable().flatMap { locationId ->
            homepageApi.getGroups(locationId).toFlowable()
        }
    }

    /**
     * Stores the groups under the current selected id and passes the same list through, so it can
     * be chained after the fetch.
     */
    fun saveCachedHomepageForSelectedVenueLocation(groups: List<Group>): Flowable<List<Group>> {
        return getSelectedLocationId().firstOrError().toFlowable().map { locationId ->
            homepageCache.putGroups(locationId, groups)
            groups
        }
    }

    /**
     * Reads cached groups for the first selected location id.
     */
    fun getCachedHomepageForSelectedVenueLocation(): Flowable<List<Group>> {
        return venueDiskCache.getSelectedLocationId().firstOrError().toFlowable().flatMap { locationId ->
            homepageCache.getGroups(locationId).toFlowable()
        }
    }

    fun getWorkspaceAmenities(): Single<List<Amenity>> {
        return venueApi.getWorkspaceAmenities().withDefaultThreading()
    }

    /**
     * The caches are keyed by booking type alone, while the server request also takes the selected
     * location id.
     */
    fun getWorkspaceFilters(bookingType: String, invalidateCache: Boolean): Flowable<FilterSettings> {
        return venueDiskCache.getSelectedLocationId()
            .firstOrError()
            .toFlowable()
            .flatMap { locationId ->
                val memoryObs = venueInMemoryCache.getWorkspaceFilters(bookingType)
                // A disk hit is saved back to disk as well as to memory, the same pair of writes
                // used for server results.
                val diskObs = venueDiskCache.getWorkspaceFilters(bookingType)
                    .doOnNext {
                        venueDiskCache.saveWorkspaceFilters(bookingType, it)
                        venueInMemoryCache.saveWorkspaceFilters(bookingType, it)
                    }
                val serverObs = venueApi
                    .getWorkspaceFilters(locationId, bookingType)
                    .doOnSuccess {
                        venueDiskCache.saveWorkspaceFilters(bookingType, it)
                        venueInMemoryCache.saveWorkspaceFilters(bookingType, it)
                    }
                    .toFlowable()

                val observable = if (invalidateCache) serverObs else Flowable
                    .concat(memoryObs, diskObs, serverObs)
                    .take(1)
                observable.withDefaultThreading()
            }
    }

    /**
     * @return combined the list of [Workspace] with the corresponding workspaces [AvailabilityData]
     *         eliminating workspaces without availability
     */
    private val wsAvailabilityMapper get() = BiFunction<List<Workspace>, List<Workspace.AvailabilityData>, List<Workspace>> { workspaces, availabilityData ->
        return@BiFunction availabilityData.mapNotNull { avData ->
            workspaces.firstOrNull { ws -> ws.wsId == avData.workspaceId }?.apply {
                // Mutates the matched workspace in place; output follows availabilityData order
                // and drops entries without a match. Workspaces 1, 2, 3 with availability for 3
                // and 1 give [3, 1].
                setAvailabilityData(avData)
            }
        }
    }

    /**
     * Sets each location's 24-hour workspace settings in place, passing false, and returns the
     * same list.
     */
    private fun getVenueLocationWith24Data(): BiFunction<List<VenueLocation>, List<Workspace>, List<VenueLocation>> {
        return BiFunction { locations, workspaces ->
            locations.forEach { it.setWorkspace24Settings(workspaces, false) }
            // A new ArrayList of the locations is passed when storing the Wi-Fi SSID list.
            PersistenceUtil.setWifiSSIDList(app, ArrayList(locations))
            return@BiFunction locations
        }
    }
}
