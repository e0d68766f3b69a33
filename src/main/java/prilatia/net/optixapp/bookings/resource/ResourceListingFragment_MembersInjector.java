/*
 * Fills a ResourceListingFragment's venue, user and bookings repository fields and its app field
 * from four providers. The providers are captured once at construction. Each injectMembers call
 * then pulls a value from every provider with get() and writes it straight into the fragment's
 * fields. Those fields must therefore stay visible to this class in the same package.
 */
package prilatia.net.optixapp.bookings.resource;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ResourceListingFragment_MembersInjector
    implements MembersInjector<ResourceListingFragment> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public ResourceListingFragment_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    // These assert checks run only when the JVM has assertions enabled.
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert bookingsRepositoryProvider != null;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  /**
   * Takes appProvider first but passes it last to the constructor, so callers must follow this
   * method's parameter order, not the constructor's.
   */
  public static MembersInjector<ResourceListingFragment> create(
      Provider<PrilatiaApplication> appProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    return new ResourceListingFragment_MembersInjector(
        venueRepositoryProvider, userRepositoryProvider, bookingsRepositoryProvider, appProvider);
  }

  @Override
  public void injectMembers(ResourceListingFragment instance) {
    // A null target fails here before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    instance.app = appProvider.get();
  }
}
