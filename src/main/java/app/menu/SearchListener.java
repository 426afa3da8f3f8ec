/*
 * Shows one dialog per register found, with its model, serial and address, where saving goes to
 * KsaSaveListener and cancelling to NoOpHolderListener.
 */
package app.menu;

import android.app.AlertDialog;

/**
 * Offers each register the search finds, on the UI thread.
 */
public class SearchListener {
    public final HostState state;

    public SearchListener(HostState state) {
        this.state = state;
    }

    public void onFound(KsaDeviceInfo info) {
        state.enabled = true;
        // The dialog is built on operations, so onFound must run on the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(state.host.operations);
        builder.setTitle("Обнаружен КСА");
        builder.setMessage(info.model + " " + info.serial + "\n" + info.address);
        builder.setPositiveButton("Сохранить", new KsaSaveListener(state, info));
        builder.setNegativeButton("Отмена", new NoOpHolderListener(state));
        builder.show();
    }
}
