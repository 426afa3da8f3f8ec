/*
 * Empty click listener; the HostState given to the constructor is not kept.
 */
package app.menu;

import android.content.DialogInterface;

public class NoOpHolderListener implements DialogInterface.OnClickListener {
    public NoOpHolderListener(final HostState ss) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
