/*
 * Fills a ConnectFragment's connectRepo and venueRepo fields from two providers captured at
 * construction, calling get() on each provider every time injectMembers runs.
 */
package prilatia.net.optixapp.connect.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ConnectFragment_MembersInjector
    implements MembersInjector<ConnectFragment> {
  private final Provider<ConnectRepository> connectRepoProvider;

  private final Provider<VenueRepository> venueRepoProvider;

  public ConnectFragment_MembersInjector(
      Provider<ConnectRepository> connectRepoProvider,
      Provider<VenueRepository> venueRepoProvider) {
    // These asserts fire only with assertions enabled; without them a null provider is kept and
    // shows up as a NullPointerException in injectMembers.
    assert connectRepoProvider != null;
    this.connectRepoProvider = connectRepoProvider;
    assert venueRepoProvider != null;
    this.venueRepoProvider = venueRepoProvider;
  }

  public static MembersInjector<ConnectFragment> create(
      Provider<ConnectRepository> connectRepoProvider,
      Provider<VenueRepository> venueRepoProvider) {
    return new ConnectFragment_MembersInjector(connectRepoProvider, venueRepoProvider);
  }

  @Override
  public void injectMembers(ConnectFragment instance) {
    // A null fragment is rejected before either provider is asked for an instance.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.connectRepo = connectRepoProvider.get();
    instance.venueRepo = venueRepoProvider.get();
  }
}
