/*
 * Declares the connect feature's Dagger component. It takes its bindings from AppComponent and
 * re-exposes four of them, so that dependent components such as the chat and directory ones can
 * reach them.
 */
package prilatia.net.optixapp.connect.di;

import dagger.Component;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

@ConnectScope
@Component(dependencies = AppComponent.class)
public interface ConnectComponent {

    ConnectRepository connectRepository();

    PersistenceUtil persistenceUtil();

    PrilatiaApplication app();

    VenueRepository venueRepository();

    /**
     * Fills the injectable fields of a ConnectService that already exists.
     */
    void inject(ConnectService service);
}
