/*
 * Connection that also reports the remote peer's address and port.
 */
package app.http;

import java.net.InetAddress;

public interface SocketConnection extends ConnectionBase {
    InetAddress getRemoteAddress();

    int getRemotePort();
}
