package app.menu;

import android.os.Handler;

import com.solsavio.ncd.GoodsSelect;

/**
 * Posts a FocusSelectTask after a short delay.
 */
public class DelayedTask implements Runnable {
	/**
	 * The owner of this task.
	 */
	public final GoodsSelect.TaskOwner activity;

	/**
	 * Creates the delayed task for the given owner.
	 * 
	 * @param activity
	 *            the owner of this task.
	 */
	public DelayedTask(GoodsSelect.TaskOwner activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		// new Handler() binds to the looper of the calling thread, so run must be called on a
		// looper thread; the delay is 500 ms.
		new Handler().postDelayed(new FocusSelectTask(this), 500);
	}
}
