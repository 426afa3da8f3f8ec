/*
 * Debounced goods search: when run, it checks that input has been idle for about a second and that
 * the GoodsSelect list is ready, then builds SQL conditions from the typed text. Text of two or
 * more characters becomes a filtered query through GoodsQueryTask; shorter or empty text reloads
 * the full list through GoodsListTask. Either way a progress dialog is shown first and the query
 * task, posted to a Handler, dismisses it when done.
 */
package app.menu;

import android.app.ProgressDialog;
import android.os.Handler;

import com.solsavio.ncd.GoodsSelect;

public class GoodsSearchTask implements Runnable {
	public final String barcode;
	public final GoodsSelect.GoodsSearchListener owner;

	public GoodsSearchTask(GoodsSelect.GoodsSearchListener children, String barcode) {
		this.owner = children;
		this.barcode = barcode;
	}

	@Override
	public void run() {
		GoodsSelect goodsSelect = owner.goodsSelect;
		String barcode = this.barcode;

		// Search only once the input has been idle for about a second (time in microseconds)
		long time_ms = System.nanoTime() / 1000;
		// A zero lastInputTime stops the search outright.
		if (goodsSelect.lastInputTime == 0) return;
		// 990000 µs is 0.99 s; input at 5,000,000 and now 5,500,000 gives 500,000, so this run
		// returns without searching.
		if (time_ms - goodsSelect.lastInputTime < 990000) return;
		if (goodsSelect.adapter == null) return;
		if (goodsSelect.cursor == null)
			return;
		// The length check alone decides; a one-character entry falls through to the full list.
		if (barcode != null && !barcode.isEmpty() && barcode.length() > 1) {
			// Quotes are doubled so the search text stays inside the SQL string literals
			String escaped = barcode.replace("'", "''");
			// Consecutive spaces yield empty words, whose like '%%' condition matches any non-null
			// name.
			String[] barcodes = escaped.split(" ");
			String suffix = "";
			String byId = "";
			for (int i = 0; i < barcodes.length; i++) {
				if (!suffix.equals("")) suffix += " and ";
				if (!byId.equals("")) byId += " or ";
				// Name conditions are joined with and, so every word must appear; for 'milk 12'
				// this gives like '%milk%' and like '%12%'.
				suffix += " g.goodsname like '%" + barcodes[i] + "%' ";
				try {
					// Integer.valueOf throws for non-numeric or out-of-range words, which are then
					// skipped as ids; positive ones become goodsid matches joined with or.
					if ((Integer
							.valueOf(barcodes[i]) != null) && (Integer
							.valueOf(barcodes[i]) > 0))
						byId += " g.goodsid='" + barcodes[i] + "' ";
				} catch (NumberFormatException e) {
				}
			}
			// For 'milk 12' the final suffix is or (name conditions) or (goodsid='12'), appended
			// after the barcode condition.
			if (!suffix.equals("")) suffix = " or (" + suffix + ") ";
			if (!byId.equals("")) suffix += " or (" + byId + ") ";
			ProgressDialog dialog = new ProgressDialog(goodsSelect);
			dialog.setTitle("Поиск товаров");
			dialog.setMessage("Пожалуйста, подождите..");
			dialog.show();

			// new Handler() binds to the calling thread's looper, so the query runs later on that
			// same thread.
			Handler handler = new Handler();
			handler.post(new GoodsQueryTask(goodsSelect, escaped, suffix, dialog));
		} else {
			ProgressDialog dialog = new ProgressDialog(goodsSelect);
			dialog.setTitle("Поиск товаров");
			dialog.setMessage("Пожалуйста, подождите..");
			dialog.show();

			Handler handler = new Handler();
			handler.post(new GoodsListTask(goodsSelect, dialog));
		}
	}
}
