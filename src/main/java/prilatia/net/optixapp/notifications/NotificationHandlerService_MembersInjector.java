/*
 * Sets the venue repository on a NotificationHandlerService from a Dagger provider, fetching a
 * value on each injectMembers call.
 */
package prilatia.net.optixapp.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.venue.VenueRepository;

public final class NotificationHandlerService_MembersInjector
    implements MembersInjector<NotificationHandlerService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  public NotificationHandlerService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider) {
    // Null is caught here only when assertions are enabled.
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<NotificationHandlerService> create(
      Provider<VenueRepository> venueRepositoryProvider) {
    return new NotificationHandlerService_MembersInjector(venueRepositoryProvider);
  }

  @Override
  public void injectMembers(NotificationHandlerService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every injection rather than once at construction.
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
