/*
 * Holds the editing state for one existing booking, read from the launching intent, and drives an
 * attached view through the bookings and venue repositories. The view attaches through
 * onViewAttached, which turns on the edit controls. Setters then collect the new title, notes,
 * participants and times. validateBooking prices the chosen times, while updateRoomBooking and
 * cancelRoomBooking send the change and record which action closed the screen. Every request is
 * added to one CompositeDisposable that is cleared on detach, and callbacks reach the view only
 * while it is attached.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

import java.util.ArrayList
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.BookingCosts
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.emptyAsNull
import prilatia.net.optixapp.utilities.getParcelableOrThrow
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

import timber.log.Timber

class BookingEditViewModel(@Nullable intent: Intent?,
                           @NotNull private val app: PrilatiaApplication,
                           @NotNull private val timeSource: TimeSource,
                           @NotNull private val bookingsRepository: BookingsRepository,
                           @NotNull private val venueRepository: VenueRepository)
  : BookingEditLifecycle.ViewModel {

  @Nullable private var view: BookingEditLifecycle.View? = null
  /**
   * Set to "save" or "cancel" only after the matching request succeeds, and stays null otherwise,
   * so a caller can tell whether the screen closed after a change.
   */
  @Nullable private var activityDismissionTriggeredBy: String? = null
  override fun getActivityDismissionTriggeredBy() = activityDismissionTriggeredBy
  @NotNull private val disposable = CompositeDisposable()
  /**
   * Construction throws if the intent has no "bookingInfo" parcelable, so this view model never
   * exists without a booking.
   */
  @NotNull private val bookingInfo = intent.getParcelableOrThrow<BookingInfo>("bookingInfo")
  override fun getBookingInfo() = bookingInfo
  /**
   * A null start or end time means the user hasn't picked one, and the booking's own times apply.
   */
  @Nullable private var newSelectedStartTime: Int? = null
  override fun getNewSelectedStartTime() = newSelectedStartTime
  @Nullable private var newSelectedEndTime: Int? = null
  override fun getNewSelectedEndTime() = newSelectedEndTime

  // Kept as null when empty, so an empty title or notes is sent as absent
  private var nullableBookingTitle: String? = bookingInfo.bookingTitle.emptyAsNull()
  private var nullableBookingNotes: String? = bookingInfo.notes.emptyAsNull()

  override fun getBookingTitle() = nullableBookingTitle ?: ""
  override fun setBookingTitle(@NotNull bookingTitle: String) { nullableBookingTitle = bookingTitle.emptyAsNull() }
  override fun getBookingNotes() = nullableBookingNotes ?: ""
  override fun setBookingNotes(@NotNull bookingNotes: String) { nullableBookingNotes = bookingNotes.emptyAsNull() }
  /**
   * Starts as the cost built from the booking itself and is replaced by the first cost of each
   * successful validation.
   */
  @Nullable private var newValidatedCost: BookingCost? = BookingCost(bookingInfo)
  override fun getNewValidatedCost() = newValidatedCost

  /**
   * We store a copy of the assigned ArrayList to prevent passing around references "by accident"
   */
  @NotNull private var currentParticipants: java.util.ArrayList<Participant> =
      java.util.ArrayList(bookingInfo.participants)
  override fun getCurrentParticipants() = currentParticipants
  /**
   * Copies the given list, so later changes made by the caller don't alter the participants sent
   * on update.
   */
  override fun setCurrentParticipants(@NotNull participants: java.util.ArrayList<Participant>) { currentParticipants = java.util.ArrayList(participants) }
  private val timeZone: TimeZone
  override fun getTimeZone() = timeZone


  init {
    // The time zone is resolved once from the workspace's venue location and later caps the
    // default end time in onEditBookingTimeClicked.
    val location = VenueLocation.getLocationFromWorkspaceId(bookingInfo.wsId)
    timeZone = AppUtil.getVenueTimezone(app, location)
  }

  /**
   * Returns end minus start only when both are set; start 36000 and end 39600 give 3600, and if
   * either is null the result is null and no duration is sent.
   */
  @Nullable private fun getDurationInSeconds() = newSelectedStartTime.let { start ->
    newSelectedEndTime.let { end ->
      if (start != null && end != null) end - start
      else null
    }
  }


  // Lifecycle methods
  override fun onViewAttached(@NotNull callback: Lifecycle.View) {
    // Throws ClassCastException if the callback isn't a BookingEditLifecycle.View.
    view = callback as BookingEditLifecycle.View
    view?.enableTitleEditing(true)
    // Participants can be edited only on room bookings, while title and notes are always editable.
    if (bookingInfo.bookingType == Workspace.BOOKING_TYPE_ROOM)
      view?.enableParticipantsEditing(true)
    else
      view?.enableParticipantsEditing(false)

    view?.enableNotesEditing(true)
  }

  override fun onViewDetached() {
    // Clearing disposes pending requests so their callbacks can't reach a detached view, and the
    // composite stays usable for a later attach.
    disposable.clear()
    view = null
  }


  /**
   * Matches on userId alone and returns the first entry with that id, or null.
   */
  override fun getParticipantInParticipantArray(@NotNull participantArrayList: java.util.ArrayList<Participant>,
                     @NotNull m_participant: Participant): Participant? =
      participantArrayList.find { it.userId == m_participant.userId }


  override fun removeParticipantIfExistsInArrayList(@NotNull participantArrayList: java.util.ArrayList<Participant>,
                                                    @NotNull m_participant: Participant) {
    // Removes every entry that shares the userId, duplicates included, and changes the passed list
    // in place.
    participantArrayList.removeAll { it.userId == m_participant.userId }
  }


  /**
   * The repository receives participants only as their emails, in list order.
   */
  private fun getEmailsFromParticipants(list: java.util.ArrayList<Participant>) =
      ArrayList(list.map { it.email })


  /**
   * Unchanged times go out as a null start and a null duration, and an empty title or empty notes
   * go out as null.
   */
  override fun updateRoomBooking() {
    disposable.add(
        bookingsRepository.updateBooking(/* bookingId = */ bookingInfo.bookingId,
           /* checkInTime = */  newSelectedStartTime,
           /* duration = */ getDurationInSeconds(),
           /* planId = */ bookingInfo.planId,
           /* planType = */ bookingInfo.planType,
           /* bookingTitle = */ nullableBookingTitle,
           /* bookingNotes = */ nullableBookingNotes,
           /* participants = */ getEmailsFromParticipants(currentParticipants))
            .observeOnMain()
            .subscribe({
              // Recorded only on success; on failure the buttons are re-enabled, and only a
              // VolleyNetworkException is shown to the user.
              activityDismissionTriggeredBy = "save"
              view?.showRefreshing(false, true)
              view?.enableButtons(true)

            }, {
              view?.showRefreshing(false, false)
              view?.enableButtons(true)
              if (it is VolleyNetworkException)
                view?.showError(it.code, it.errorMessage, it.detail)
            }))
  }


  override fun cancelRoomBooking() {
    // Cancelling is refused once checkout is at or before now; with checkout 1000 and now 1000,
    // the already-ended dialog shows and no request is sent.
    if (bookingInfo.checkoutTime <= timeSource.currentTimeSeconds()) {
      view?.showBookingAlreadyEndedDialog()
    } else {
      view?.showRefreshing(true, true)
      // Buttons stay disabled until the request ends, so a second cancel can't be sent meanwhile.
      view?.enableButtons(false)
      disposable.add(bookingsRepository.cancelBooking(bookingInfo)
          .observeOnMain()
          .subscribe({
            activityDismissionTriggeredBy = "cancel"
            view?.showRefreshing(false, true)
            view?.enableButtons(true)

          }, {
            view?.showRefreshing(false, false)
            view?.enableButtons(true)
            if (it is VolleyNetworkException)
              view?.showError(it.code, it.errorMessage, it.detail)
          }))
    }
  }


  override fun validateBooking() {
    // Prices only this booking's workspace and passes the booking's own id as editBookingId, so
    // the pricing request names the booking being edited.
    view?.showRefreshing(true, false)

    val bookingId = bookingInfo.bookingId

    val validation = bookingsRepository.validateBooking(
        /* workspaceIds = */ listOf(bookingInfo.wsId),
        /* checkInTime = */ newSelectedStartTime,
        /* editBookingId = */ bookingId,
        /* duration = */ getDurationInSeconds(),
        planId = bookingInfo.planId,
        planType = bookingInfo.planType
    )
        .observeOnMain()
        .logErrors()

    disposable.add(validation
        .subscribe({ bookingCosts: BookingCosts ->
          view?.showRefreshing(false, false)

          // Takes the first cost, because exactly one workspace id was sent.
          newValidatedCost = bookingCosts.first()
          view?.bookingValidated(newValidatedCost)

        }, { error: Throwable ->
          view?.showRefreshing(false, false)
          if (error is VolleyNetworkException)
            view?.showError(error.code, error.errorMessage, error.detail)

          // Both times are cleared together, so getDurationInSeconds then yields null and the
          // booking's own times are used again.
          newSelectedStartTime = null
          newSelectedEndTime = null
        }))
  }


  override fun setNewSelectedStartTime(newSelectedStartTime: Int) {
    this.newSelectedStartTime = newSelectedStartTime
  }

  override fun setNewSelectedEndTime(newSelectedEndTime: Int) {
    this.newSelectedEndTime = newSelectedEndTime
  }


  override fun onEditBookingTimeClicked() {

    // With no selected start, the scheduler opens at the booking's check-in time.
    val newStartTime =
        newSelectedStartTime
        ?: bookingInfo.checkinTime

    // AppUtil's calendar is built from the check-in time, 1440 and the venue time zone, and its
    // milliseconds are truncated to whole seconds as an Int.
    val endOfDay = TimeUnit.MILLISECONDS.toSeconds(
        AppUtil.getCalendarInstance(
            /* context = */ app,
            /* currentTimeSeconds = */ bookingInfo.checkinTime,
            1440,
            /* timeZone = */ timeZone)
            .timeInMillis).toInt()

    // Without a selected end, use the checkout time capped at the end of the check-in day
    val newEndTime =
        newSelectedEndTime
        ?: Math.min(
            /* a = */ bookingInfo.checkoutTime,
            /* b = */ endOfDay)

    disposable.add(
        venueRepository.getWorkspaceById(bookingInfo.wsId)
            .subscribe({
              // If the workspace isn't found, no scheduler opens, and lookup errors are only
              // logged.
              it.ifPresent { workspace ->
                view?.openBookingScheduler(
                    /* bookingInfo = */ bookingInfo,
                    /* workspace = */ workspace,
                    /* startTimeInSeconds = */ newStartTime,
                    /* endTimeInSeconds = */ newEndTime)
              }
            }, { Timber.e(it, "Unable to edit booking time.") }))
  }
}
