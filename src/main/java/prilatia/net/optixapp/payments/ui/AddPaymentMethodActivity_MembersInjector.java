/*
 * Fills the injectable fields of AddPaymentMethodActivity from four Providers held since
 * construction. injectMembers sets the fields declared on GenericActivity through the static
 * helpers of GenericActivity_MembersInjector, then takes the activity's paymentRepository from its
 * own provider. The static injectPaymentRepository sets only that one field and does not check for
 * a null activity. AddPaymentMethodActivity calls inject in onCreate, which fills
 * paymentRepository before the view model is built from it.
 */
package prilatia.net.optixapp.payments.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class AddPaymentMethodActivity_MembersInjector implements MembersInjector<AddPaymentMethodActivity> {
    private final Provider<OptixDb> optixDbProvider;

    private final Provider<PersistenceUtil> persistenceUtilProvider;

    private final Provider<VenueRepository> venueRepositoryProvider;

    private final Provider<PaymentRepository> paymentRepositoryProvider;

    public AddPaymentMethodActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider) {
        // These asserts check anything only when assertions are enabled. Otherwise a null provider
        // is stored and fails later, when get() is called on it.
        assert optixDbProvider != null;
        this.optixDbProvider = optixDbProvider;
        assert persistenceUtilProvider != null;
        this.persistenceUtilProvider = persistenceUtilProvider;
        assert venueRepositoryProvider != null;
        this.venueRepositoryProvider = venueRepositoryProvider;
        assert paymentRepositoryProvider != null;
        this.paymentRepositoryProvider = paymentRepositoryProvider;
    }

    public static MembersInjector<AddPaymentMethodActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider) {
        return new AddPaymentMethodActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, paymentRepositoryProvider);
    }

    @Override
    public void injectMembers(AddPaymentMethodActivity instance) {
        // A null activity is rejected before any provider is read, so no field is set in that
        // case.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
            GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
            GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
            // The same assignment as injectPaymentRepository, done inline after the
            // GenericActivity fields are set.
            instance.paymentRepository = paymentRepositoryProvider.get();
        }
    }

    /**
     * Sets paymentRepository alone. It leaves the GenericActivity fields untouched and reads the
     * provider once per call.
     */
    public static void injectPaymentRepository(AddPaymentMethodActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
        instance.paymentRepository = paymentRepositoryProvider.get();
    }
}
