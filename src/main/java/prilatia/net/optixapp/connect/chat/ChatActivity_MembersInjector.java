/*
 * Fills the injectable fields of a ChatActivity from four providers that are captured once,
 * through the constructor or create. On each injectMembers call, the three GenericActivity fields
 * are handed to the GenericActivity_MembersInjector helpers together with their providers. The
 * activity's own viewModel field is then set from viewModelProvider.get().
 */
package prilatia.net.optixapp.connect.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

@SuppressWarnings("ALL")
public final class ChatActivity_MembersInjector implements MembersInjector<ChatActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<ChatActivityViewModel> viewModelProvider;

  public ChatActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<ChatActivityViewModel> viewModelProvider) {
    // These asserts run only when assertions are enabled; with them off, a null provider is stored
    // and fails only when it is first used.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert viewModelProvider != null;
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<ChatActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<ChatActivityViewModel> viewModelProvider) {
    return new ChatActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, viewModelProvider);
  }

  @Override
  public void injectMembers(ChatActivity instance) {
    // Rejects a null activity with a clear message before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The helpers receive the providers themselves, not values, and all three shared fields are
    // set before the view model.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.viewModel = viewModelProvider.get();
  }

  /**
   * Lets the view model be set on its own without building an injector; there is no null check
   * here, so a null instance throws on the field write.
   */
  public static void injectViewModel(
      ChatActivity instance, Provider<ChatActivityViewModel> viewModelProvider) {
    instance.viewModel = viewModelProvider.get();
  }
}
