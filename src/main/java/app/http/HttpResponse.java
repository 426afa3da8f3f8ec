/*
 * Versioned HTTP message that also exposes its body entity.
 */
package app.http;

public interface HttpResponse extends VersionHolder {
    HttpEntity getEntity();
}
