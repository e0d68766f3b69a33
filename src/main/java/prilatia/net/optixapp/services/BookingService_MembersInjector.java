/*
 * Sets the bookings repository field on the booking service from a provider stored at
 * construction. injectMembers and the static injectBookingRepository each call the provider's get
 * once per call.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.bookings.BookingsRepository;

public final class BookingService_MembersInjector implements MembersInjector<BookingService> {
  private final Provider<BookingsRepository> bookingRepositoryProvider;

  public BookingService_MembersInjector(Provider<BookingsRepository> bookingRepositoryProvider) {
    assert bookingRepositoryProvider != null;
    this.bookingRepositoryProvider = bookingRepositoryProvider;
  }

  public static MembersInjector<BookingService> create(
      Provider<BookingsRepository> bookingRepositoryProvider) {
    return new BookingService_MembersInjector(bookingRepositoryProvider);
  }

  @Override
  public void injectMembers(BookingService instance) {
    // A null service is rejected with a NullPointerException before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.bookingRepository = bookingRepositoryProvider.get();
  }

  /**
   * Skips the null check that injectMembers performs.
   */
  public static void injectBookingRepository(
      BookingService instance, Provider<BookingsRepository> bookingRepositoryProvider) {
    instance.bookingRepository = bookingRepositoryProvider.get();
  }
}
