/*
 * Runnable that makes the goods search field select all its text on focus, then gives it focus.
 */
package app.menu;

public class FocusSelectTask implements Runnable {
	public final DelayedTask owner;

	public FocusSelectTask(DelayedTask delayedTask) {
		owner = delayedTask;
	}

	@Override
	public void run() {
		owner.activity.goodsSelect.searchText.setSelectAllOnFocus(true);
		owner.activity.goodsSelect.searchText.requestFocus();
	}
}
