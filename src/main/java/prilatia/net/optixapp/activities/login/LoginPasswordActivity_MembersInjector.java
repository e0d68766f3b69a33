/*
 * Fills the injected fields of LoginPasswordActivity from six providers. The database, persistence
 * helper and venue repository go through GenericActivity_MembersInjector, and the activity's own
 * four repository fields are then set directly. An injector is built once through create or the
 * constructor and can be reused; each injectMembers call asks the providers again, so whether
 * activities receive shared or fresh objects depends on each provider. The static single-field
 * methods set one repository without needing an injector instance.
 */
package prilatia.net.optixapp.activities.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class LoginPasswordActivity_MembersInjector implements
        MembersInjector<LoginPasswordActivity> {
    private final Provider<OptixDb> optixDbProvider;
    private final Provider<PersistenceUtil> persistenceUtilProvider;
    private final Provider<VenueRepository> venueRepositoryProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<PaymentRepository> paymentRepositoryProvider;
    private final Provider<PlansRepository> plansRepositoryProvider;

    public LoginPasswordActivity_MembersInjector(Provider<OptixDb> optixDbProvider,
                                                 Provider<PersistenceUtil> persistenceUtilProvider,
                                                 Provider<VenueRepository> venueRepositoryProvider,
                                                 Provider<UserRepository> userRepositoryProvider,
                                                 Provider<PaymentRepository> paymentRepositoryProvider,
                                                 Provider<PlansRepository> plansRepositoryProvider) {
        // These asserts check anything only when assertions are enabled in the JVM; otherwise a
        // null provider is stored and fails later, when get() is called on it.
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
     * A static factory that takes the same parameters in the same order as the constructor and
     * returns the result as the MembersInjector interface.
     */
    public static MembersInjector<LoginPasswordActivity> create(
            Provider<OptixDb> optixDbProvider,
            Provider<PersistenceUtil> persistenceUtilProvider,
            Provider<VenueRepository> venueRepositoryProvider,
            Provider<UserRepository> userRepositoryProvider,
            Provider<PaymentRepository> paymentRepositoryProvider,
            Provider<PlansRepository> plansRepositoryProvider) {
        return new LoginPasswordActivity_MembersInjector(optixDbProvider, persistenceUtilProvider,
                venueRepositoryProvider, userRepositoryProvider, paymentRepositoryProvider,
                plansRepositoryProvider);
    }

    @Override
    public void injectMembers(final LoginPasswordActivity instance) {
        // A null activity is rejected with a NullPointerException before any provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The base-class injections run first, so the fields set below are assigned after them.
        GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
        GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
        GenericActivity_MembersInjector
                .injectVenueRepository(instance, venueRepositoryProvider);
        // venueRepositoryProvider is asked a second time here, for the field declared in
        // LoginPasswordActivity; the two injections hold the same object only if the provider
        // returns the same one.
        instance.venueRepository = venueRepositoryProvider.get();
        instance.userRepository = userRepositoryProvider.get();
        instance.paymentRepository = paymentRepositoryProvider.get();
        instance.plansRepository = plansRepositoryProvider.get();
    }

    /**
     * Sets only this one field, asking the provider once.
     */
    public static void injectVenueRepository(final LoginPasswordActivity instance,
            final Provider<VenueRepository> venueRepositoryProvider) {
        instance.venueRepository = venueRepositoryProvider.get();
    }

    public static void injectUserRepository(final LoginPasswordActivity instance, final Provider<UserRepository> userRepositoryProvider) {
        instance.userRepository = userRepositoryProvider.get();
    }

    public static void injectPaymentRepository(final LoginPasswordActivity instance, final
    Provider<PaymentRepository> paymentRepositoryProvider) {
        instance.paymentRepository = paymentRepositoryProvider.get();
    }

    public static void injectPlansRepository(final LoginPasswordActivity instance, final Provider<PlansRepository> plansRepositoryProvider) {
        instance.plansRepository = plansRepositoryProvider.get();
    }
}
