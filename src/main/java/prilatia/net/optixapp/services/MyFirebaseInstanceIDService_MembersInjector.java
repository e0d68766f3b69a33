/*
 * Dagger members injector that fills the repository field of MyFirebaseInstanceIDService from a
 * provider. create only wraps the constructor; injectMembers rejects a null target, then asks the
 * provider for a value on every call; injectRepository sets the same field without the null check.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.user.UserRepository;

public final class MyFirebaseInstanceIDService_MembersInjector
    implements MembersInjector<MyFirebaseInstanceIDService> {
  private final Provider<UserRepository> repositoryProvider;

  public MyFirebaseInstanceIDService_MembersInjector(
      Provider<UserRepository> repositoryProvider) {
    // The assert only fires when assertions are enabled, so otherwise a null provider is accepted
    // and fails on first injection.
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<MyFirebaseInstanceIDService> create(
      Provider<UserRepository> repositoryProvider) {
    return new MyFirebaseInstanceIDService_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(MyFirebaseInstanceIDService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repository = repositoryProvider.get();
  }

  public static void injectRepository(
      MyFirebaseInstanceIDService instance, Provider<UserRepository> repositoryProvider) {
    instance.repository = repositoryProvider.get();
  }
}
