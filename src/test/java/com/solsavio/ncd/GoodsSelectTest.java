/*
 * Tests the goods list opened with ACTION get_goodsid against the shop from Fixture. It checks
 * what each row shows, how an empty price is kept, how the search matches name words, part of a
 * barcode or an id, and how a picked row returns its goodsid to Trade. Rows are found by the text
 * of their ID label, not by position, because the order on screen is not fixed by these tests.
 */
package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class GoodsSelectTest {

    @Before
    public void setUp() throws Exception {
        device();
        shop();
    }

    static GoodsSelect screen() {
        GoodsSelect screen = open(GoodsSelect.class, new Intent().putExtra("ACTION", "get_goodsid"));
        idle();
        return screen;
    }

    /**
     * Sets the text, waits one second of real time and one second of looper time, runs whatever is
     * still queued, and only then counts the adapter's rows.
     */
    static int search(GoodsSelect screen, String text) throws InterruptedException {
        screen.searchText.setText(text);
        Thread.sleep(1000);
        idleFor(1000);
        idle();
        return screen.resultsList.getAdapter().getCount();
    }

    static View row(ListView list, String goodsId) {
        // populateItems has the shadow list create its child views so they can be searched.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.lvItem_GoodsSearch_ID)).getText().toString().equals(goodsId)) {
                return row;
            }
        }
        throw new AssertionError("no row for goods " + goodsId);
    }

    @Test
    public void listShowsGoodsWithBarcodesMeasuresAndPrices() {
        GoodsSelect screen = screen();
        assertEquals(3, screen.resultsList.getAdapter().getCount());
        View milk = row(screen.resultsList, "1");
        assertEquals("4600000000015", ((TextView) milk.findViewById(R.id.lvItem_GoodsSearch_Barcode)).getText().toString());
        assertEquals("Штука", ((TextView) milk.findViewById(R.id.lvItem_GoodsSearch_CardType)).getText().toString());
        TextView price = milk.findViewById(R.id.lvItem_GoodsSearch_price);
        assertEquals("10.00 руб.", price.getText().toString());
        // Prices from shop carry the suffix руб. The positive 10.00 and the negative -2.00 get
        // different text colours.
        assertEquals(Color.parseColor("#1B4793"), price.getCurrentTextColor());
        TextView negative = row(screen.resultsList, "3").findViewById(R.id.lvItem_GoodsSearch_price);
        assertEquals("-2.00 руб.", negative.getText().toString());
        assertEquals(Color.parseColor("#ff4760"), negative.getCurrentTextColor());
    }

    @Test
    public void aPriceWithoutValueLeavesThePriceBlank() throws Exception {
        // "2=" gives goods 2 an empty price. It shows blank on the list and is stored as an empty
        // string in Trade's prices map.
        prices("1=10.00;2=;3=-2.00");
        View cheese = row(screen().resultsList, "2");
        assertEquals("", ((TextView) cheese.findViewById(R.id.lvItem_GoodsSearch_price)).getText().toString());
        assertEquals("", trade("trade").prices.get("2"));
    }

    @Test
    public void searchFindsByNameWordsBarcodeAndId() throws Exception {
        GoodsSelect screen = screen();
        // Each of these queries gives exactly one row. For "Сыр 3" that row is goods 3, as the
        // next assertion checks.
        assertEquals(1, search(screen, "Пакет возвр"));
        assertEquals(1, search(screen, "0000028"));
        assertEquals(1, search(screen, "Сыр 3"));
        assertEquals("3", ((TextView) row(screen.resultsList, "3").findViewById(R.id.lvItem_GoodsSearch_ID)).getText().toString());
        assertEquals(3, search(screen, ""));
        assertEquals(0, search(screen, "хлеб"));
        // Focus is moved to the cancel button first. That way the later assertion shows that
        // pressing Enter in the search field, plus 600 ms of looper time, brings focus back to it.
        screen.cancelButton.setFocusableInTouchMode(true);
        screen.cancelButton.requestFocus();
        assertTrue(screen.cancelButton.hasFocus());
        screen.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idleFor(600);
        assertTrue(screen.searchText.hasFocus());
    }

    @Test
    public void pickReturnsTheGoodsIdToTrade() {
        GoodsSelect screen = screen();
        ListView list = screen.resultsList;
        View row = row(list, "2");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        assertTrue(screen.isFinishing());
        // Clicking a row finishes the screen with RESULT_OK and a goodsid extra. Fed to Trade,
        // that result fills the barcode field with goods 2's barcode and shows its name with 5.50
        // written as 5 руб. 50 коп.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("2", result.getStringExtra("goodsid"));

        Trade trade = trade("trade");
        trade.onActivityResult(1, Activity.RESULT_OK, result);
        assertEquals("4600000000028", trade.barcodeInput.getText().toString());
        assertEquals("Сыр\n5 руб. 50 коп.", text(trade, R.id.lbGoodsName));
    }
}
