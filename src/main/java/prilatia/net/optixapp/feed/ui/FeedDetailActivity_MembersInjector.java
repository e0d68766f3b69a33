/*
 * Fills the dependency fields of an existing FeedDetailActivity from four providers captured at
 * construction. injectMembers passes the database, persistence and venue providers to static
 * helpers on GenericActivity_MembersInjector, then sets the feedRepository field from its own
 * provider. The static create factory takes its arguments in the same order as the constructor and
 * simply forwards them.
 */
package prilatia.net.optixapp.feed.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedDetailActivity_MembersInjector implements MembersInjector<FeedDetailActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  /**
   * Each assert checks a provider only when JVM assertions are enabled; otherwise a null provider
   * is kept and fails during injection.
   */
  public FeedDetailActivity_MembersInjector(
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

  public static MembersInjector<FeedDetailActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    return new FeedDetailActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        feedRepositoryProvider);
  }

  @Override
  public void injectMembers(FeedDetailActivity instance) {
    // A null target is rejected before any helper or provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Runs after the helper calls, and get() is invoked on every injection, so each activity
    // instance triggers its own lookup.
    instance.feedRepository = feedRepositoryProvider.get();
  }
}
