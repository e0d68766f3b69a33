/*
 * Fills the venue, feed and user repository fields of an existing FeedDetailSetUpService from
 * three providers captured at construction. Each injectMembers call reads every provider again and
 * assigns the results directly, so it must run before the service uses those fields.
 */
package prilatia.net.optixapp.feed.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedDetailSetUpService_MembersInjector implements MembersInjector<FeedDetailSetUpService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<FeedRepository> feedRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * These asserts guard against null providers only when JVM assertions are enabled.
   */
  public FeedDetailSetUpService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert feedRepositoryProvider != null;
    this.feedRepositoryProvider = feedRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Parameters arrive as feed, user, venue and are reordered to the constructor's venue, feed,
   * user order.
   */
  public static MembersInjector<FeedDetailSetUpService> create(
      Provider<FeedRepository> feedRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new FeedDetailSetUpService_MembersInjector(
        venueRepositoryProvider,
        feedRepositoryProvider,
        userRepositoryProvider);
  }

  @Override
  public void injectMembers(FeedDetailSetUpService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A provider that throws leaves the fields assigned before it already set.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.feedRepository = feedRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
