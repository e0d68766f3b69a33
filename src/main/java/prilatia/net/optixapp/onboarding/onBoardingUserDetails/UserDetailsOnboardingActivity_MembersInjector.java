/*
 * Fills the injectable fields of UserDetailsOnboardingActivity from four Providers held since
 * construction. injectMembers first sets the fields declared on GenericActivity through the static
 * helpers of GenericActivity_MembersInjector, and then sets the activity's own userRepository and
 * venueRepository. venueRepositoryProvider is read twice, once through the GenericActivity helper
 * and once for the activity's own field. Whether both fields then hold one instance depends on how
 * that provider is scoped.
 */
package prilatia.net.optixapp.onboarding.onBoardingUserDetails;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class UserDetailsOnboardingActivity_MembersInjector implements MembersInjector<UserDetailsOnboardingActivity> {
    private final Provider<OptixDb> optixDbProvider;

    private final Provider<PersistenceUtil> persistenceUtilProvider;

    private final Provider<VenueRepository> venueRepositoryProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    public UserDetailsOnboardingActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
        // These asserts check anything only when assertions are enabled. Otherwise a null provider
        // is stored and fails later, when get() is called on it.
        assert optixDbProvider != null;
        this.optixDbProvider = optixDbProvider;
        assert persistenceUtilProvider != null;
        this.persistenceUtilProvider = persistenceUtilProvider;
        assert venueRepositoryProvider != null;
        this.venueRepositoryProvider = venueRepositoryProvider;
        assert userRepositoryProvider != null;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    /**
     * Static factory that does the same as the constructor, returned as the MembersInjector
     * interface.
     */
    public static MembersInjector<UserDetailsOnboardingActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
        return new UserDetailsOnboardingActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider);
    }

    @Override
    public void injectMembers(UserDetailsOnboardingActivity instance) {
        // A null activity is rejected before any provider is read, so no provider is called in
        // that case.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
            GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
            GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
            instance.userRepository = userRepositoryProvider.get();
            // This second read of venueRepositoryProvider sets the activity's own venueRepository
            // field, apart from the one set through GenericActivity_MembersInjector.
            instance.venueRepository = venueRepositoryProvider.get();
        }
    }
}
