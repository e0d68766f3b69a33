/*
 * Binds storage objects for Dagger: the database, the persistence helper, disk and memory caches,
 * and two private SharedPreferences files told apart by the names "presence" and "default".
 * VenueManager reads the "default" file, the same one NetworkModule hands to AuthManager, so both
 * work on one shared set of stored keys.
 */
package prilatia.net.optixapp.injector;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerImpl;

@Module
public final class PersistenceModule {

    @Provides
    @Singleton
    public OptixDb provideOptixDatabase(PrilatiaApplication app) {
        return new OptixDb(app);
    }

    @Provides
    @Singleton
    public PersistenceUtil providePersistenceUtils(PrilatiaApplication app) {
        return new PersistenceUtil(app);
    }

    @Provides
    @Named("presence")
    @Singleton
    public SharedPreferences provideSharedPreferences(PrilatiaApplication app) {
        // MODE_PRIVATE keeps the file readable only by this app. The file name must stay fixed, or
        // previously saved presence data is no longer found.
        return app.getSharedPreferences("prilatia.net.optixapp.inventcoworking.presence",
                Context.MODE_PRIVATE);
    }

    @Provides
    @Named("default")
    @Singleton
    public SharedPreferences provideDefaultPrefs(PrilatiaApplication app) {
        return app.getSharedPreferences("prilatia.net.optixapp.inventcoworking",
                Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    public VenueManager provideVenueManager(@Named("default") SharedPreferences prefs) {
        return new VenueManagerImpl(prefs);
    }

    @Provides
    @Singleton
    public DiskCache provideDiskCache(PrilatiaApplication app) {
        // The system can remove files under getCacheDir() when storage runs low, so the cache
        // cannot count on earlier entries still existing.
        return new DiskCache(app.getCacheDir());
    }

    @Provides
    @Singleton
    public MemoryCache provideMemoryCache() {
        return new MemoryCache();
    }
}
