/*
 * Closeable connection contract that can also report whether it is still open.
 */
package app.http;

import java.io.Closeable;

public interface ConnectionBase extends Closeable {
    boolean isOpen();
}
