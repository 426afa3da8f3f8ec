/*
 * Protocol exception for parse failures, built from a message and optionally the underlying cause,
 * both passed on to its superclass.
 */
package app.http;

public class HttpParseException extends HttpProtocolException {
    public HttpParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpParseException(String message) {
        super(message);
    }
}
