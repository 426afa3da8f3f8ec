/*
 * Runnable that closes the search progress dialog reached through the pair's listener and, unless
 * the listener state is enabled, shows a completion toast.
 */
package app.menu;

public class SearchCompleteTask implements Runnable {
	public final DevicePair pair;

	public SearchCompleteTask(DevicePair pair) {
		this.pair = pair;
	}

	@Override
	public void run() {
		SearchListener listener = pair.first;

		listener.state.host.dialog.dismiss();
		if (!listener.state.enabled) {
			listener.state.host.operations.showToast("Поиск завершен");
		}
	}
}
