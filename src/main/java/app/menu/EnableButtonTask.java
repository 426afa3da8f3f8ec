/*
 * Runnable that re-enables the update-server button of the menu reached through the holder it was
 * given.
 */
package app.menu;

import com.solsavio.ncd.Menu;

public class EnableButtonTask implements Runnable {
	public final Menu.MenuButtonHolder owner;

	public EnableButtonTask(Menu.MenuButtonHolder owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.menu.updateServerButton.setEnabled(true);
	}
}
