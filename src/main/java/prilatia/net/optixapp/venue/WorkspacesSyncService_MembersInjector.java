/*
 * Copies a VenueRepository and a UserRepository into the matching fields of an existing
 * WorkspacesSyncService, taking one fresh value from each Dagger provider on every injectMembers
 * call.
 */
package prilatia.net.optixapp.venue;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;

public final class WorkspacesSyncService_MembersInjector implements MembersInjector<WorkspacesSyncService> {
  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public WorkspacesSyncService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    // These asserts run only when the JVM has assertions enabled, so a null provider otherwise
    // gets through until get is called on it.
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * create takes the user provider first, and the constructor takes the venue provider first, so
   * the arguments are swapped when passed on.
   */
  public static MembersInjector<WorkspacesSyncService> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new WorkspacesSyncService_MembersInjector(
        venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(WorkspacesSyncService instance) {
    // The null check runs before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
