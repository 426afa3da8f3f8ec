/*
 * Dialog click handler that opens the DemoMode activity. The intent is built from the stored
 * context but launched through the menu activity, and the pressed button is not checked.
 */
package app.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.solsavio.ncd.DemoMode;
import com.solsavio.ncd.Menu;

public class DemoModeListener implements DialogInterface.OnClickListener {
    public final Menu menu;
    public final Context context;

    public DemoModeListener(Menu menu, Context context) {
        this.menu = menu;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.context, DemoMode.class);
        menu.startActivity(intent);
    }
}
