/*
 * Contract for anything that reports the protocol version of its message.
 */
package app.http;

public interface VersionHolder {
    ProtocolVersion getProtocolVersion();
}
