/*
 * Fills a LoginContainerBaseActivity's injected members from three providers: the database,
 * persistence and venue repository providers given at construction are held, and injectMembers
 * passes each one to the matching static helper of GenericActivity_MembersInjector.
 */
package prilatia.net.optixapp.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class LoginContainerBaseActivity_MembersInjector
    implements MembersInjector<LoginContainerBaseActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  public LoginContainerBaseActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    // These null checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored unchecked.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  /**
   * Static factory that only forwards its three providers to the constructor, in the same order.
   */
  public static MembersInjector<LoginContainerBaseActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new LoginContainerBaseActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider);
  }

  @Override
  public void injectMembers(LoginContainerBaseActivity instance) {
    // A null target is rejected with a NullPointerException before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each helper receives the provider itself rather than a value, so the helper decides when get
    // is called; the calls follow the order the providers are declared in.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
  }
}
