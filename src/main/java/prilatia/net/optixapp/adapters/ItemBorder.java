/*
 * Declares an empty public class with no state or methods.
 */
package prilatia.net.optixapp.adapters;

public class ItemBorder {
}
