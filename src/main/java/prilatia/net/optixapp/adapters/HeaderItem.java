/*
 * Holds the title text for a list header entry.
 */
package prilatia.net.optixapp.adapters;

public class HeaderItem {

    public String title;

    public HeaderItem(String _title){

        this.title = _title;
    }

    public String getTitle(){
        return this.title;
    }

}
