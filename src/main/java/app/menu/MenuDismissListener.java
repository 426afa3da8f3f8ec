/*
 * Dialog click listener that keeps no reference to the Menu it is given and does nothing when
 * clicked.
 */
package app.menu;

import android.content.DialogInterface;

import com.solsavio.ncd.Menu;

public class MenuDismissListener implements DialogInterface.OnClickListener {
	public MenuDismissListener(Menu menu) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
