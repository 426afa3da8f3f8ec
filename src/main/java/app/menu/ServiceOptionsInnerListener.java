/*
 * Dialog click listener that ignores the button listener passed to its constructor and takes no
 * action on any click.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.ServiceOptions;

public class ServiceOptionsInnerListener implements DialogInterface.OnClickListener{
    public ServiceOptionsInnerListener(ServiceOptions.ButtonListener buttonListener){
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
                                            }
}
