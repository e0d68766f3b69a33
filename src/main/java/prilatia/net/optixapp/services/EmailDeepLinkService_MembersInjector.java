/*
 * Sets the venue repository field on the email deep link service from a provider stored at
 * construction, taking a value from the provider on every injectMembers call.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.venue.VenueRepository;

public final class EmailDeepLinkService_MembersInjector implements MembersInjector<EmailDeepLinkService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  public EmailDeepLinkService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider) {
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<EmailDeepLinkService> create(
      Provider<VenueRepository> venueRepositoryProvider) {
    return new EmailDeepLinkService_MembersInjector(venueRepositoryProvider);
  }

  @Override
  public void injectMembers(EmailDeepLinkService instance) {
    // A null instance throws NullPointerException before the provider's get is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.venueRepository = venueRepositoryProvider.get();
  }

}
