package prilatia.net.optixapp.dataModels;

/**
 * A custom web link ("extension") that the venue adds to the app's menu.
 */
public final class ExtensionLink {
    public final int appLinkId;
    public final int venueId;
    public final int status;
    public final String title;
    public final String url;

    public ExtensionLink(int appLinkId, int venueId, int status, String title, String url) {
        this.appLinkId = appLinkId;
        this.venueId = venueId;
        this.status = status;
        this.title = title;
        this.url = url;
    }
}
