/*
 * Dagger members injector for AddressSearchActivity. It holds one provider per injected field. On
 * injectMembers it first fills the fields declared on GenericActivity through that class's own
 * injector helpers, then sets the app field from its provider. Each provider's get() is called at
 * injection time, so the values come from the bindings in effect at that moment. The static create
 * and injectApp methods let the component build the injector or set only the app field.
 */
package prilatia.net.optixapp.activities.invoicing;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class AddressSearchActivity_MembersInjector implements MembersInjector<AddressSearchActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  /**
   * The null checks are assert statements, so they run only when Java assertions are enabled;
   * otherwise null providers are stored and fail only when used.
   */
  public AddressSearchActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<PrilatiaApplication> appProvider) {
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static MembersInjector<AddressSearchActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<PrilatiaApplication> appProvider) {
    return new AddressSearchActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, appProvider);
  }

  @Override
  public void injectMembers(AddressSearchActivity instance) {
    // A null activity is rejected before any field is touched, so injection never stops partway
    // through.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields of the superclass are injected before the subclass's own field, following the class
    // hierarchy from the top down.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.app = appProvider.get();
  }

  public static void injectApp(AddressSearchActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
