/*
 * A Dagger MembersInjector for WorkspacesFilterSyncService. It holds providers for the venue and
 * user repositories and, on each injectMembers call, takes one instance from each provider and
 * assigns it to the service's fields. Since get() is called on every injection, each provider's
 * own scope decides whether services share repository instances.
 */
package prilatia.net.optixapp.venue;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;

public final class WorkspacesFilterSyncService_MembersInjector implements MembersInjector<WorkspacesFilterSyncService> {
  private final Provider<VenueRepository> venueRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;

  public WorkspacesFilterSyncService_MembersInjector(
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    // These asserts run only when assertions are enabled. Without them, a null provider is
    // accepted here and fails later inside injectMembers.
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * create takes the user provider first, the reverse of the constructor's order, and swaps the
   * arguments when delegating, so callers must pass them in this order.
   */
  public static MembersInjector<WorkspacesFilterSyncService> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new WorkspacesFilterSyncService_MembersInjector(
        venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(WorkspacesFilterSyncService instance) {
    // The explicit check gives a clear message instead of failing on the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
