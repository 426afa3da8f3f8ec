/*
 * Request type that carries an entity body and reports whether it expects a continue reply.
 */
package app.http;

public interface EnclosingRequest extends HttpRequest {
    boolean expectContinue();

    HttpEntity getEntity();
}
