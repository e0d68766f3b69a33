/*
 * Holds the title text for a list footer entry.
 */
package prilatia.net.optixapp.adapters;

public class FooterItem {

    public String title;

    public FooterItem(String _title) {
        this.title = _title;
    }

    public String getTitle() { return this.title; }
}
