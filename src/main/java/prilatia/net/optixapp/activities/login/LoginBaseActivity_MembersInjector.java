/*
 * Fills a LoginBaseActivity's injected members from three providers: a database handle, a
 * persistence utility and a venue repository. It does this by passing each provider, together with
 * the instance, to the matching static helper on GenericActivity_MembersInjector. The providers
 * are fixed at construction and reused on each injectMembers call.
 */
package prilatia.net.optixapp.activities.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class LoginBaseActivity_MembersInjector implements MembersInjector<LoginBaseActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  public LoginBaseActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored as
    // is.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  /**
   * Static factory taking the providers in the same order as the constructor.
   */
  public static MembersInjector<LoginBaseActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new LoginBaseActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider);
  }

  @Override
  public void injectMembers(LoginBaseActivity instance) {
    // A null target fails here at once, before any helper is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each helper receives the provider itself rather than a value already taken from it.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
  }
}
