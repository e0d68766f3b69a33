/*
 * Fills a HomeActivity's dependency fields from eleven providers that are held from construction
 * onward. injectMembers writes the three GenericActivity fields first. It then passes the
 * bookings, venue and app providers to the static helpers of
 * ActiveBookingActivity_MembersInjector, and last assigns HomeActivity's own fields. Each field
 * gets its own get() call, so whether two fields end up holding the same object depends on each
 * provider's scope. The static inject helpers let another injector set a single field without
 * building this class.
 */
package prilatia.net.optixapp.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity_MembersInjector;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  /**
   * The providers themselves are stored, not their values, so no dependency is resolved until
   * injectMembers runs.
   */
  private final Provider<OptixDb> optixDbProvider;
  private final Provider<PersistenceUtil> persistenceUtilProvider;
  private final Provider<VenueRepository> venueRepositoryProvider;
  private final Provider<BookingsRepository> bookingsRepositoryProvider;
  private final Provider<PrilatiaApplication> appProvider;
  private final Provider<ConnectRepository> connectRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<PaymentRepository> paymentRepositoryProvider;
  private final Provider<PlansRepository> plansRepositoryProvider;
  private final Provider<FeedRepository> feedRepositoryProvider;
  private final Provider<BeaconsRepository> beaconsRepositoryProvider;

  public HomeActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider) {  
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored and fails with a NullPointerException at its first get() in injectMembers.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert bookingsRepositoryProvider != null;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert connectRepositoryProvider != null;
    this.connectRepositoryProvider = connectRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert paymentRepositoryProvider != null;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    assert plansRepositoryProvider != null;
    this.plansRepositoryProvider = plansRepositoryProvider;
    assert feedRepositoryProvider != null;
    this.feedRepositoryProvider = feedRepositoryProvider;
    assert beaconsRepositoryProvider != null;
    this.beaconsRepositoryProvider = beaconsRepositoryProvider;
  }

  /**
   * Takes the app provider before the bookings provider, which is the reverse of the constructor.
   * Each argument is forwarded by name, and the two have different Provider types, so a swapped
   * call would not compile.
   */
  public static MembersInjector<HomeActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<BeaconsRepository> beaconsRepositoryProvider) {  
    return new HomeActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, bookingsRepositoryProvider, appProvider, connectRepositoryProvider, userRepositoryProvider, paymentRepositoryProvider, plansRepositoryProvider, feedRepositoryProvider, beaconsRepositoryProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // A null instance is rejected before any provider is asked for a value, so the failure names
    // its cause instead of surfacing at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((GenericActivity) instance).optixDb = optixDbProvider.get();
    ((GenericActivity) instance).persistenceUtil = persistenceUtilProvider.get();
    ((GenericActivity) instance).venueRepository = venueRepositoryProvider.get();
    // The casts above pin each write to the field declared on GenericActivity, whatever same-named
    // field a subclass declares. The bookings, venue and app providers passed here are reused
    // below for HomeActivity's own fields.
    ActiveBookingActivity_MembersInjector.injectBookingsRepository(instance, bookingsRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectApp(instance, appProvider);
    // HomeActivity's own fields are written after every ancestor field, so assignments run from
    // the top of the hierarchy downward.
    instance.connectRepository = connectRepositoryProvider.get();
    instance.app = appProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    instance.feedRepository = feedRepositoryProvider.get();
    instance.beaconsRepository = beaconsRepositoryProvider.get();
  }

  /**
   * Each static helper sets one field from one get() call and skips the null check, so the caller
   * must pass a non-null instance and provider.
   */
  public static void injectConnectRepository(
      HomeActivity instance, Provider<ConnectRepository> connectRepositoryProvider) {
    instance.connectRepository = connectRepositoryProvider.get();
  }

  /**
   * Sets only the app field reached through a HomeActivity reference. The ActiveBookingActivity
   * helper of the same name is a separate write.
   */
  public static void injectApp(HomeActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectUserRepository(
      HomeActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  /**
   * Shares its name with ActiveBookingActivity_MembersInjector.injectBookingsRepository but writes
   * the field reached through a HomeActivity reference.
   */
  public static void injectBookingsRepository(
      HomeActivity instance, Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      HomeActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    // The venue provider also feeds the GenericActivity field in injectMembers, so calling only
    // this helper leaves that copy unset.
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      HomeActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      HomeActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectFeedRepository(
      HomeActivity instance, Provider<FeedRepository> feedRepositoryProvider) {
    instance.feedRepository = feedRepositoryProvider.get();
  }

  /**
   * Like the other helpers, this one can re-inject a single field on an already injected instance
   * without touching the rest.
   */
  public static void injectBeaconsRepository(
      HomeActivity instance, Provider<BeaconsRepository> beaconsRepositoryProvider) {
    instance.beaconsRepository = beaconsRepositoryProvider.get();
  }
}
