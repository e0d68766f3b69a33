/*
 * Dagger members injector for OnboardingActivity. injectMembers first fills the GenericActivity
 * fields through that class's static helpers, then assigns this class's own venueRepository. The
 * three providers are kept from construction and queried again on each injection.
 */
package prilatia.net.optixapp.activities.onboarding;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class OnboardingActivity_MembersInjector implements MembersInjector<OnboardingActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  public OnboardingActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    // Java assertions run only when enabled, so with assertions off a null provider is stored
    // without complaint.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<OnboardingActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new OnboardingActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider);
  }

  @Override
  public void injectMembers(OnboardingActivity instance) {
    if (instance == null) {
      // Rejects a null target before any provider is queried.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // This field takes its own get() result, so it matches the base-class field only when the
    // provider returns the same instance each time.
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Sets only venueRepository and leaves the base-class fields untouched.
   */
  public static void injectVenueRepository(
      OnboardingActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
