/*
 * Creates and fills the local SQLite store: tables, two views and unique indexes, plus default
 * system variables seeded on creation. Helper methods work on a SQLiteDatabase handle the caller
 * passes in, such as one from getReadableDatabase, rather than opening their own. Writes go
 * through parameterized execSQL statements, and most use "insert or replace", so the unique
 * indexes built in createTables decide whether a call replaces a row or adds one. onUpgrade reruns
 * creation, and dropAllTables wipes most data tables and rebuilds them. queryString and getSysvar
 * read a single value and return "" when nothing usable is found.
 */
package app.menu;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.UUID;

public class NcdDatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper calls onUpgrade when the stored version is lower than this value, and here
     * onUpgrade just reruns onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Kept so the fallback in getReadableDatabase can resolve the database file path.
     */
    public final Context context;

    public NcdDatabaseHelper (final Context context) {
        // The file name must match the one used in the fallback open, or the fallback would open a
        // different database.
        super(context, "ncd.db", null, DATABASE_VERSION);
        this.context = context;
    }

    // Falls back to opening the database file directly when the helper cannot open it
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db;
        try {
            // The normal path runs the helper's version check, so onCreate or onUpgrade fire here
            // when needed.
            db = super.getReadableDatabase();
        } catch ( SQLiteException e ) {
            // Opening the file directly skips the version check, so onCreate and onUpgrade are not
            // run on this path. The handle is also not the helper's cached instance, so the
            // helper's close() does not close it.
            db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ncd.db" ).getAbsolutePath(), null);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables come first because setSysvar writes into sysvars, which createTables makes.
        createTables(db);
        // setSysvar deletes before inserting, so rerunning onCreate through onUpgrade keeps one
        // row per name. It also resets each of these four values to the default shown.
        setSysvar("showinmess", "1", db);
        setSysvar("server_date_format", "yyyy-MM-dd", db);
        setSysvar("app_specfontsize", "18", db);
        setSysvar("app_daydelta", "3", db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // createTables uses IF NOT EXISTS, so tables that already exist keep their rows and their
        // old columns, and column changes to them are not applied. Only missing tables, the
        // rebuilt indexes and the reset sysvars defaults take effect.
        onCreate(db);
    }

    /**
     * Drops and recreates the data tables and both views. sysvars, Zreports and counters are not
     * dropped, so settings, saved reports and counters survive.
     */
    public void dropAllTables(SQLiteDatabase db) {
        // replace the prices file with an empty one
        try {
        // Deleting and then recreating the file leaves an empty prices file. Any exception is
        // caught and printed, so a file failure does not stop the table drops below.
        new File("/data/data/com.solsavio.ncd/files/prices").delete();
        File file_options = new File("/data/data/com.solsavio.ncd/files/prices");
        file_options.setWritable(true);
        file_options.createNewFile();
                               } catch (Exception e) {e.printStackTrace();}

                               db.execSQL("DROP TABLE IF EXISTS goods; ");
        db.execSQL("DROP TABLE IF EXISTS discounts; ");
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS barcodes; ");
        db.execSQL("DROP TABLE IF EXISTS images; ");
        db.execSQL("DROP TABLE IF EXISTS measures");
        db.execSQL("DROP TABLE IF EXISTS rests; ");
        db.execSQL("DROP TABLE IF EXISTS documents_iv; ");
        db.execSQL("DROP TABLE IF EXISTS iv_spec;  ");
        db.execSQL("DROP TABLE IF EXISTS contragents; ");
        db.execSQL("DROP TABLE IF EXISTS contragents_points; ");
        db.execSQL("DROP TABLE IF EXISTS protocols;  ");
        db.execSQL("DROP TABLE IF EXISTS protocols_spec;  ");
        db.execSQL("DROP TABLE IF EXISTS checks; ");
        db.execSQL("DROP TABLE IF EXISTS checks_spec; ");
        db.execSQL("DROP TABLE IF EXISTS documents_or; ");
        db.execSQL("DROP TABLE IF EXISTS or_spec; ");
        db.execSQL("DROP TABLE IF EXISTS storelocs; ");
        // Views are dropped as well so that createTables recreates them against the new tables.
        db.execSQL("DROP VIEW IF EXISTS v_contrpoints");
        db.execSQL("DROP VIEW IF EXISTS v_checkspec");
        // Rebuilding also drops and recreates the unique indexes.
        createTables(db);
    }

    /**
     * Every CREATE uses IF NOT EXISTS, so repeated calls leave existing tables and rows as they
     * are. The indexes at the end are dropped and rebuilt on each call.
     */
    public void createTables(SQLiteDatabase db){
        db.execSQL("CREATE TABLE IF NOT EXISTS sysvars (_id INTEGER PRIMARY KEY autoincrement, varname TEXT, varvalue TEXT) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS discounts (  _id INTEGER PRIMARY KEY autoincrement,  discountbar TEXT,   discountname TEXT,   info TEXT,   storeloc INTEGER,   prcvalue REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS users ( _id INTEGER PRIMARY KEY autoincrement,  userid INTEGER NOT NULL DEFAULT 0,  username TEXT, realname TEXT, phone TEXT, role INTEGER NOT NULL DEFAULT 3, pass TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS Zreports ( _id INTEGER PRIMARY KEY autoincrement,  ksa_model TEXT,  ksa_name TEXT,  ksa_serial TEXT,  currZ TEXT,  rep_uuid TEXT,  rep_status INTEGER NOT NULL DEFAULT 0, rep_remote_id INTEGER NOT NULL DEFAULT 0, closetime  INTEGER NOT NULL DEFAULT 0, rep_body TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS counters ( _id INTEGER PRIMARY KEY autoincrement,  countername TEXT, countervalue integer default 0, updatetime integer default 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS measures ( _id INTEGER PRIMARY KEY autoincrement,  measureid INTEGER NOT NULL,  measurename TEXT,  measureshort TEXT, accuracy REAL NOT NULL DEFAULT 1 )");
        db.execSQL("CREATE TABLE IF NOT EXISTS goods (  _id INTEGER PRIMARY KEY autoincrement,  goodsid INTEGER,  grp INTEGER NOT NULL DEFAULT 1,  tax INTEGER NOT NULL DEFAULT 1,  dep INTEGER NOT NULL DEFAULT 1,  article TEXT NOT NULL,  articlecomplex TEXT NOT NULL,  articlecontragent TEXT NOT NULL,  goodscomment TEXT NOT NULL,  goodsname TEXT NOT NULL,  goodsshort TEXT NOT NULL,  measure INTEGER NOT NULL DEFAULT 1,  country INTEGER NOT NULL DEFAULT 112,  brand INTEGER NOT NULL DEFAULT 1,  manufacturer INTEGER NOT NULL DEFAULT 1,  status INTEGER NOT NULL DEFAULT 1 ,  available INTEGER NOT NULL DEFAULT 1,  ts DATETIME DEFAULT CURRENT_TIMESTAMP,  ctype INTEGER NOT NULL DEFAULT 1,  cargoqnt REAL NOT NULL,  packunit INTEGER NOT NULL DEFAULT 1,  packqnt REAL NOT NULL DEFAULT 1.000,  hit INTEGER NOT NULL DEFAULT 0,  sale INTEGER NOT NULL DEFAULT 0,  cubage REAL NOT NULL,  inaction INTEGER DEFAULT 0,  discounted INTEGER DEFAULT 1,  isnew INTEGER DEFAULT 0)");
        // Unlike the other tables, _id here has no autoincrement, so SQLite may reuse rowids of
        // deleted rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS rests (  _id INTEGER PRIMARY KEY,  id INTEGER,   goodsid INTEGER,   storename TEXT,   ondate TEXT,   ontime TEXT,   qnt REAL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS images (  _id INTEGER PRIMARY KEY autoincrement,  id INTEGER,   goodsid INTEGER,   hash TEXT,   status INTEGER,   info TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS barcodes (  _id INTEGER PRIMARY KEY autoincrement,  goodsid INTEGER,   barcode TEXT,   bartype INTEGER) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS documents_iv ( _id INTEGER PRIMARY KEY autoincrement,  GUID TEXT,  username TEXT,  realname TEXT,  doctype INTEGER,  baseddoc TEXT,  fromcenter INTEGER default 0,  cancelled INTEGER default 0,  status INTEGER default 0,  ivstate INTEGER default 0,  docnum TEXT,  blankno TEXT,  docdt INTEGER ,  info TEXT,  addinfo TEXT,  ppcheck INTEGER, pointfrom INTEGER, pointto INTEGER,  storeloc INTEGER,  pointname_from TEXT,  pointname_to TEXT,  contragentfrom TEXT,  contragentfrom_unp TEXT,  contragentto TEXT,  contragentto_unp TEXT) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS iv_spec ( _id INTEGER PRIMARY KEY autoincrement, id INTEGER, positionGUID TEXT, docguid TEXT, goodsid INTEGER, article TEXT, goodsname TEXT, positioncomment TEXT default '', cargoqnt REAL default 0, packqnt REAL default 0, cubage REAL default 0, price REAL default 0, NDS REAL default 0, discount REAL default 0, qnt REAL default 0, factqnt REAL default 0, bonus REAL default 0) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS contragents ( _id INTEGER PRIMARY KEY autoincrement, id INTEGER, orgname TEXT, unp TEXT, shortformshort TEXT,info TEXT, status INTEGER) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS contragents_points ( _id INTEGER PRIMARY KEY autoincrement, id INTEGER, pointname TEXT, address TEXT, contragentid INTEGER, status INTEGER, raion INTEGER, oblname TEXT, raionname TEXT, username TEXT) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS protocols ( _id INTEGER PRIMARY KEY autoincrement,  GUID TEXT,  docnum TEXT,  docdt TEXT,  doctm TEXT,  datefrom TEXT,  dateto TEXT,  info TEXT,  goodsprice TEXT,  contragent integer,  priceid integer ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS protocols_spec ( _id INTEGER PRIMARY KEY autoincrement,  id integer,  positionGUID TEXT,  docguid TEXT,  goodsid integer,  article TEXT,  goodsname TEXT,  NDS REAL,  price REAL,  discount REAL,  cargoqnt integer,  packnameunit TEXT,  brandname TEXT,  toorder_qnt REAL default 0,  toorder_bonus REAL default 0,  toorder_info TEXT,  packqnt REAL ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS documents_or ( _id INTEGER PRIMARY KEY autoincrement,  GUID TEXT,  baseddoc TEXT,  docnum TEXT,  createtime integer,  orderstate integer,  execdate TEXT,  exectime TEXT,  point integer,  priceid integer,  storeloc integer,  info TEXT,  userid integer  ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS or_spec ( _id INTEGER PRIMARY KEY autoincrement,  docguid TEXT, positionGUID TEXT,  goodsid integer,  price REAL,  NDS REAL,  discount REAL,  qnt REAL,  bonus REAL,  info TEXT  ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS storelocs (  _id INTEGER PRIMARY KEY autoincrement,  storeid INTEGER,   storename TEXT) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS checks ( _id INTEGER PRIMARY KEY autoincrement,  GUID TEXT,  username TEXT,  shiftnum INTEGER,  checknum INTEGER,  doctype INTEGER default 1,  baseddoc TEXT,  status INTEGER default 0,  checkdt INTEGER ,  info TEXT,  storeloc INTEGER  ) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS checks_spec (_id INTEGER PRIMARY KEY autoincrement, numpp INTEGER default 1, positionGUID TEXT, docguid TEXT, goodsid INTEGER, article TEXT, goodsname TEXT, barcode TEXT, ctype INTEGER, price REAL default 0, discount REAL default 0, qnt REAL default 0 ) ");
        // The comma join with c.id=cp.contragentid is an inner join, so points with no matching
        // contragent do not appear. Both status columns are renamed so they do not clash.
        db.execSQL("CREATE VIEW IF NOT EXISTS v_contrpoints AS select cp.contragentid, c.orgname, c.unp, c.shortformshort, c.info, c.status as orgstatus,   cp.id as pointid, cp.pointname,cp.address,cp.oblname,cp.raionname,cp.username,cp.status as pointstatus from contragents c, contragents_points cp where c.id=cp.contragentid ");
        // price and totalprice come out as two-decimal text. A positive discount raises the line
        // total and a negative one lowers it. For example, price 10, qnt 2 and discount 5 give
        // (10+0.5)*2 = "21.00", while discount -5 gives "19.00". A NULL discount matches no WHEN
        // branch, so totalprice is NULL.
        db.execSQL("CREATE VIEW IF NOT EXISTS v_checkspec AS select _id, c.positionGUID, c.docguid, c.numpp, c.goodsid, c.article, c.goodsname, printf(\"%.2f\", price) AS price, c.discount, c.qnt,  CASE  WHEN (c.discount = 0) THEN printf(\"%.2f\", (c.price * c.qnt)) WHEN (c.discount > 0) THEN printf(\"%.2f\", ((c.price+((c.price/100)*ABS(c.discount)))*c.qnt)) WHEN (c.discount < 0) THEN printf(\"%.2f\", ((c.price-((c.price/100)*ABS(c.discount)))*c.qnt)) END as totalprice from checks_spec c ");

        // Each index is dropped before it is created because CREATE UNIQUE INDEX has no IF NOT
        // EXISTS here. Creation throws if existing rows already hold duplicate values in the
        // indexed column.
        db.execSQL("DROP INDEX IF EXISTS iuq_goods");
        // With goodsid unique, "insert or replace" in insertGoods replaces the existing row for
        // that goodsid instead of adding a second one.
        db.execSQL("CREATE UNIQUE INDEX iuq_goods on goods(goodsid)");
        db.execSQL("DROP INDEX IF EXISTS iuq_discount_barcodes");
        db.execSQL("CREATE UNIQUE INDEX iuq_discount_barcodes on discounts(discountbar)");
        db.execSQL("DROP INDEX IF EXISTS iuq_barcodes");
        db.execSQL("CREATE UNIQUE INDEX iuq_barcodes on barcodes(barcode)");
        db.execSQL("DROP INDEX IF EXISTS iuq_documents_iv");
        db.execSQL("CREATE UNIQUE INDEX iuq_documents_iv on documents_iv(GUID)");
        db.execSQL("DROP INDEX IF EXISTS iuq_documents_iv_spec");
        db.execSQL("CREATE UNIQUE INDEX iuq_documents_iv_spec on iv_spec(positionGUID)");
        db.execSQL("DROP INDEX IF EXISTS iuq_contragents");
        db.execSQL("CREATE UNIQUE INDEX iuq_contragents on contragents(id)");
        db.execSQL("DROP INDEX IF EXISTS iuq_contragents_points");
        db.execSQL("CREATE UNIQUE INDEX iuq_contragents_points on contragents_points(id)");
        db.execSQL("DROP INDEX IF EXISTS iuq_protocols");
        db.execSQL("CREATE UNIQUE INDEX iuq_protocols on protocols(GUID)");
        db.execSQL("DROP INDEX IF EXISTS iuq_protocols_spec");
        db.execSQL("CREATE UNIQUE INDEX iuq_protocols_spec on protocols_spec(positionGUID)");
    }

    /**
     * Runs the raw SQL with no bind arguments and reads only the named column of the first row.
     * The column must appear in the query's result. It returns "" when there are no rows or when
     * the value is null or empty.
     */
    public String queryString(String query, String column, SQLiteDatabase db){
        Cursor cursor = db.rawQuery(query,null);
        String result = "";
        if (cursor.moveToFirst() && cursor.getCount()>0) {
            if (cursor.getString(cursor.getColumnIndex(column))!=null && !cursor.getString(cursor.getColumnIndex(column)).isEmpty())
                result = cursor.getString(cursor.getColumnIndex(column));
        }
        cursor.close();
        return  result;
    }

    public void insertZreport(String ksaModel, String ksaName, String ksaSerial, String currZ, String repbody, SQLiteDatabase db){
        // Zreports has no unique index besides _id, and rep_uuid is a fresh random UUID, so each
        // call adds a row. closetime is Unix seconds, and rep_status and rep_remote_id take their
        // default 0. A null repbody throws NullPointerException at replace, while a null for any
        // other argument is stored as the text "null" by String.valueOf.
        db.execSQL("insert or replace into Zreports(ksa_model,ksa_name,ksa_serial,currZ,rep_uuid, rep_body, closetime) values(?,?,?,?,?,?,?)",
                new Object[]{String.valueOf(ksaModel), String.valueOf(ksaName), String.valueOf(ksaSerial), String.valueOf(currZ), UUID.randomUUID().toString(), repbody.replace("'", "'"), System.currentTimeMillis()/1000});
    }

    public void setSysvar(String varname, String varvalue, SQLiteDatabase db){
        // Deleting every row with this name before inserting keeps at most one row per name. A
        // null varvalue is stored as the text "null", which getSysvar then treats as unset.
        db.execSQL("delete from sysvars where varname=?", new Object[]{String.valueOf(varname)});
        db.execSQL("insert or replace into sysvars(varname,varvalue) values(?,?)", new Object[]{String.valueOf(varname), String.valueOf(varvalue)});
    }

    public void insertMeasure(String id, String name, String shortname, String accuracy, SQLiteDatabase db){
        // Values arrive as strings, and SQLite column affinity turns numeric text into INTEGER or
        // REAL for measureid and accuracy. measures has no unique index besides _id, so each call
        // adds a row.
        db.execSQL("insert or replace into measures(measureid,measurename,measureshort,accuracy) values(?,?,?,?)",
                new Object[]{String.valueOf(id), String.valueOf(name), String.valueOf(shortname), String.valueOf(accuracy)});
    }

    public void insertUser(Integer userid, Integer role, String username, String realname, String pass, String phone, SQLiteDatabase db) {
        // users has no unique index on userid, so calling this twice with the same userid gives
        // two rows.
        db.execSQL("insert or replace into users(userid, role, username, realname, pass, phone) values(?,?,?,?,?,?)",
                new Object[]{userid, role, String.valueOf(username), String.valueOf(realname), String.valueOf(pass), String.valueOf(phone)});
    }

    public void insertGoods(Integer goodsid, String article, String articlecomplex, String articlecontragent, String comment, String goodsname, String goodsshort, Integer measure, Integer country, Integer brand, Integer manufacturer, Integer status, Integer available, Float cargoqnt, Integer packunit, Float packqnt, Integer hit, Integer sale, Integer inaction, Integer isnew, Float cubage, String ctype, SQLiteDatabase db){
        // Apostrophes in the text fields are replaced with backticks, and a null in any of them
        // throws NullPointerException. On a goodsid conflict the whole row is replaced, so the
        // columns not listed (grp, tax, dep, ts, discounted) return to their defaults.
        db.execSQL("insert or replace into goods(goodsid, article, articlecomplex, articlecontragent, goodscomment, goodsname, goodsshort, measure, country, brand, manufacturer, status, available,cargoqnt,packunit,packqnt,hit,sale,inaction,isnew, cubage, ctype) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{goodsid, article.replace("'", "`"), articlecomplex.replace("'", "`"), articlecontragent.replace("'", "`"), comment.replace("'", "`"), goodsname.replace("'", "`"), goodsshort.replace("'", "`"), measure, country, brand, manufacturer, status, available, String.valueOf(cargoqnt), packunit, String.valueOf(packqnt), hit, sale, inaction, isnew, String.valueOf(cubage), String.valueOf(ctype)});
    }

    public void insertCheckSpec(String position_guid, String docguid, Integer goodsid, String barcode, String article, String goodsname, String price, String discount, String qnt, String ctype, SQLiteDatabase db){
        String theGUID = "";
        // An empty position_guid gets a random UUID, and a null one throws NullPointerException.
        // This is a plain insert and checks_spec has no unique index, so repeated calls add
        // separate lines, with numpp left at its default of 1.
        theGUID = !position_guid.equals("")?position_guid:UUID.randomUUID().toString();
        db.execSQL("insert into checks_spec(positionGUID, docguid, goodsid, barcode, article, goodsname, price, discount, qnt, ctype) " +
                " values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{theGUID, String.valueOf(docguid), goodsid, String.valueOf(barcode), String.valueOf(article), String.valueOf(goodsname), String.valueOf(price), String.valueOf(discount), String.valueOf(qnt), String.valueOf(ctype)});
    }

    public void insertBarcode(Integer goodsid, String barcode, Integer bartype, SQLiteDatabase db){
        // Because barcode is unique, inserting a known barcode with another goodsid moves that
        // barcode to the new goods row.
        db.execSQL("insert or replace into barcodes(goodsid, barcode, bartype) values (?,?,?)", new Object[]{goodsid, String.valueOf(barcode), bartype});
    }

    public void insertDiscount(String discountbar, String discountname, Integer storeloc, String prcvalue, String info, SQLiteDatabase db){
        // discountbar is unique, so the same discount barcode replaces the earlier row, including
        // its storeloc and prcvalue.
        db.execSQL("insert or replace into discounts(discountbar, discountname, storeloc, prcvalue, info) values(?,?,?,?,?)",
                new Object[]{String.valueOf(discountbar), String.valueOf(discountname), storeloc, String.valueOf(prcvalue), String.valueOf(info)});
    }

    /**
     * Returns "" when no row matches or when the value is null, empty or the literal text "null",
     * the last of which is what setSysvar stores for a null value. Only the first matching row is
     * read.
     */
    public String getSysvar(String var, SQLiteDatabase db){
        String result = "";
        Cursor cursor = db.rawQuery("select varvalue from sysvars where varname=?", new String[]{String.valueOf(var)});
        if (cursor != null && cursor.moveToFirst())
            if (cursor.getString(cursor.getColumnIndex("varvalue"))!=null && !cursor.getString(cursor.getColumnIndex("varvalue")).isEmpty() && !cursor.getString(cursor.getColumnIndex("varvalue")).equals("null"))
                result = cursor.getString(cursor.getColumnIndex("varvalue"));
        if (cursor != null) cursor.close();
        return result;
    }
}
