/*
 * Dagger factory that builds an OptixDb from the application supplied by appProvider, then passes
 * it through the members injector. create wraps the two dependencies in a new factory.
 */
package prilatia.net.optixapp.utilities;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;

public final class OptixDb_Factory implements Factory<OptixDb> {
    private final MembersInjector<OptixDb> optixDbMembersInjector;
    private final Provider<PrilatiaApplication> appProvider;

    public OptixDb_Factory(
            MembersInjector<OptixDb> optixDbMembersInjector,
            Provider<PrilatiaApplication> appProvider) {
        // These asserts check for null only when Java assertions are enabled.
        assert optixDbMembersInjector != null;
        this.optixDbMembersInjector = optixDbMembersInjector;
        assert appProvider != null;
        this.appProvider = appProvider;
    }

    @Override
    public OptixDb get() {
        // Each get call constructs a new OptixDb, and injectMembers hands back that same instance
        // after injecting it.
        return MembersInjectors.injectMembers(optixDbMembersInjector, new OptixDb(appProvider.get()));
    }

    public static Factory<OptixDb> create(
            MembersInjector<OptixDb> optixDbMembersInjector,
            Provider<PrilatiaApplication> appProvider) {
        return new OptixDb_Factory(optixDbMembersInjector, appProvider);
    }
}
