/*
 * Sets the venue and bookings repositories on a NotificationBookingExtendService from two Dagger
 * providers. On every injectMembers call it fetches a value from each provider and assigns it
 * directly to the service's fields.
 */
package prilatia.net.optixapp.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class NotificationBookingExtendService_MembersInjector
    implements MembersInjector<NotificationBookingExtendService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingRepositoryProvider;

  public NotificationBookingExtendService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider) {
    // Checked only when assertions are enabled.
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert bookingRepositoryProvider != null;
    this.bookingRepositoryProvider = bookingRepositoryProvider;
  }

  /**
   * Parameters arrive as bookings then venue and are swapped into the constructor's
   * venue-then-bookings order, so pass them in this method's order.
   */
  public static MembersInjector<NotificationBookingExtendService> create(
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new NotificationBookingExtendService_MembersInjector(
        venueRepositoryProvider, bookingRepositoryProvider);
  }

  @Override
  public void injectMembers(NotificationBookingExtendService instance) {
    // A null service is rejected before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.venueRepository = venueRepositoryProvider.get();
    instance.bookingRepository = bookingRepositoryProvider.get();
  }
}
