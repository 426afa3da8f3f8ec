package app.http;

/**
 * A violation of the HTTP protocol, with or without its cause.
 */
public class HttpProtocolException extends HttpException {
    public HttpProtocolException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public HttpProtocolException(String message) {
        super(message);
    }
}
