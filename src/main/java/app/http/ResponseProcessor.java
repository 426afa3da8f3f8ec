/*
 * Callback that processes a response within a shared context.
 */
package app.http;

import app.http.protocol.HttpContext;

public interface ResponseProcessor {
    void process(HttpResponse response, HttpContext context);
}
