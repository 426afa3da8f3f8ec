/*
 * Turns a stored check into a JSON receipt string. buildReceipt reads the check's line items and
 * their goods data from the local SQLite database. It emits a "C" entry with the user name, then
 * an "S" entry for each item followed by an optional "D" discount entry, and finally one "P" entry
 * for each positive payment amount. All entries go into one array keyed "R" for a return or "F"
 * otherwise. Every text value passes through hexToText first, and the database handle opened in
 * the constructor is reused by each call.
 */
package app.menu;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.EditTextUtils;

public class ReceiptBuilder {
    public Context context;

    public NcdDatabaseHelper databaseHelper;
    public SQLiteDatabase database;

    /**
     * Opens a writable database through the helper at construction, so a failure to open the
     * database surfaces here rather than in buildReceipt.
     */
    public ReceiptBuilder(Context context) {
        this.context = context;
        databaseHelper = new NcdDatabaseHelper(context);
        database = databaseHelper.getWritableDatabase();
    }

    // Replaces quotes and semicolons, then rebuilds the string one char per byte from its hex form
    public static String hexToText(String hex) {
        hex = hex.replace("\"", "`");
        hex = hex.replace(";", " ");
        // The bytes use the platform default charset, so a non-ASCII character yields two or more
        // bytes and therefore two or more chars in the result.
        BigInteger k = new BigInteger(1, hex.getBytes());
        // Pads the number to at least 40 hex digits. For example, "ab" becomes 36 zeros followed
        // by 6162; the zero pairs are skipped below, so the method returns "ab". An empty input
        // gives 40 zeros and returns an empty string.
        String hex2 = String.format("%040x", k);

        String txt = "";
        for (int i = 0; i < hex2.length(); i += 2) {
            String str = hex2.substring(i, i + 2);
            // Only leading zero pairs are dropped, which also removes any leading zero bytes of
            // the input; once a char has been added, later 00 bytes are kept as NUL chars.
            if (str.equals("00")
                    && txt.length()==0)
                continue;
            int dec = Integer.parseInt(str, 16);
            // Each byte maps to the char with the same value, from 0 to 255.
            txt = EditTextUtils.builder(txt).append((char) dec).toString();
        }

        return txt;
    }

