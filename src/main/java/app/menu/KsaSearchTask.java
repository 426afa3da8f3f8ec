package app.menu;

import android.app.ProgressDialog;

import com.solsavio.ncd.KSA_operations;

/**
 * Starts the search for registers on the local network; the progress dialog stays up until the
 * search ends.
 */
public class KsaSearchTask implements Runnable {
    public final KSA_operations operations;
    public final ProgressDialog dialog;

    public KsaSearchTask(KSA_operations operations, ProgressDialog dialog) {
        this.operations = operations;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        HostState state = new HostState(this);
        new Thread(new ScanController(state, new SearchListener(state))).start();
    }
}
