/*
 * Fills the dependency fields of an existing CreatePostActivity from five providers captured at
 * construction. injectMembers first passes the database, persistence and venue providers to static
 * helpers on GenericActivity_MembersInjector. It then reads the user, venue and feed providers for
 * this class's own fields. Within a call, the helper work therefore always happens before these
 * field assignments.
 */
package prilatia.net.optixapp.feed.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class CreatePostActivity_MembersInjector implements MembersInjector<CreatePostActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  /**
   * These null checks run only when JVM assertions are enabled.
   */
  public CreatePostActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert feedRepositoryProvider != null;
    this.feedRepositoryProvider = feedRepositoryProvider;
  }

  public static MembersInjector<CreatePostActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider) {
    return new CreatePostActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        userRepositoryProvider,
        feedRepositoryProvider);
  }

  @Override
  public void injectMembers(CreatePostActivity instance) {
    // Throws before any helper or provider runs, so a null target causes no provider lookups.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // These three helper calls come first, so their effects precede the assignment of this class's
    // own fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.userRepository = userRepositoryProvider.get();
    // venueRepositoryProvider is also passed to the helper above and is read again here; whether
    // both places receive one object depends on how that provider is bound.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.feedRepository = feedRepositoryProvider.get();
  }
}
