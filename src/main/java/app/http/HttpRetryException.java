/*
 * A distinct HttpException subtype built from a message alone, so callers can catch it separately.
 */
package app.http;

public class HttpRetryException extends HttpException {
    public HttpRetryException(String message) {
        super(message);
    }
}
