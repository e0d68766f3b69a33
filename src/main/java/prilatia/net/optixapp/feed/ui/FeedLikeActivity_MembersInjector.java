/*
 * Fills the dependency fields of an existing FeedLikeActivity from four providers held in final
 * fields. Injection hands the database, persistence and venue providers to static helpers on
 * GenericActivity_MembersInjector, then assigns feedRepository from its provider. The create
 * factory keeps the constructor's parameter order and forwards its arguments unchanged.
 */
package prilatia.net.optixapp.feed.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedLikeActivity_MembersInjector implements MembersInjector<FeedLikeActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  /**
   * Providers are asserted non-null only when JVM assertions are on; with them off, a null is
   * stored and surfaces in injectMembers.
   */
  public FeedLikeActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert feedRepositoryProvider != null;
    this.feedRepositoryProvider = feedRepositoryProvider;
  }

  public static MembersInjector<FeedLikeActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    return new FeedLikeActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        feedRepositoryProvider);
  }

  @Override
  public void injectMembers(FeedLikeActivity instance) {
    // Stops on a null target before touching any provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The helper calls run before the own-field assignment, and a failure in any of them leaves
    // feedRepository unset.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The feed provider is queried on every injection, not once when the injector is built.
    instance.feedRepository = feedRepositoryProvider.get();
  }
}
