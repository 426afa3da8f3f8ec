/*
 * Closeable connection that sends requests and responses and receives responses. It can also write
 * a request, flush buffered output, and wait up to a given number of milliseconds for input to
 * arrive.
 */
package app.http;

import java.io.IOException;

public interface HttpSession extends ConnectionBase {
    void sendResponse(HttpResponse response);

    void sendRequest(EnclosingRequest request) throws IOException;

    HttpResponse receiveResponse();

    void flush() throws IOException;

    void writeRequest(HttpRequest request) throws IOException;

    boolean awaitInput(int timeoutMillis) throws IOException;
}
