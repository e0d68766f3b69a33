/*
 * Checked exception with no message or cause, built through the superclass's no-argument
 * constructor.
 */
package prilatia.net.optixapp.dataModels.exceptions;

public class UnauthorizedException extends Exception {

    public UnauthorizedException() {
        super();
    }
}
