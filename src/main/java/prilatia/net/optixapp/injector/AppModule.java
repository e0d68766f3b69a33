package prilatia.net.optixapp.injector;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.utilities.TimeSource;

/**
 * Root module of AppComponent: holds the application and brings in DataModule (and through it
 * PersistenceModule and NetworkModule).
 */
@Module(includes = DataModule.class)
public class AppModule {

    private final PrilatiaApplication application;

    public AppModule(PrilatiaApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public PrilatiaApplication providePrilatiaApplication() {
        return application;
    }

    @Provides
    @Singleton
    public TimeSource provideTimeSource() {
        return new TimeSource();
    }
}
