package prilatia.net.optixapp.venue;

import android.net.Uri;

/**
 * Which venue (organization) the app talks to, and the flavour of the build.
 */
public interface VenueManager {

    /**
     * @throws IllegalStateException when no venue is set yet.
     */
    int getVenueId() throws IllegalStateException;

    void setVenueId(int id);

    boolean isVenueSelected();

    boolean isOptixShowcase();

    boolean isOptixContainer();

    boolean isNetwork();

    void setNetwork(boolean isNetwork);

    void setVenueLogoImageDirectoryUri(Uri uri);

    Uri getVenueLogoImageDirectoryUri();
}
