/*
 * When run, only checks that the controller's state is set, throwing NullPointerException if it is
 * null.
 */
package app.menu;

import java.util.Objects;

public class NullCheckTask implements Runnable {
    public final ScanController controller;

    public NullCheckTask(ScanController controller) {
        this.controller = controller;
    }


    @Override
    public void run() {
        Objects.requireNonNull(this.controller.state);
    }
}
