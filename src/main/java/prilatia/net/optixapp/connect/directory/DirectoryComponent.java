/*
 * Activity-scoped Dagger component that combines DirectoryModule with the bindings exported by
 * ConnectComponent in order to inject DirectoryListFragment.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.Component;

import prilatia.net.optixapp.connect.di.ConnectComponent;
import prilatia.net.optixapp.injector.ActivityScope;

@ActivityScope
@Component (
        modules = DirectoryModule.class,
        dependencies = ConnectComponent.class
)
public interface DirectoryComponent {

    void inject(DirectoryListFragment directoryListFragment);
}
