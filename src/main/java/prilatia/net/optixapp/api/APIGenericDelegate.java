package prilatia.net.optixapp.api;

/**
 * Common type of the API services' callback interfaces, so a caller can be stored with its
 * request (CallerItem).
 */
public interface APIGenericDelegate {
}
