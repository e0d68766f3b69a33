/*
 * Fills the four repository fields of a HomepageFragment from providers. The providers are fixed
 * at construction, either through the constructor or the static create method. Each injectMembers
 * call then pulls one value from each provider and writes it straight into the fragment.
 */
package prilatia.net.optixapp.homepage.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class HomepageFragment_MembersInjector implements MembersInjector<HomepageFragment> {

  private final Provider<BeaconsRepository> beaconsRepoProvider;

  private final Provider<BookingsRepository> bookingRepoProvider;

  private final Provider<VenueRepository> venueRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  public HomepageFragment_MembersInjector(
      Provider<BeaconsRepository> beaconsRepoProvider,
      Provider<BookingsRepository> bookingRepoProvider,
      Provider<VenueRepository> venueRepoProvider,
      Provider<UserRepository> userRepoProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails with NullPointerException only when injectMembers calls get() on it.
    assert beaconsRepoProvider != null;
    this.beaconsRepoProvider = beaconsRepoProvider;
    assert bookingRepoProvider != null;
    this.bookingRepoProvider = bookingRepoProvider;
    assert venueRepoProvider != null;
    this.venueRepoProvider = venueRepoProvider;
    assert userRepoProvider != null;
    this.userRepoProvider = userRepoProvider;
  }

  public static MembersInjector<HomepageFragment> create(
      Provider<BeaconsRepository> beaconsRepoProvider,
      Provider<BookingsRepository> bookingRepoProvider,
      Provider<VenueRepository> venueRepoProvider,
      Provider<UserRepository> userRepoProvider) {
    return new HomepageFragment_MembersInjector(
        beaconsRepoProvider, bookingRepoProvider, venueRepoProvider, userRepoProvider);
  }

  @Override
  public void injectMembers(HomepageFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writing the fields directly requires them not to be private in HomepageFragment; whether
    // repeated calls receive the same repository objects depends on how each provider is scoped.
    instance.beaconsRepo = beaconsRepoProvider.get();
    instance.bookingRepo = bookingRepoProvider.get();
    instance.venueRepo = venueRepoProvider.get();
    instance.userRepo = userRepoProvider.get();
  }
}
