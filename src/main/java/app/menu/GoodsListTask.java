/*
 * Runnable that loads the full, unfiltered goods list into GoodsSelect, then closes the progress
 * dialog shown for it.
 */
package app.menu;

import android.app.ProgressDialog;

import com.solsavio.ncd.GoodsSelect;

public class GoodsListTask implements Runnable {
	public final GoodsSelect goodsSelect;
	public final ProgressDialog dialog;

	public GoodsListTask(GoodsSelect goodsSelect, ProgressDialog dialog) {
		this.goodsSelect = goodsSelect;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// Left joins keep goods that have no barcode or measure; a good with several barcodes
		// yields one row per barcode.
		goodsSelect.runQuery("select g._id, g.goodsid, g.goodsname, " +
				"g.goodscomment, b.barcode, m.measurename as measuretext from goods g left " +
				"join barcodes b on b.goodsid=g.goodsid left join  measures m on g.measure=m" +
				".measureid ");
		// Dismissed only after runQuery returns, so the dialog stays up for the whole query.
		dialog.dismiss();
	}
}
