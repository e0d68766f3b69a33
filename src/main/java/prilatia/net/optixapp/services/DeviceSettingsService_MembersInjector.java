/*
 * Sets the user repository field on the device settings service from a provider stored at
 * construction. Each injectMembers or injectUserRepository call takes a value from the provider
 * again.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;

public final class DeviceSettingsService_MembersInjector
    implements MembersInjector<DeviceSettingsService> {
  private final Provider<UserRepository> userRepositoryProvider;

  public DeviceSettingsService_MembersInjector(Provider<UserRepository> userRepositoryProvider) {
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<DeviceSettingsService> create(
      Provider<UserRepository> userRepositoryProvider) {
    return new DeviceSettingsService_MembersInjector(userRepositoryProvider);
  }

  @Override
  public void injectMembers(DeviceSettingsService instance) {
    // Null service instances are rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userRepository = userRepositoryProvider.get();
  }

  /**
   * Unlike injectMembers, this performs no null check on the instance.
   */
  public static void injectUserRepository(
      DeviceSettingsService instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }
}
