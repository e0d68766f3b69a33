/*
 * Wires the chat screens: ChatActivity and ChatConversationsListFragment get their fields filled
 * from objects that come from a parent ConnectComponent and from ChatModule. Builder needs a
 * ConnectComponent, makes a ChatModule if none is given, and builds the component, whose
 * constructor sets up every provider once in initialize. The two view models are wrapped in
 * DoubleCheck, so the component hands out one shared instance of each; the repositories,
 * PersistenceUtil and the application are asked of ConnectComponent on each request.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.di.ConnectComponent;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.OptixDb_Factory;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class DaggerChatComponent implements ChatComponent {
  private Provider<PrilatiaApplication> appProvider;

  private Provider<OptixDb> optixDbProvider;

  private Provider<PersistenceUtil> persistenceUtilProvider;

  private Provider<VenueRepository> venueRepositoryProvider;

  private Provider<ConnectRepository> connectRepositoryProvider;

  private Provider<ChatActivityViewModel> provideChatViewModelProvider;

  private MembersInjector<ChatActivity> chatActivityMembersInjector;

  private Provider<ChatConversationsViewModel> provideChatConversationsViewModelProvider;

  private MembersInjector<ChatConversationsListFragment>
      chatConversationsListFragmentMembersInjector;

  private DaggerChatComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.appProvider = new AppProvider(builder.connectComponent);
    // OptixDb is built by its own factory from the application provider and is not wrapped in
    // DoubleCheck, so this component keeps no instance of it.
    this.optixDbProvider = OptixDb_Factory.create(MembersInjectors.noOp(), appProvider);
    this.persistenceUtilProvider = new PersistenceUtilProvider(builder.connectComponent);
    this.venueRepositoryProvider = new VenueRepositoryProvider(builder.connectComponent);
    this.connectRepositoryProvider = new ConnectRepositoryProvider(builder.connectComponent);
    // DoubleCheck makes the first get create the view model and every later get return that same
    // object, shared by all injections through this component.
    this.provideChatViewModelProvider =
        DoubleCheck.provider(
            ChatModule_ProvideChatViewModelFactory.create(
                builder.chatModule, connectRepositoryProvider));
    // Gives ChatActivity's injector the four providers it draws from when inject is called.
    this.chatActivityMembersInjector =
        ChatActivity_MembersInjector.create(
            optixDbProvider,
            persistenceUtilProvider,
            venueRepositoryProvider,
            provideChatViewModelProvider);
    this.provideChatConversationsViewModelProvider =
        DoubleCheck.provider(
            ChatModule_ProvideChatConversationsViewModelFactory.create(
                builder.chatModule, connectRepositoryProvider));
    this.chatConversationsListFragmentMembersInjector =
        ChatConversationsListFragment_MembersInjector.create(
            provideChatConversationsViewModelProvider);
  }

  /**
   * Fills the activity's injected fields; they stay unset until this runs.
   */
  @Override
  public void inject(ChatActivity chatActivity) {
    chatActivityMembersInjector.injectMembers(chatActivity);
  }

  @Override
  public void inject(ChatConversationsListFragment fragment) {
    chatConversationsListFragmentMembersInjector.injectMembers(fragment);
  }

  /**
   * Each of these provider classes asks ConnectComponent anew on every get and turns a null answer
   * into a NullPointerException; any reuse depends on how ConnectComponent supplies the object.
   */
  private static class VenueRepositoryProvider implements Provider<VenueRepository> {
    private final ConnectComponent connectComponent;

    VenueRepositoryProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public VenueRepository get() {
      return Preconditions.checkNotNull(
          connectComponent.venueRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class PersistenceUtilProvider implements Provider<PersistenceUtil> {
    private final ConnectComponent connectComponent;

    PersistenceUtilProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public PersistenceUtil get() {
      return Preconditions.checkNotNull(
          connectComponent.persistenceUtil(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ConnectRepositoryProvider implements Provider<ConnectRepository> {
    private final ConnectComponent connectComponent;

    ConnectRepositoryProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public ConnectRepository get() {
      return Preconditions.checkNotNull(
          connectComponent.connectRepository(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppProvider implements Provider<PrilatiaApplication> {
    private final ConnectComponent connectComponent;

    AppProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public PrilatiaApplication get() {
      return Preconditions.checkNotNull(
          connectComponent.app(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class Builder {
    private ChatModule chatModule;

    private ConnectComponent connectComponent;

    private Builder() {}

    /**
     * Only connectComponent is required; a missing one throws IllegalStateException naming the
     * ConnectComponent type, while a missing ChatModule is replaced by a new default.
     */
    public ChatComponent build() {
      if (chatModule == null) {
        this.chatModule = new ChatModule();
      }
      if (connectComponent == null) {
        throw new IllegalStateException(ConnectComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerChatComponent(this);
    }

    /**
     * Passing null throws NullPointerException at once instead of failing later in build.
     */
    public Builder chatModule(ChatModule chatModule) {
      this.chatModule = Preconditions.checkNotNull(chatModule);
      return this;
    }

    public Builder connectComponent(ConnectComponent connectComponent) {
      this.connectComponent = Preconditions.checkNotNull(connectComponent);
      return this;
    }
  }
}
