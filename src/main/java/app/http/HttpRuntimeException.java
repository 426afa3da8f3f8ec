/*
 * Unchecked exception for HTTP errors, created from a message alone.
 */
package app.http;

public class HttpRuntimeException extends RuntimeException {
    public HttpRuntimeException(String message) {
        super(message);
    }
}
