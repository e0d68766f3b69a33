/*
 * Fills the dependency fields of a RoomDetailsActivity from six providers each time injectMembers
 * runs. The static create factory takes the providers in a different order from the constructor
 * and passes each one to its matching constructor slot. Injection first hands three providers to
 * static helpers on GenericActivity_MembersInjector, then assigns four fields directly from
 * provider get() calls.
 */
package prilatia.net.optixapp.activities.bookings;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class RoomDetailsActivity_MembersInjector implements MembersInjector<RoomDetailsActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public RoomDetailsActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    // These asserts only check anything when the JVM runs with assertions enabled; otherwise a
    // null provider is stored and fails later on get().
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert bookingsRepositoryProvider != null;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  /**
   * Callers must pass venue, app, bookings and user providers in this order, not the constructor's
   * user, bookings, app order.
   */
  public static MembersInjector<RoomDetailsActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new RoomDetailsActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        userRepositoryProvider,
        bookingsRepositoryProvider,
        appProvider);
  }

  @Override
  public void injectMembers(RoomDetailsActivity instance) {
    // Failing fast here gives a clear message instead of a later NullPointerException from a field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Values are pulled from the providers on every call, so whether the activity gets a shared or
    // fresh instance depends on how each provider was bound.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    instance.app = appProvider.get();
  }
}
