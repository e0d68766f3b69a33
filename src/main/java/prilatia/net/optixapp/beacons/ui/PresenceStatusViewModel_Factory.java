/*
 * Dagger factory that builds a fresh PresenceStatusViewModel on every get(), fetching the
 * BeaconsRepository from its provider each time.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.internal.Factory;

import prilatia.net.optixapp.beacons.BeaconsRepository;

public final class PresenceStatusViewModel_Factory implements Factory<PresenceStatusViewModel> {
    private final javax.inject.Provider<BeaconsRepository> repositoryProvider;

    public PresenceStatusViewModel_Factory(javax.inject.Provider<BeaconsRepository> repositoryProvider) {
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public PresenceStatusViewModel get() {
        return new PresenceStatusViewModel(repositoryProvider.get());
    }

    public static Factory<PresenceStatusViewModel> create(javax.inject.Provider<BeaconsRepository> repositoryProvider) {
        return new PresenceStatusViewModel_Factory(repositoryProvider);
    }

    /**
     * Proxies {@link PresenceStatusViewModel#PresenceStatusViewModel(BeaconsRepository)}.
     */
    public static PresenceStatusViewModel newPresenceStatusViewModel(BeaconsRepository repository) {
        // Builds directly from a given repository without going through any provider.
        return new PresenceStatusViewModel(repository);
    }
}
