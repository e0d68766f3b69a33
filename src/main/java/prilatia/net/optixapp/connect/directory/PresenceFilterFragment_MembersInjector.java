/*
 * Dagger-style members injector that fills PresenceFilterFragment's connectRepository and
 * venueRepository fields. It calls each of its two providers once per injection.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class PresenceFilterFragment_MembersInjector implements MembersInjector<PresenceFilterFragment> {
  private final Provider<ConnectRepository> connectRepositoryProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  public PresenceFilterFragment_MembersInjector(Provider<ConnectRepository> connectRepositoryProvider, Provider<VenueRepository> venueRepositoryProvider) {
    assert connectRepositoryProvider != null;
    this.connectRepositoryProvider = connectRepositoryProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  /**
   * Parameter order differs from the constructor: create takes the venue provider first and the
   * connect provider second, then passes them to the constructor in the constructor's own order.
   * Callers of create must therefore follow create's order.
   */
  public static MembersInjector<PresenceFilterFragment> create(Provider<VenueRepository> venueRepositoryProvider, Provider<ConnectRepository> connectRepositoryProvider) {
    return new PresenceFilterFragment_MembersInjector(connectRepositoryProvider, venueRepositoryProvider);
    }

  @Override
  public void injectMembers(PresenceFilterFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigns both fields directly, so they must stay accessible in this package; a null instance
    // has already been rejected above.
    instance.connectRepository = connectRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }

}
