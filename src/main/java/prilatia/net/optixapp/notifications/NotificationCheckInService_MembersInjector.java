/*
 * Sets the venue and user repositories on a NotificationCheckInService from two Dagger providers.
 * Each injectMembers call fetches a fresh value from each provider and assigns it directly to the
 * service's fields.
 */
package prilatia.net.optixapp.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class NotificationCheckInService_MembersInjector
    implements MembersInjector<NotificationCheckInService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public NotificationCheckInService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Takes user then venue and swaps them into the constructor's venue-then-user order; callers
   * follow this method's order.
   */
  public static MembersInjector<NotificationCheckInService> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new NotificationCheckInService_MembersInjector(
        venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(NotificationCheckInService instance) {
    // A null service is rejected before any provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