    /**
     * Returns the receipt JSON, or an empty string when the check has no matching items or a
     * JSONException occurs. The amounts must be numeric strings; a non-numeric amount makes
     * Float.valueOf throw NumberFormatException out of this method.
     */
    public String buildReceipt(String GUID, String str_nal, String str_bn, String str_cert, String action) {
        JSONArray arr = new JSONArray();
        String txt = "";
        JSONObject obj = new JSONObject();

        // Any action other than "return", including null, produces a sale receipt keyed "F".
        if (action != null && action.equals("return"))
            txt = "R";
        else
            txt = "F";

        // An empty or missing amount is no payment of that kind.
        if (str_nal == null || str_nal.equals("")) str_nal = "0";
        if (str_bn == null || str_bn.equals("")) str_bn = "0";
        if (str_cert == null || str_cert.equals("")) str_cert = "0";

        // Each payment code is looked up only for a positive amount, so the codes for unused
        // payment kinds stay empty.
        String cm = "";
        if (str_nal != null && Float.valueOf(str_nal) > 0)
            cm = databaseHelper.getSysvar("paycode_nal", database);

        String ecm = "";
        if (str_bn != null && Float.valueOf(str_bn) > 0)
            ecm = databaseHelper.getSysvar("paycode_bn", database);

        String pcm = "";
        if (str_cert != null && Float.valueOf(str_cert) > 0)
            pcm = databaseHelper.getSysvar("paycode_cert", database);

        try {
            // String.valueOf turns a null GUID into "null", and sqlEscapeString wraps the value in
            // single quotes for use in the inline queries below.
            String guidLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(GUID));
            String userName = databaseHelper.queryString("select username from checks where GUID=" + guidLiteral, "username", database);
            String totalPriceQ1 = "select SUM(((price/100)*discount) *qnt) as totaldiscount from checks_spec  where docguid=" + guidLiteral;
            databaseHelper.queryString(totalPriceQ1, "totaldiscount", database);
            String totalPriceQ2 = "select SUM((price-((price/100)*discount)) *qnt) as totalprice from checks_spec  where docguid=" + guidLiteral;
            databaseHelper.queryString(totalPriceQ2, "totalprice", database);

            // The inner join keeps only items whose goods id exists in goods. Here totalprice is
            // the raw unit price, and the item discount is read through the discount_val alias.
            String query = "select c._id, c.goodsid, c.goodsname, c.barcode, c.qnt, c.discount as discount_val, /* ((price-((price/100)*discount))) */ c.price AS totalprice, c.discount, g.grp, g.tax, g.ctype from checks_spec c, goods g  where c.docguid=? and c.goodsid=g.goodsid";
            Cursor cursor = this.database.rawQuery(query, new String[]{String.valueOf(GUID)});
            // A check with no matching items returns an empty string with no header entry.
            if (cursor.getCount() == 0) {
                cursor.close();
                return "";
            }
            cursor.moveToFirst();

            // The header entry carries the check's user name under the key cm.
            obj = new JSONObject();
            obj.put("C", new JSONObject().put("cm", hexToText(userName)));
            arr.put(obj);

            try {
                do {
                    // Each column falls back to the default set just before its test only when the
                    // stored value reads as an empty string.
                    String goodsid = "0";
                    if (!cursor.getString(cursor.getColumnIndex("goodsid")).equals("")) {
                        goodsid = cursor.getString(cursor.getColumnIndex("goodsid"));
                    }

                    String goodsname = "Товар";
                    if (!cursor.getString(cursor.getColumnIndex("goodsname")).equals("")) {
                        goodsname = cursor.getString(cursor.getColumnIndex("goodsname"));
                    }
                    String totalprice = "";
                    if (!cursor.getString(cursor.getColumnIndex("totalprice")).equals("")) {
                        totalprice = cursor.getString(cursor.getColumnIndex("totalprice"));
                    }
                    String quantity = "1";
                    if (!cursor.getString(cursor.getColumnIndex("qnt")).equals("")) {
                        quantity = cursor.getString(cursor.getColumnIndex("qnt"));
                    }
                    String grp = "1";
                    if (!cursor.getString(cursor.getColumnIndex("grp")).equals("")) {
                        grp = cursor.getString(cursor.getColumnIndex("grp"));
                    }
                    String tax = "1";
                    if (!cursor.getString(cursor.getColumnIndex("tax")).equals("")) {
                        tax = cursor.getString(cursor.getColumnIndex("tax"));
                    }
                    String ctype = "1";
                    if (!cursor.getString(cursor.getColumnIndex("ctype")).equals("")) {
                        ctype = cursor.getString(cursor.getColumnIndex("ctype"));
                    }
                    String barcode = "";
                    if (!cursor.getString(cursor.getColumnIndex("barcode")).equals("")) {
                        barcode = cursor.getString(cursor.getColumnIndex("barcode"));
                    }
                    String discount = "";
                    if (!cursor.getString(cursor.getColumnIndex("discount_val")).equals("")) {
                        discount = cursor.getString(cursor.getColumnIndex("discount_val"));
                    }

                    // No barcode: derive one from the goods id
                    if (barcode.trim().equals("")) {
                        // For example, goods id 42 gives 7777700000042; a non-numeric goods id
                        // makes Long.valueOf throw NumberFormatException.
                        barcode = String.valueOf(7777700000000L + Long.valueOf(goodsid));
                    }

                    obj = new JSONObject();
                    // JSONObject.put replaces a key that is already present, so the emitted code
                    // is the barcode, not the goods id.
                    obj.put("S",
                            new JSONObject()
                                    .put("code", hexToText(goodsid))
                                    .put("code", hexToText(barcode))
                                    .put("name", hexToText(goodsname))
                                    .put("price", hexToText(totalprice))
                                    .put("qty", hexToText(quantity))
                                    .put("grp", hexToText(grp))
                                    .put("tax", hexToText(tax))
                                    .put("ctype", hexToText(ctype))
                    );
                    arr.put(obj);
                    // A discount entry follows its item only for a non-empty value other than "0",
                    // and its tax is the literal "1".
                    if (discount != null && !discount.equals("") && !discount.equals("0")) {
                        obj = new JSONObject();
                        obj.put("D",
                                new JSONObject()
                                        .put("prc", hexToText(discount))
                                        .put("tax", "1")
                        );
                        arr.put(obj);
                    }
                } while (cursor.moveToNext());

                if (!str_nal.equals("") || !str_bn.equals("") || !str_cert.equals("")) {
                    // Payments are emitted in the order str_nal, str_bn, str_cert. For example,
                    // str_nal "150.50" gives {"P":{"sum":150.5,"no":cm}}, with the sum parsed as a
                    // Double after passing through hexToText.
                    if (Float.valueOf(str_nal) > 0) {
                        obj = new JSONObject();
                        obj.put("P", new JSONObject().put("sum", Double.valueOf(hexToText(str_nal))).put("no", hexToText(cm)));
                        arr.put(obj);
                    }
                    if (Float.valueOf(str_bn) > 0) {
                        obj = new JSONObject();
                        obj.put("P", new JSONObject().put("sum", Double.valueOf(hexToText(str_bn))).put("no", hexToText(ecm)));
                        arr.put(obj);
                    }
                    if (Float.valueOf(str_cert) > 0) {
                        obj = new JSONObject();
                        obj.put("P", new JSONObject().put("sum", Double.valueOf(hexToText(str_cert))).put("no", hexToText(pcm)));
                        arr.put(obj);
                    }
                }
                // For example, a sale produces {"F":[{"C":{...}},{"S":{...}},...]}.
                JSONObject finalJSON = new JSONObject();
                finalJSON.put(txt, arr);
                return finalJSON.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed both when the array was built and when a JSONException was
                // caught.
                cursor.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException was caught by either handler.
        return "";
    }
}
