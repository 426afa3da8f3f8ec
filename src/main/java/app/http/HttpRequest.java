/*
 * Versioned HTTP message that also exposes its request line.
 */
package app.http;

public interface HttpRequest extends VersionHolder {
    HttpMessageMarker getRequestLine();
}
