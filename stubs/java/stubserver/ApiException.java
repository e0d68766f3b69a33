// Stands in for the venue backend's error answers: a status code, a title and a detail message.
package stubserver;

final class ApiException extends RuntimeException {
    final int code;
    final String detail;

    ApiException(int code, String message, String detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }
}
