/*
 * Fills the userRepository field of an NPSActivityDelegate from a Provider. The instance method
 * rejects a null target, while the static helper sets the field with no check. Each call asks the
 * provider again.
 */
package prilatia.net.optixapp.user.survey;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;

public final class NPSActivityDelegate_MembersInjector implements MembersInjector<NPSActivityDelegate> {
  private final Provider<UserRepository> userRepositoryProvider;

  public NPSActivityDelegate_MembersInjector(Provider<UserRepository> userRepositoryProvider) {
    // This check takes effect only when Java assertions are enabled.
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<NPSActivityDelegate> create(
      Provider<UserRepository> userRepositoryProvider) {
    return new NPSActivityDelegate_MembersInjector(userRepositoryProvider);
  }

  @Override
  public void injectMembers(NPSActivityDelegate instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is written directly, which works because it is package-visible and this class
    // shares the package.
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectUserRepository(
      NPSActivityDelegate instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }
}
