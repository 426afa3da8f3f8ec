/*
 * Checks rules that sit below the screens. These are the line totals computed by the v_checkspec
 * view, the input filters Trade puts on price, quantity and digits-only fields, and how
 * NcdDatabaseHelper stores sysvars and reads single values. total clears checks_spec before each
 * insert, so the view only ever sees the one line being tested.
 */
package com.solsavio.ncd;

import static com.solsavio.ncd.Fixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import app.menu.NcdDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckRulesTest {

    static String total(String price, String discount, String qnt) {
        db().execSQL("delete from checks_spec");
        helper().insertCheckSpec("", "doc", 1, "", "", "x", price, discount, qnt, "1", db());
        return query("select totalprice from v_checkspec where docguid='doc'", "totalprice");
    }

    @Test
    public void lineTotalsFollowTheDiscountSign() {
        // The discount acts as a percent added to the line: 10 x 2 = 20, so 5 gives 21.00 and -5
        // gives 19.00. 0.55 x 1.5 = 0.825, which shows as 0.83.
        assertEquals("20.00", total("10", "0", "2"));
        assertEquals("21.00", total("10", "5", "2"));
        assertEquals("19.00", total("10", "-5", "2"));
        assertEquals("0.83", total("0.55", "0", "1.5"));
    }

    /** What the filter leaves of typing one more character after the current text. */
    static CharSequence typed(InputFilter filter, String current, String more) {
        return filter.filter(more, 0, more.length(), new SpannableStringBuilder(current), current.length(), current.length());
    }

    @Test
    public void priceAndQuantityFiltersCapDigitsBeforeAndAfterTheDot() {
        InputFilter price = new Trade.PriceFilter(5, 2);
        // As with any InputFilter, null keeps the typed text and an empty string drops it.
        // PriceFilter(5, 2) accepts a fifth digit before the dot and a second digit after it. It
        // refuses a sixth digit, a third decimal and a second dot.
        assertNull(typed(price, "1234", "5"));
        assertEquals("", typed(price, "12345", "6"));
        assertNull(typed(price, "12.3", "4"));
        assertEquals("", typed(price, "12.34", "5"));
        assertNull(typed(price, ".", "5"));
        assertEquals("", typed(price, "12.", "."));
        InputFilter quantity = new Trade.QuantityFilter(4, 3);
        // QuantityFilter(4, 3) accepts 123.45 followed by 6. It refuses a fifth digit before the
        // dot (1234 then 5) and a fourth digit after it (1.234 then 5).
        assertNull(typed(quantity, "123.45", "6"));
        assertEquals("", typed(quantity, "1234", "5"));
        assertEquals("", typed(quantity, "1.234", "5"));
    }

    @Test
    public void digitsOnlyFilterDropsAnythingButDigits() {
        InputFilter digits = new Trade.DigitsOnlyFilter();
        assertNull(typed(digits, "", "0123456789"));
        assertEquals("", typed(digits, "1", "2.5"));
        assertEquals("", typed(digits, "1", "-"));
    }

    @Test
    public void sysvarsKeepOneValueAndReadNullAndMissingAsEmpty() {
        NcdDatabaseHelper helper = helper();
        helper.setSysvar("x", "1", db());
        helper.setSysvar("x", "2", db());
        assertEquals("2", helper.getSysvar("x", db()));
        // Setting the same name twice replaces its row rather than adding one, so the count stays
        // 1.
        assertEquals("1", helper.queryString("select count(*) as c from sysvars where varname='x'", "c", db()));
        helper.setSysvar("x", null, db());
        assertEquals("", helper.getSysvar("x", db()));
        assertEquals("", helper.getSysvar("missing", db()));
        // app_specfontsize reads 18 though this test never sets it, so the database starts with
        // that value.
        assertEquals("18", helper.getSysvar("app_specfontsize", db()));
    }

    @Test
    public void queryStringGivesTheFirstRowOrEmpty() {
        NcdDatabaseHelper helper = helper();
        goods(5, "Б", 1);
        goods(4, "А", 1);
        // Goods 5 is inserted before goods 4, so ordering by _id returns the first-inserted row. A
        // missing row, a null value and an empty value all read as an empty string.
        assertEquals("Б", helper.queryString("select goodsname from goods order by _id", "goodsname", db()));
        assertEquals("", helper.queryString("select goodsname from goods where goodsid=99", "goodsname", db()));
        assertEquals("", helper.queryString("select null as n", "n", db()));
        assertEquals("", helper.queryString("select '' as n", "n", db()));
    }
}
