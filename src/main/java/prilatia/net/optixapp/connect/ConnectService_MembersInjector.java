/*
 * Supplies a ConnectService's connectRepository field from a provider. It works either through an
 * instance that captures the provider at construction or through the static
 * injectConnectRepository helper.
 */
package prilatia.net.optixapp.connect;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class ConnectService_MembersInjector implements MembersInjector<ConnectService> {
  private final Provider<ConnectRepository> connectRepositoryProvider;

  public ConnectService_MembersInjector(Provider<ConnectRepository> connectRepositoryProvider) {
    assert connectRepositoryProvider != null;
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  public static MembersInjector<ConnectService> create(
      Provider<ConnectRepository> connectRepositoryProvider) {
    return new ConnectService_MembersInjector(connectRepositoryProvider);
  }

  @Override
  public void injectMembers(ConnectService instance) {
    // A null target fails here before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.connectRepository = connectRepositoryProvider.get();
  }

  /**
   * Takes the provider on each call instead of from a stored field, so other code can set this
   * single field. get() runs before the field is written.
   */
  public static void injectConnectRepository(
      ConnectService instance, Provider<ConnectRepository> connectRepositoryProvider) {
    instance.connectRepository = connectRepositoryProvider.get();
  }
}
