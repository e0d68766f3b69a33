/*
 * Fills the seven repository fields of a MenuFragment from Dagger providers. The providers are
 * stored when the injector is built. Each injectMembers call then asks every provider for a value
 * and writes it straight into the fragment's fields, so those fields must be visible from this
 * package. The fragment has no repositories until injectMembers has run on it.
 */
package prilatia.net.optixapp.menu;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class MenuFragment_MembersInjector implements MembersInjector<MenuFragment> {
  private final Provider<ConnectRepository> connectRepositoryProvider;

  private final Provider<BeaconsRepository> beaconsRepositoryProvider;

  private final Provider<BookingsRepository> bookingRepositoryProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  public MenuFragment_MembersInjector(
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and throws a NullPointerException once injectMembers calls get() on it.
    assert connectRepositoryProvider != null;
    this.connectRepositoryProvider = connectRepositoryProvider;
    assert beaconsRepositoryProvider != null;
    this.beaconsRepositoryProvider = beaconsRepositoryProvider;
    assert bookingRepositoryProvider != null;
    this.bookingRepositoryProvider = bookingRepositoryProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert paymentRepositoryProvider != null;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    assert plansRepositoryProvider != null;
    this.plansRepositoryProvider = plansRepositoryProvider;
  }

  /**
   * The factory takes the providers in a different order from the constructor (connect, bookings,
   * user, venue, payment, plans, beacons) and reorders them, so callers must pass arguments in
   * this method's order, not the constructor's.
   */
  public static MembersInjector<MenuFragment> create(
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<BookingsRepository> bookingRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider) {
    return new MenuFragment_MembersInjector(
        connectRepositoryProvider,
        beaconsRepositoryProvider,
        bookingRepositoryProvider,
        venueRepositoryProvider,
        userRepositoryProvider,
        paymentRepositoryProvider,
        plansRepositoryProvider);
  }

  @Override
  public void injectMembers(MenuFragment instance) {
    // A null fragment is rejected up front, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether two fragments share a repository instance
    // depends on how each provider is bound, not on this class.
    instance.connectRepository = connectRepositoryProvider.get();
    instance.beaconsRepository = beaconsRepositoryProvider.get();
    instance.bookingRepository = bookingRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
  }
}
