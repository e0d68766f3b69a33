/*
 * Sets PlanOnboardingActivity's injected fields from six providers. The three fields inherited
 * from GenericActivity are filled through its injector's static helpers, and the four repository
 * fields are assigned directly. The venue provider feeds both the inherited field and this class's
 * own field. The static inject methods each set a single field for callers that need only one.
 */
package prilatia.net.optixapp.onboarding.onBoardingPlan;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class PlanOnboardingActivity_MembersInjector implements MembersInjector<PlanOnboardingActivity> {
    private final Provider<OptixDb> optixDbProvider;
    private final Provider<PersistenceUtil> persistenceUtilProvider;
    private final Provider<VenueRepository> venueRepositoryProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<PaymentRepository> paymentRepositoryProvider;
    private final Provider<PlansRepository> plansRepositoryProvider;

    public PlanOnboardingActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider, Provider<PlansRepository> plansRepositoryProvider) {
        // These asserts run only when JVM assertions are enabled. Without them, a null provider is
        // stored and fails at its first get call.
        assert optixDbProvider != null;
        this.optixDbProvider = optixDbProvider;
        assert persistenceUtilProvider != null;
        this.persistenceUtilProvider = persistenceUtilProvider;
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
     * A factory that takes the same six providers as the constructor.
     */
    public static MembersInjector<PlanOnboardingActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider, Provider<PlansRepository> plansRepositoryProvider) {
        return new PlanOnboardingActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider, paymentRepositoryProvider, plansRepositoryProvider);
    }

    @Override
    public void injectMembers(PlanOnboardingActivity instance) {
        // A null target fails immediately, before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The parent's fields are filled first, then this activity's repositories.
            GenericActivity_MembersInjector.injectOptixDb(instance, this.optixDbProvider);
            GenericActivity_MembersInjector.injectPersistenceUtil(instance, this.persistenceUtilProvider);
            GenericActivity_MembersInjector.injectVenueRepository(instance, this.venueRepositoryProvider);
            // get is called again here, so the two venue fields hold the same object only if the
            // provider returns a shared instance.
            instance.venueRepository = this.venueRepositoryProvider.get();
            instance.userRepository = this.userRepositoryProvider.get();
            instance.paymentRepository = this.paymentRepositoryProvider.get();
            instance.plansRepository = this.plansRepositoryProvider.get();
        }
    }

    public static void injectVenueRepository(PlanOnboardingActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
        instance.venueRepository = venueRepositoryProvider.get();
    }

    public static void injectUserRepository(PlanOnboardingActivity instance, Provider<UserRepository> userRepositoryProvider) {
        instance.userRepository = userRepositoryProvider.get();
    }

    public static void injectPaymentRepository(PlanOnboardingActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
        instance.paymentRepository = paymentRepositoryProvider.get();
    }

    public static void injectPlansRepository(PlanOnboardingActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
        instance.plansRepository = plansRepositoryProvider.get();
    }
}
