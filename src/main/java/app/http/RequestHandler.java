/*
 * Callback that handles a request within a context and may fail with a parse exception.
 */
package app.http;

import app.http.protocol.HttpContext;

public interface RequestHandler {
    void handle(HttpRequest request, HttpContext context) throws HttpParseException;
}
