/*
 * Fills the dependency fields of a ScheduleConfirmationActivity from Dagger providers. The
 * base-class fields (OptixDb, PersistenceUtil, VenueRepository) are set first through
 * GenericActivity_MembersInjector. Then this activity's own repositories and application object
 * are read from their providers one at a time. Providers are held for the injector's lifetime, and
 * get() is called each time a field is filled, so what each call returns depends on how that
 * provider is bound.
 */
package prilatia.net.optixapp.activities.schedule;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ScheduleConfirmationActivity_MembersInjector implements MembersInjector<ScheduleConfirmationActivity> {
  /**
   * Each provider is stored as given. A field receives a value only when injectMembers or the
   * matching static inject method calls get() on it.
   */
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public ScheduleConfirmationActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    // These null checks run only when Java assertions are enabled. Otherwise a null provider is
    // stored and fails with a NullPointerException only when its get() is first called.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert bookingsRepositoryProvider != null;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    assert plansRepositoryProvider != null;
    this.plansRepositoryProvider = plansRepositoryProvider;
    assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  /**
   * Takes the application provider fourth and the plans provider last, unlike the constructor, and
   * passes each on by name. Callers must follow this method's parameter order, not the
   * constructor's.
   */
  public static MembersInjector<ScheduleConfirmationActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    return new ScheduleConfirmationActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingsRepositoryProvider,
        plansRepositoryProvider,
        teamRepositoryProvider,
        appProvider);
  }

  @Override
  public void injectMembers(ScheduleConfirmationActivity instance) {
    // A null activity is rejected before any assignment, so no field is ever set on a failed call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are filled through the GenericActivity injector first, then this class's
    // own fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    // The venue provider's get() is called here a second time, after the base-class injection
    // above already called it.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    instance.teamRepository = teamRepositoryProvider.get();
    instance.app = appProvider.get();
  }

  /**
   * Each static inject method sets one field from its provider, for callers that fill fields
   * individually rather than through injectMembers.
   */
  public static void injectBookingsRepository(
      ScheduleConfirmationActivity instance,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      ScheduleConfirmationActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      ScheduleConfirmationActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectTeamRepository(
      ScheduleConfirmationActivity instance, Provider<TeamRepository> teamRepositoryProvider) {
    instance.teamRepository = teamRepositoryProvider.get();
  }

  public static void injectApp(
      ScheduleConfirmationActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
