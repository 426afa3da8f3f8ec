/*
 * Empty marker type; HttpRequest returns its request line as this type.
 */
package app.http;

public interface HttpMessageMarker {
}
