/*
 * Builds the app's data repositories as @Singleton bindings from shared dependencies it does not
 * create itself: the application, Retrofit, the auth and venue managers, memory and disk caches,
 * the database, the persistence helper, Gson and a time source. Several methods also assemble
 * helper objects inline, such as remote, database and memory-cache layers, and hand them to one
 * repository each. Those helpers are not bindings themselves, so nothing else in the graph can
 * inject them or share them.
 */
package prilatia.net.optixapp.injector;

import com.google.gson.Gson;

import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.connect.data.ConnectAPI;
import prilatia.net.optixapp.connect.data.ConnectDatabase;
import prilatia.net.optixapp.connect.data.ConnectMemoryCache;
import prilatia.net.optixapp.connect.data.ConnectRemoteServer;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.feed.FeedMemoryCache;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.plans.PlansApi;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.TeamsLocalDataStore;
import prilatia.net.optixapp.teams.TeamsMemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Listing these modules in includes installs their bindings wherever DataModule is installed, so a
 * component using this module gets them without naming them separately.
 */
@dagger.Module(includes = {PersistenceModule.class, NetworkModule.class})
public class DataModule {

  // Because of @Singleton, each component builds this repository once and then reuses it; without
  // the annotation, every injection point would get a separate VenueRepository.
  @Provides
  @Singleton
  public VenueRepository provideVenueRepository(PrilatiaApplication app, Retrofit retrofit,
                                                VenueManager venueManager, AuthManager authManager,
                                                MemoryCache memoryCache, DiskCache diskCache) {
    // The constructor's argument order differs from this method's parameter order: venueManager
    // and authManager come before retrofit.
    return new VenueRepository(app, venueManager, authManager, retrofit, memoryCache, diskCache);
  }

  @Provides
  @Singleton
  public UserRepository provideUserRepository(PrilatiaApplication app, Retrofit retrofit,
                                              PersistenceUtil persistence, AuthManager authManager,
                                              VenueManager venueManager) {
    return new UserRepository(app, retrofit, persistence, authManager, venueManager);
  }


  @Provides
  @Singleton
  public BeaconsRepository provideBeaconsRepository(PrilatiaApplication app, Retrofit retrofit,
                                                    Gson gson, VenueManager venueManager) {
    return new BeaconsRepository(app, retrofit, gson, venueManager);
  }

  @Provides
  @Singleton
  public ConnectRepository provideConnectRepository(PrilatiaApplication app,
                                                    OptixDb db, PersistenceUtil prefs, Retrofit retrofit,
                                                    MemoryCache memoryCache, TimeSource timeSource) {
    // Retrofit is turned into a ConnectAPI implementation here, and the remote, database and
    // memory layers are built fresh for this single repository.
    return new ConnectRepository(app, new ConnectRemoteServer(retrofit.create(ConnectAPI.class)),
        new ConnectDatabase(db, prefs), new ConnectMemoryCache(memoryCache, timeSource));
  }

  @Provides
  @Singleton
  public MeasurementsStorage provideMeasurementsStorage(PrilatiaApplication app) {
    // This provider creates its own TimeSource with new instead of taking the graph's binding, so
    // MeasurementsStorage does not receive whatever provideTimeSource supplies.
    return new MeasurementsStorage(app, new TimeSource(), new RxLocationProvider(app));
  }

  @Provides
  @Singleton
  public BookingsRepository provideBookingRepository(PrilatiaApplication app, Retrofit retrofit,
                                                     MemoryCache memoryCache,
                                                     AuthManager authManager, VenueManager venueManager) {
    return new BookingsRepository(app, retrofit, memoryCache, authManager, venueManager);
  }

  @Provides
  @Singleton
  public TeamRepository provideTeamRepository(PrilatiaApplication app, Retrofit retrofit,
                                              AuthManager authManager, VenueManager venueManager,
                                              MemoryCache memoryCache, TimeSource timeSource) {
    // The store is declared as TeamsLocalDataStore, the type TeamRepository receives, with a
    // TeamsMemoryCache over the injected MemoryCache and TimeSource behind it.
    TeamsLocalDataStore memory = new TeamsMemoryCache(memoryCache, timeSource);
    return new TeamRepository(app, retrofit, authManager, venueManager, memory);
  }

  @Provides
  @Singleton
  public FeedRepository provideFeedRepository(Retrofit retrofit,
                                              VenueManager venueManager, AuthManager authManager,
                                              MemoryCache memoryCache, TimeSource timeSource) {
    // The FeedRepository constructor takes authManager before venueManager, the reverse of this
    // method's parameter order.
    return new FeedRepository(retrofit, authManager, venueManager,
        new FeedMemoryCache(memoryCache, timeSource));
  }

  @Provides
  @Singleton
  public PlansRepository providePlansRepository(PrilatiaApplication app, Retrofit retrofit,
                                                AuthManager authManager) {
    // PlansApi is built around Retrofit and the AuthManager, and that same AuthManager is also
    // given to the repository.
    return new PlansRepository(new PlansApi(retrofit, authManager), authManager);
  }

  @Provides
  @Singleton
  public PaymentRepository providePaymentRepository(PrilatiaApplication app, Retrofit retrofit,
                                                    AuthManager authManager, VenueManager venueManager) {
    return new PaymentRepository(app, retrofit, authManager, venueManager);
  }

}
