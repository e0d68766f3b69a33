/*
 * Dagger members injector for VenueLocationSelectionFragment that sets its venueRepository and
 * userRepository fields straight from two providers, with no shared base-class helper.
 */
package prilatia.net.optixapp.venue.venueLocation;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class VenueLocationSelectionFragment_MembersInjector implements MembersInjector<VenueLocationSelectionFragment> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public VenueLocationSelectionFragment_MembersInjector(Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {  
    // Only checked when Java assertions are enabled.
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<VenueLocationSelectionFragment> create(Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
      return new VenueLocationSelectionFragment_MembersInjector(venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(VenueLocationSelectionFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() asks the provider anew, so the provider's scoping decides whether the fragment
    // shares these objects with other injected classes.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
