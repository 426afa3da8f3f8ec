/*
 * Checked I/O exception for HTTP failures that carries only a message.
 */
package app.http;

import java.io.IOException;

public class HttpException extends IOException {
    public HttpException(String message) {
        super(message);
    }
}
