/*
 * Robolectric tests of the checkout flow: the Lock password gate, looking up goods by barcode and
 * by id, discount barcodes, auto-add, editing check lines through taps and context-menu dialogs,
 * and starting a new check. Each test starts from device() and shop() in Fixture. The helpers here
 * drive Trade by typing into its inputs, sending Enter and pressing dialog buttons. Results are
 * read back from views, computeTotals or SQL queries. Toasts carry a view through the
 * ToastWithView shadow, so toast() can read their text.
 */
package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastWithView.class)
public class TradeJobsTest {

    @Before
    public void setUp() throws Exception {
        device();
        shop();
    }

    /**
     * Enter is sent as a key-down event on the barcode field; the tests assert right after this
     * call, so the lookup shows its result before the call returns.
     */
    static void enter(Trade trade, String code) {
        trade.barcodeInput.setText(code);
        trade.barcodeInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * The code is looked up first, and only then is the quantity the lookup proposed (1)
     * overwritten and the add-to-check button pressed.
     */
    static void add(Trade trade, String code, String quantity) {
        enter(trade, code);
        trade.quantityInput.setText(quantity);
        trade.findViewById(R.id.btInCheck).performClick();
    }

    /**
     * Ordering by _id descending puts the most recently added line of the current check first.
     */
    static String line(Trade trade, String column) {
        return query("select " + column + " from v_checkspec where docguid='" + trade.documentGuid + "' order by _id desc", column);
    }

    @Test
    public void lockOpensTradeForTheCashierOnlyWithHisPassword() {
        // The extras name the screen to unlock and its mode; password 1112 starts nothing, while
        // 1111 starts Trade with the cashier's name and id as extras and finishes Lock.
        Lock lock = open(Lock.class, new Intent().putExtra("unlock_activity", "trade_mode").putExtra("type", "trade"));
        ((TextView) lock.findViewById(R.id.eLockPass)).setText("1112");
        assertNull(next(lock));
        ((TextView) lock.findViewById(R.id.eLockPass)).setText("1111");
        Intent trade = next(lock);
        assertEquals(Trade.class.getName(), trade.getComponent().getClassName());
        assertEquals("Иван", trade.getStringExtra("user_name"));
        assertEquals("1", trade.getStringExtra("user_id"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void goodsAreFoundByBarcodeAndIdAndUnknownCodesRefused() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created during the test is collected, so the test can later check that
        // the sound played for the unknown code was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        Trade trade = trade("trade");
        assertEquals("Иван", text(trade, R.id.lbOper));
        enter(trade, "4600000000015");
        assertEquals("Молоко\n10 руб. 00 коп.", text(trade, R.id.lbGoodsName));
        assertEquals("1", trade.quantityInput.getText().toString());

        // The ID prefix looks goods up by id instead of barcode; a negative price is shown as
        // negative rubles.
        enter(trade, "ID3");
        assertEquals("Пакет возвратный\n-2 руб. 00 коп.", text(trade, R.id.lbGoodsName));

        // An unknown code resets the name label to dashes and clears goodsId, so nothing from the
        // previous lookup can be added.
        enter(trade, "999");
        assertEquals("----------", text(trade, R.id.lbGoodsName));
        assertEquals("", trade.goodsId);
        // After a one-second wait every player created must be in the END state, meaning it was
        // released, not left open.
        idleFor(1000);
        assertFalse(sounds.isEmpty());
        for (ShadowMediaPlayer sound : sounds) {
            assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        }
    }

    @Test
    public void discountBarcodeAppliesItsPercentToTheCheck() {
        // The discount is stored with value -10; after 2 × 10.00 is in the check, scanning its
        // barcode turns the line total from 20.00 into 18.00.
        helper().insertDiscount("2000000000107", "Скидка", 1, "-10", "", db());
        Trade trade = trade("trade");
        add(trade, "4600000000015", "2");
        enter(trade, "2000000000107");
        assertEquals("18.00", line(trade, "totalprice"));
        // The decimal separator depends on the locale, so the label is normalised to a comma
        // before comparing.
        assertEquals("18,00", text(trade, R.id.lbCheckTotal).replace('.', ','));
    }

    @Test
    public void autoAddPutsTheFoundGoodsInTheCheck() {
        Trade trade = trade("trade");
        trade.autoAddSwitch.setChecked(true);
        // Flipping the switch stores trade_autoadd=1 at once.
        assertEquals("1", sysvar("trade_autoadd"));
        enter(trade, "4600000000028");
        assertEquals("1", query("select count(*) as c from checks_spec where docguid='" + trade.documentGuid + "'", "c"));
        assertEquals("5.50", line(trade, "totalprice"));
        // A closed trade screen no longer takes scanned barcodes.
        Robolectric.buildActivity(Trade.class, trade.getIntent()).setup().destroy();
        // The other Trade screen is still open and adds one line, so the total becomes 2; a higher
        // count would mean the destroyed screen still took the barcode.
        app().sendBroadcast(new Intent("com.solsavio.ncd.BARCODE").putExtra("barcode", "4600000000028"));
        idle();
        assertEquals("2", query("select count(*) as c from checks_spec", "c"));
    }

    @Test
    public void checkLinesAreEditedThroughTapAndContextMenu() {
        // KSA_customprice=1 enables the price and extra-charge items used below.
        setSysvar("KSA_customprice", "1");
        Trade trade = trade("trade");
        add(trade, "4600000000015", "2");
        add(trade, "ID2", "1.5");
        // 2 × 10.00 plus the 1.5 units of the ID2 goods gives 28.25, so that second line is worth
        // 8.25 throughout.
        assertEquals("28.25", trade.computeTotals(true));
        ListView list = trade.checkItemsList;
        shadowOf(list).populateItems();
        long firstId = list.getAdapter().getItemId(0);

        // Tapping the line opens a quantity dialog; 3 × 10.00 + 8.25 = 38.25.
        list.performItemClick(list.getChildAt(0), 0, firstId);
        AlertDialog quantity = dialog();
        ((EditText) shadowOf(quantity).getView()).setText("3");
        press(quantity, DialogInterface.BUTTON_POSITIVE);
        assertEquals("38.25", trade.computeTotals(false));

        // A 10% extra charge on 30.00 gives 33.00, so the total is 41.25.
        menu(trade, R.id.mnTrade_ExtraPrice, firstId);
        percent("10");
        assertEquals("41.25", trade.computeTotals(false));
        // A 20% discount replaces the extra charge instead of stacking with it: 30.00 × 0.8 =
        // 24.00, so the total is 32.25.
        menu(trade, R.id.mnTrade_DiscountCustom, firstId);
        percent("20");
        assertEquals("32.25", trade.computeTotals(false));
        menu(trade, R.id.mnTrade_DiscountCustom, firstId);
        // A value over 100% is refused with a toast; cancelling the discount then restores 38.25.
        percent("120");
        assertEquals("Скидка не может быть больше 100%!", toast());
        menu(trade, R.id.mnTrade_cancelDiscount, firstId);
        assertEquals("38.25", trade.computeTotals(false));

        helper().insertDiscount("2000000000107", "Скидка", 1, "-10", "", db());
        enter(trade, "2000000000107");
        // Cancel-all asks for confirmation first; after yes, whatever the scanned discount changed
        // is gone and the total is back to 38.25.
        menu(trade, R.id.mnTrade_cancelDiscountAll, firstId);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("38.25", trade.computeTotals(false));

        // Editing the item to quantity 1 gives 10.00 + 8.25 = 18.25.
        menu(trade, R.id.mnTrade_editItem, firstId);
        ((EditText) shadowOf(dialog()).getView()).setText("1");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("18.25", trade.computeTotals(false));

        menu(trade, R.id.mnTrade_PriceCustom, firstId);
        // The dialog's second child is the price field, prefilled with the current price of 10;
        // entering 12 gives 12.00 + 8.25 = 20.25.
        LinearLayout priceView = (LinearLayout) shadowOf(dialog()).getView();
        assertEquals("10", ((EditText) priceView.getChildAt(1)).getText().toString());
        ((EditText) priceView.getChildAt(1)).setText("12");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("20.25", trade.computeTotals(false));

        // Deleting the first line after confirmation leaves only the 8.25 line.
        menu(trade, R.id.mnTrade_killItem, firstId);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("8.25", trade.computeTotals(false));
    }

    @Test
    public void customPriceIsRefusedInDemoMode() {
        // In demo mode the 10% extra charge on 2 × 10.00 still applies (22.00), but the price
        // editor only shows a toast.
        setSysvar("demo", "1");
        setSysvar("KSA_customprice", "1");
        Trade trade = trade("trade");
        add(trade, "4600000000015", "2");
        long firstId = trade.checkItemsList.getAdapter().getItemId(0);
        menu(trade, R.id.mnTrade_ExtraPrice, firstId);
        percent("10");
        assertEquals("22.00", trade.computeTotals(false));
        AlertDialog before = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        menu(trade, R.id.mnTrade_PriceCustom, firstId);
        assertEquals("Изменение цены недоступно", toast());
        // The latest dialog is the same object as before, which proves no price dialog was opened.
        assertEquals(before, org.robolectric.shadows.ShadowAlertDialog.getLatestDialog());
        assertEquals("22.00", trade.computeTotals(false));
    }

    @Test
    public void newCheckDeletesOrDefersTheCurrentOne() {
        Trade trade = trade("trade");
        add(trade, "4600000000015", "1");
        String first = trade.documentGuid;
        trade.findViewById(R.id.btAddNewCheck).performClick();
        // Yes deletes the current check row and opens a new GUID; No (below) keeps it with status
        // 0, and the expected count of 2 status-0 checks includes that kept one.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotEquals(first, trade.documentGuid);
        assertEquals("", query("select GUID from checks where GUID='" + first + "'", "GUID"));

        String second = trade.documentGuid;
        trade.findViewById(R.id.btAddNewCheck).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotEquals(second, trade.documentGuid);
        assertEquals("0", query("select status from checks where GUID='" + second + "'", "status"));
        assertEquals("2", query("select count(*) as c from checks where status=0", "c"));
    }

    static void menu(Trade trade, int item, long rowId) {
        // onContextItemSelected reads this info to learn which row was chosen, so position 0 and
        // the adapter row id are passed in through an overridden getMenuInfo.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo((View) trade.checkItemsList, 0, rowId);
        trade.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Idling lets any dialog or toast the menu action posted appear before the caller inspects
        // it.
        idle();
    }

    static void percent(String value) {
        // Percent and price dialogs hold a LinearLayout whose second child is the number field;
        // the value is typed there and confirmed with the positive button.
        LinearLayout view = (LinearLayout) shadowOf(dialog()).getView();
        ((EditText) view.getChildAt(1)).setText(value);
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
