/*
 * Runnable that dismisses the dialog held by the controller's host state. It then shows a toast
 * only when that state is not enabled.
 */
package app.menu;

import java.io.IOException;

public class SyncErrorTask implements Runnable {
    public final ScanController controller;
    public final IOException error;

    public SyncErrorTask(ScanController controller, IOException error) {
        this.controller = controller;
        this.error = error;
    }


    @Override
    public void run() {
        // The state is read when the task runs, not when it is created.
        HostState state = this.controller.state;
        state.host.dialog.dismiss();
        if (!state.enabled) {
            state.host.operations.showToast("Ничего не обнаружено");
        }
    }
}
