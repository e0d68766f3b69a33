/*
 * Fills the injected fields of LoginMethodSelectionActivity from three providers held since
 * construction. injectMembers rejects a null activity, hands the base-class fields to
 * GenericActivity_MembersInjector, and then sets the activity's own venueRepository field.
 */
package prilatia.net.optixapp.activities.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class LoginMethodSelectionActivity_MembersInjector implements MembersInjector<LoginMethodSelectionActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  /**
   * The asserts run only when the JVM has assertions enabled. Without them, a null provider is
   * stored here and fails only when injectMembers first calls get on it.
   */
  public LoginMethodSelectionActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider) {  
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  /**
   * Returns the same object the constructor builds, typed as the MembersInjector interface.
   */
  public static MembersInjector<LoginMethodSelectionActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider) {  
      return new LoginMethodSelectionActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider);
  }

  @Override
  public void injectMembers(LoginMethodSelectionActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base-class fields are filled first, then the subclass field.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);  
    // The venue provider is asked a second time here for the subclass's own field. Whether this
    // gives the same instance as the base-class field depends on how the provider is scoped.
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Sets only the subclass venueRepository field. The base-class fields are left untouched.
   */
  public static void injectVenueRepository(LoginMethodSelectionActivity instance, Provider<VenueRepository> venueRepositoryProvider) {  
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
