/*
 * Injects two repositories into a VenueLocationSelectionMapFragment. The providers given to create
 * or the constructor are stored, and injectMembers calls get on each one and writes the result
 * straight into the fragment's fields. The providers are only read, so every injection asks them
 * again.
 */
package prilatia.net.optixapp.venue.venueLocation;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class VenueLocationSelectionMapFragment_MembersInjector
        implements MembersInjector<VenueLocationSelectionMapFragment> {
    private final Provider<VenueRepository> venueRepositoryProvider;

    private final Provider<UserRepository> userRepositoryProvider;

    public VenueLocationSelectionMapFragment_MembersInjector(
            Provider<VenueRepository> venueRepositoryProvider,
            Provider<UserRepository> userRepositoryProvider) {
        // Null providers are stopped here only when Java assertions are enabled; otherwise the
        // null is stored and surfaces when injectMembers calls it.
        assert venueRepositoryProvider != null;
        this.venueRepositoryProvider = venueRepositoryProvider;
        assert userRepositoryProvider != null;
        this.userRepositoryProvider = userRepositoryProvider;
    }

    public static MembersInjector<VenueLocationSelectionMapFragment> create(
            Provider<VenueRepository> venueRepositoryProvider,
            Provider<UserRepository> userRepositoryProvider) {
        return new VenueLocationSelectionMapFragment_MembersInjector(
                venueRepositoryProvider, userRepositoryProvider);
    }

    @Override
    public void injectMembers(VenueLocationSelectionMapFragment instance) {
        // A null fragment throws before either provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The venue repository is fetched and assigned before the user repository. Both fields
        // must be visible from this package for the direct writes to compile.
        instance.venueRepository = venueRepositoryProvider.get();
        instance.userRepository = userRepositoryProvider.get();
    }
}
