/*
 * Dialog click handler that does nothing; its constructor accepts a clock-sync callback and keeps
 * nothing from it.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.Menu;

public class NoopClickListener implements DialogInterface.OnClickListener {
    public NoopClickListener(Menu.ClockSyncAction menuCallback) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do for this button
    }
}
