/*
 * Supplies a SkillsFilterFragment with its user and connect repositories: the injector keeps one
 * provider for each, and on each injectMembers call it asks both providers for an instance and
 * stores the results in the fragment's fields.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.user.UserRepository;

public final class SkillsFilterFragment_MembersInjector
    implements MembersInjector<SkillsFilterFragment> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  public SkillsFilterFragment_MembersInjector(
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectRepository> connectRepositoryProvider) {
    // These assert checks run only when the JVM has assertions enabled, so otherwise a null
    // provider is stored here and fails later at get().
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert connectRepositoryProvider != null;
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  /**
   * The parameters arrive connect-first, which is the reverse of the constructor, so they are
   * swapped when passed on.
   */
  public static MembersInjector<SkillsFilterFragment> create(
      Provider<ConnectRepository> connectRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new SkillsFilterFragment_MembersInjector(
        userRepositoryProvider, connectRepositoryProvider);
  }

  @Override
  public void injectMembers(SkillsFilterFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.userRepository = userRepositoryProvider.get();
    instance.connectRepository = connectRepositoryProvider.get();
  }
}
