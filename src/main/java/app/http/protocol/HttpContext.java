package app.http.protocol;

/**
 * The context a request is handled or a response processed in.
 */
public interface HttpContext {
}
