/*
 * Protocol version whose name is fixed to "HTTP" and which is built from a major and a minor
 * number. Shared constants cover 0.9, 1.0 and 1.1, and instances are serializable.
 */
package app.http;

import java.io.Serializable;

public final class HttpVersion extends ProtocolVersion implements Serializable {

    public static final HttpVersion HTTP_0_9 = new HttpVersion(0, 9);
    public static final HttpVersion HTTP_1_0 = new HttpVersion(1, 0);
    public static final HttpVersion HTTP_1_1 = new HttpVersion(1, 1);

    public HttpVersion(int major, int minor) {
        super("HTTP", major, minor);
    }
}
