/*
 * Pairs a request tag with the delegate to notify and optional parameters, stored per request key
 * so a response handler can route the reply.
 */
package prilatia.net.optixapp.api;

public class CallerItem {
    public final String requestTag;
    public final APIGenericDelegate caller;
    public final Object parameters;

    public CallerItem(final String requestTag, APIGenericDelegate caller, Object parameters) {
        this.requestTag = requestTag;
        this.caller = caller;
        this.parameters = parameters;
    }

    public CallerItem(final String requestTag, APIGenericDelegate caller) {
        this.requestTag = requestTag;
        this.caller = caller;
        this.parameters = null;
    }
}
