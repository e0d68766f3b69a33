/*
 * Unchecked exception type that carries no message, cause or fields of its own.
 */
package prilatia.net.optixapp.connect.directory;

public class ListDirectoryFailedException extends RuntimeException {
}
