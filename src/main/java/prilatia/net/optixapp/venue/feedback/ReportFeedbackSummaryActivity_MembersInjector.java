/*
 * Fills the injected fields of ReportFeedbackSummaryActivity from four providers given at
 * construction. injectMembers first fills the fields inherited from GenericActivity through that
 * class's injector. It then assigns venueRepository and app on the activity itself, each from its
 * provider.
 */
package prilatia.net.optixapp.venue.feedback;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ReportFeedbackSummaryActivity_MembersInjector implements MembersInjector<ReportFeedbackSummaryActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  /**
   * The asserts reject null providers only when assertions are enabled at run time; otherwise
   * nulls are stored and fail later, at injection.
   */
  public ReportFeedbackSummaryActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<PrilatiaApplication> appProvider) {  
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  /**
   * Static factory that only calls the constructor with the same four providers.
   */
  public static MembersInjector<ReportFeedbackSummaryActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<PrilatiaApplication> appProvider) {  
      return new ReportFeedbackSummaryActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, appProvider);
  }

  @Override
  public void injectMembers(ReportFeedbackSummaryActivity instance) {  
    // A null activity fails fast with a descriptive NullPointerException before any provider is
    // asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
        // venueRepositoryProvider.get() is called here as well as inside the GenericActivity step,
        // so the provider is asked for a value twice per injection.
        instance.venueRepository = venueRepositoryProvider.get();
        instance.app = appProvider.get();
  }

  /**
   * Single-field helpers that set one activity field from its provider without touching the
   * inherited fields.
   */
  public static void injectVenueRepository(ReportFeedbackSummaryActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectApp(ReportFeedbackSummaryActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
