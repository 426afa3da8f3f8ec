package app.menu;

public class FocusSelectTask implements Runnable {
	public final DelayedTask owner;

	public FocusSelectTask(DelayedTask delayedTask) {
		owner = delayedTask;
	}

	@Override
	public void run() {
		DelayedTask delayedTask = owner;
		// Set before focus is requested so the existing text is selected when focus arrives.
		delayedTask.activity.goodsSelect.searchText.setSelectAllOnFocus(true);
		delayedTask.activity.goodsSelect.searchText.requestFocus();
	}
}
