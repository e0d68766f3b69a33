/*
 * Dagger factory that builds a PersistenceUtil from the application supplied by the provider.
 */
package prilatia.net.optixapp.utilities;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;

public final class PersistenceUtil_Factory implements Factory<PersistenceUtil> {

    private final Provider<PrilatiaApplication> appProvider;

    public PersistenceUtil_Factory(Provider<PrilatiaApplication> appProvider) {
        assert appProvider != null;
        this.appProvider = appProvider;
    }

    @Override
    public PersistenceUtil get() {
        // Each call constructs a new PersistenceUtil, so the preferences migration runs again on
        // every call.
        return new PersistenceUtil(appProvider.get());
    }

    public static Factory<PersistenceUtil> create(Provider<PrilatiaApplication> appProvider) {
        return new PersistenceUtil_Factory(appProvider);
    }
}
