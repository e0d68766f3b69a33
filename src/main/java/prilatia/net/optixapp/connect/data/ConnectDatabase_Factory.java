/*
 * Dagger Factory that builds a ConnectDatabase each time get is called. It pulls the OptixDb and
 * PersistenceUtil from their providers at that moment, not when the factory is constructed. The
 * asserts check the providers only when Java assertions are enabled.
 */
package prilatia.net.optixapp.connect.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public final class ConnectDatabase_Factory implements Factory<ConnectDatabase> {
  private final Provider<OptixDb> optixDatabaseProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  public ConnectDatabase_Factory(
      Provider<OptixDb> optixDatabaseProvider,
      Provider<PersistenceUtil> persistenceUtilProvider) {
    assert optixDatabaseProvider != null;
    this.optixDatabaseProvider = optixDatabaseProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
  }

  /**
   * Each call creates a new ConnectDatabase, because this factory caches nothing itself.
   */
  @Override
  public ConnectDatabase get() {
    return new ConnectDatabase(optixDatabaseProvider.get(), persistenceUtilProvider.get());
  }

  public static Factory<ConnectDatabase> create(
      Provider<OptixDb> optixDatabaseProvider,
      Provider<PersistenceUtil> persistenceUtilProvider) {
    return new ConnectDatabase_Factory(optixDatabaseProvider, persistenceUtilProvider);
  }
}
