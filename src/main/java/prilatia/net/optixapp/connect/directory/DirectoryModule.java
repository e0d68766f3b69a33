/*
 * Dagger module that supplies the directory view model, built from the ConnectRepository provided
 * by the component's dependency.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.Module;
import dagger.Provides;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.injector.ActivityScope;

@Module
public class DirectoryModule {

    @Provides
    @ActivityScope
    public DirectoryListViewModel provideDirectoryViewModel(ConnectRepository connectRepository) {
        return new DirectoryListViewModel(connectRepository);
    }

}
