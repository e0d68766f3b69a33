/*
 * Fills the dependency fields of an existing FeedFragment from seven javax.inject providers. The
 * constructor or the static create factory captures the providers once and holds them in final
 * fields. Each injectMembers call then asks every provider for a value and writes it straight into
 * the fragment's fields. The fragment must therefore already be constructed, and its fields are
 * only usable after this call.
 */
package prilatia.net.optixapp.feed;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FeedFragment_MembersInjector implements MembersInjector<FeedFragment> {
  private final Provider<FeedRepository> feedRepoProvider;

  private final Provider<BeaconsRepository> beaconsRepoProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<VenueRepository> venueRepoProvider;

  private final Provider<BookingsRepository> bookingRepoProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Picasso> picassoProvider;

  /**
   * Each assert runs only when JVM assertions are enabled; with them off, a null provider is
   * stored and fails later inside injectMembers.
   */
  public FeedFragment_MembersInjector(
      Provider<FeedRepository> feedRepoProvider,
      Provider<BeaconsRepository> beaconsRepoProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<VenueRepository> venueRepoProvider,
      Provider<BookingsRepository> bookingRepoProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<Picasso> picassoProvider) {
    assert feedRepoProvider != null;
    this.feedRepoProvider = feedRepoProvider;
    assert beaconsRepoProvider != null;
    this.beaconsRepoProvider = beaconsRepoProvider;
    assert userRepoProvider != null;
    this.userRepoProvider = userRepoProvider;
    assert venueRepoProvider != null;
    this.venueRepoProvider = venueRepoProvider;
    assert bookingRepoProvider != null;
    this.bookingRepoProvider = bookingRepoProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  /**
   * Takes appProvider first but forwards it as the constructor's sixth argument, so callers of
   * create and callers of the constructor must each follow their own parameter order.
   */
  public static MembersInjector<FeedFragment> create(
      Provider<PrilatiaApplication> appProvider,
      Provider<FeedRepository> feedRepoProvider,
      Provider<BeaconsRepository> beaconsRepoProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<VenueRepository> venueRepoProvider,
      Provider<BookingsRepository> bookingRepoProvider,
      Provider<Picasso> picassoProvider) {
    return new FeedFragment_MembersInjector(
        feedRepoProvider,
        beaconsRepoProvider,
        userRepoProvider,
        venueRepoProvider,
        bookingRepoProvider,
        appProvider,
        picassoProvider);
  }

  @Override
  public void injectMembers(FeedFragment instance) {
    // Rejects a null target before any provider is asked, so no provider lookups happen for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order and each get() runs now; if one provider throws, the
    // fields assigned before it stay set.
    instance.feedRepo = feedRepoProvider.get();
    instance.beaconsRepo = beaconsRepoProvider.get();
    instance.userRepo = userRepoProvider.get();
    instance.venueRepo = venueRepoProvider.get();
    instance.bookingRepo = bookingRepoProvider.get();
    instance.app = appProvider.get();
    instance.picasso = picassoProvider.get();
  }
}
