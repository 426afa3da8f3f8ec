/*
 * Runnable that runs a filtered goods query, matching barcodes by substring plus a caller-built
 * SQL suffix, then closes the progress dialog.
 */
package app.menu;

import android.app.ProgressDialog;

import com.solsavio.ncd.GoodsSelect;

public class GoodsQueryTask implements Runnable {
	public final GoodsSelect goodsSelect;
	public final String barcode;
	public final String suffix;
	public final ProgressDialog dialog;

	public GoodsQueryTask(GoodsSelect goodsSelect, String barcode, String suffix, ProgressDialog dialog) {
		this.goodsSelect = goodsSelect;
		this.barcode = barcode;
		this.suffix = suffix;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// barcode and suffix go into the SQL unchanged, so the caller must double single quotes
		// first, as GoodsSearchTask does, and the suffix must start with a connective such as or.
		goodsSelect.runQuery("select g._id, g.goodsid, g.goodsname, g.goodscomment, b.barcode," +
				"m.measurename as measuretext from goods g left join barcodes b on b.goodsid=g" +
				".goodsid left join  measures m on g.measure=m.measureid where barcode like " +
				"'%" + barcode + "%' " + suffix
		);
		dialog.dismiss();
	}
}
