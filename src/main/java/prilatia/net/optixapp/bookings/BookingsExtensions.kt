package prilatia.net.optixapp.bookings

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.venue.VenueRepository

fun List<BookingInfo>.onlyForToday(app: PrilatiaApplication) = filter { AppUtil.isToday(app, it.checkinTime) }

fun Flowable<List<BookingInfo>>.onlyTodayBookings(app: PrilatiaApplication): Flowable<List<BookingInfo>> = map { it.onlyForToday(app) }

fun List<BookingInfo>.notStarted(timeSource: TimeSource) = filter {
    // Strictly later than now, so a booking starting this second counts as started.
    it.checkinTime > timeSource.currentTimeSeconds()
}

fun Flowable<List<BookingInfo>>.onlyNotStartedBookings(timeSource: TimeSource): Flowable<List<BookingInfo>> =
        map { it.notStarted(timeSource) }

/**
 * zipWith pairs each availability list with the favourites list at the same position, so output
 * only comes when both sources have emitted.
 */
fun Flowable<List<ResourceAvailability>>.asListItems(userRepository: UserRepository): Flowable<List<AvailableResourceListItem>> =
        zipWith(userRepository.favoriteWorkspaces(), BiFunction<List<ResourceAvailability>, List<Workspace>, List<AvailableResourceListItem>> { availability, favorites ->
            availability.map { workspaceAvailability ->
                val isFavorite = favorites.firstOrNull { it.wsId == workspaceAvailability.resourceId }
                // A resource counts as favourite when some favourite workspace has the same wsId
                // as its resourceId; the second argument is always false here.
                AvailableResourceListItem(workspaceAvailability, false, isFavorite != null)
            }.toList()
        })

fun Flowable<List<ResourceAvailability>>.filterOutEmptyBookingGroups() = this.map {
    it.filter {
        // Only a null workspaces list is dropped; an empty list passes.
        it.workspaces != null
    }
}

fun Flowable<List<ResourceAvailability>>.filterOutNotAvailableResources(startTimeStamp: Int,
                                                                        defaultStartTime: Boolean) = this.map {
    // With the default start time the list passes unchanged; otherwise only resources starting at
    // or before startTimeStamp remain.
    if (!defaultStartTime) {
        it.filter {
            it.times.startTimeInSeconds <= startTimeStamp
        }
    } else {
        it
    }
}

/**
 * Fails with invalidArg when no resource or workspaces are selected; first() also throws on an
 * empty list. A null workspaceId is looked up as -1.
 */
fun getFirstWorkspaceFromBookingSpec(spec: BookingPlanner.BookingSpec, venueRepo: VenueRepository): Single<Workspace> = Single
        .just(spec)
        .map { it.selectedResource?.workspaces?.first() ?: invalidArg("Booking spec has no workspaces selected.") }
        .flatMap { venueRepo.getWorkspaceById(it.workspaceId ?: -1).firstOrError() }
        .map { it.getOrThrow() }

/**
 * Searches the selected venue location for resources matching the planned booking. With
 * forceRefresh the cached availability is skipped and refreshed from the server.
 */
fun getResourceAvailability(bookingsRepo: BookingsRepository, venueRepo: VenueRepository, specId: Int,
                            forceRefresh: Boolean): Flowable<List<ResourceAvailability>> =
        venueRepo.getSelectedLocationId()
                .firstOrError()
                .toFlowable()
                .flatMap { locationId -> bookingsRepo.getResourceAvailability(locationId, specId, forceRefresh) }

// Named apart on the JVM from the function above, which takes the repository as a parameter.
@JvmName("getResourceAvailabilityFor")
fun BookingsRepository.getResourceAvailability(venueRepo: VenueRepository, specId: Int, forceRefresh: Boolean) =
        getResourceAvailability(this, venueRepo, specId, forceRefresh)

/**
 * The number of teams the user belongs to; any at all lets a booking be invoiced to a team.
 */
fun getTeamMembershipCount(teamsRepo: TeamRepository): Flowable<Int> =
        teamsRepo.getUserOrganizations(false).map { it.size }

@JvmName("getTeamMembershipCountFor")
fun TeamRepository.getTeamMembershipCount() = getTeamMembershipCount(this)

/**
 * The booking group (area) of the planned booking's selected resource. An unknown spec id throws
 * BookingSpecExpiredException here, before anything is subscribed.
 */
fun getBookingSpecAreaId(bookingsRepo: BookingsRepository, specId: Int): Flowable<Int> =
        bookingsRepo.getPlannedBooking(specId)
                .map { it.selectedResource?.groupId ?: invalidArg("Booking spec has no area selected.") }
