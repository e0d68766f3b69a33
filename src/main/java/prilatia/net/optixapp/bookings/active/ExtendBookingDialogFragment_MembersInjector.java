/*
 * Fills the app and bookings repository fields of ExtendBookingDialogFragment from two providers,
 * after rejecting a null instance. create takes the bookings provider before the app provider, the
 * reverse of the constructor, and swaps them when constructing, so callers must keep create's
 * order. Each injectMembers call asks both providers again.
 */
package prilatia.net.optixapp.bookings.active;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.bookings.BookingsRepository;

public final class ExtendBookingDialogFragment_MembersInjector implements MembersInjector<ExtendBookingDialogFragment> {
  private final Provider<PrilatiaApplication> appProvider;
  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  public ExtendBookingDialogFragment_MembersInjector(
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
    assert bookingsRepositoryProvider != null;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
  }

  public static MembersInjector<ExtendBookingDialogFragment> create(
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new ExtendBookingDialogFragment_MembersInjector(appProvider, bookingsRepositoryProvider);
  }

  @Override
  public void injectMembers(ExtendBookingDialogFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }
}
