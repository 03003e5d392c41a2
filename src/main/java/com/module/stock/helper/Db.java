/*
 * Keeps the stock app's local SQLite store of quote rows and named groups behind one lazily built
 * shared instance. getInstance builds a Db whose helper opens the database file on first use of
 * ro() or rw(), running createTables for a new file or DBUpdate when the stored version is older
 * than DB_VERSION_INT. The quote and group writers first look for an existing row, then either
 * update it or insert a new one, handing out new order numbers and group ids from counters kept in
 * Prefs. The readers turn cursor rows back into SimpleQuotesData or GroupData lists, and the query
 * and write methods catch SQLiteException rather than throw it, mostly just logging it.
 */
package com.module.stock.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.module.stock.config.Prefs;
import com.module.stock.data.GroupData;
import com.module.stock.data.SimpleQuotesData;
import com.module.stock.utils.Common;
import com.module.stock.utils.GlobalAppContext;

import java.util.ArrayList;

public class Db {

    /**
     * Table names are pasted straight into the SQL text of the create statements and are passed as
     * table arguments to query, update, replace and delete.
     */
    public static final String DB_TABLE_SIMPLEQUOTES = "DB_TABLE_SIMPLEQUOTES";
    public static final String DB_TABLE_GROUP = "DB_TABLE_GROUP";

    /**
     * Column names for both tables; DB_RECORD_GROUPID appears in both, which is how a quote row
     * points at a group row by numeric id.
     */
    public static final String DB_RECORD_SYMBOL = "DB_RECORD_SYMBOL";
    public static final String DB_RECORD_COMPANYNAME = "DB_RECORD_COMPANYNAME";
    public static final String DB_RECORD_MARKET = "DB_RECORD_MARKET";
    public static final String DB_RECORD_LASTPRICE = "DB_RECORD_LASTPRICE";
    public static final String DB_RECORD_LASTTIME = "DB_RECORD_LASTTIME";
    public static final String DB_RECORD_MKTCAP = "DB_RECORD_MKTCAP";
    public static final String DB_RECORD_CHANGEPRICE = "DB_RECORD_CHANGEPRICE";
    public static final String DB_RECORD_CHANGEPERCENT = "DB_RECORD_CHANGEPERCENT";
    public static final String DB_RECORD_CID = "DB_RECORD_CID";
    public static final String DB_RECORD_ORDER = "DB_RECORD_ORDER";
    public static final String DB_RECORD_GROUPID = "DB_RECORD_GROUPID";
    public static final String DB_RECORD_GROUPNAME = "DB_RECORD_GROUPNAME";

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed Db once
     * another thread has published it.
     */
    public volatile static Db m_db;

    // Encoded as major * 10000 + minor * 100 + fix
    public static final int DB_VERSION_INT = 10000;

    /**
     * SQLiteOpenHelper opens the file on the first call, and that is when onCreate or onUpgrade of
     * CustomDBOpenHelper runs.
     */
    public SQLiteDatabase ro() {
        return this.m_customdb_open_helper.getReadableDatabase();
    }

    public SQLiteDatabase rw() {
        return this.m_customdb_open_helper.getWritableDatabase();
    }

    /**
     * Set once in the constructor; ro() and rw() dereference it, so they rely on construction
     * having completed.
     */
    public CustomDBOpenHelper m_customdb_open_helper = null;

    public Db() {
        this.m_customdb_open_helper = new CustomDBOpenHelper(
                GlobalAppContext.getApplicationContext());
    }

    /**
     * Double-checked locking: the first check avoids taking the lock on every call, and the second
     * check, made inside the lock, stops two threads from each building a Db.
     */
    public static Db getInstance() {
        if (m_db == null) {
            synchronized (Db.class) {
                if (m_db == null) {
                    m_db = new Db();
                }
            }
        }
        return m_db;
    }

    /**
     * Declared as an inner (non-static) class so its callbacks can call the enclosing Db's private
     * createTables and DBUpdate; the file name and DB_VERSION_INT decide when onCreate or
     * onUpgrade fire.
     */
    public class CustomDBOpenHelper extends SQLiteOpenHelper {
        public CustomDBOpenHelper(Context context) {
            super(context, "stock_cn_hk.db", null, DB_VERSION_INT);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Splits the stored version back into its parts, for example 10203 gives 10203/10000 =
            // 1, 10203/100 = 102 then 102 % 100 = 2, and 10203 % 100 = 3, so "1.2.3"; 10000 gives
            // "1.0.0".
            int dummyMjr = oldVersion / 10000;
            int dummyMnr = oldVersion / 100 % 100;
            int dummyFx = oldVersion % 100;
            String currentDBVersion = String.format("%d.%d.%d", dummyMjr, dummyMnr,
                    dummyFx);
            DBUpdate(db, currentDBVersion);
        }
    }

    /**
     * Both CREATE statements run in one transaction, so a new file gets either both tables or
     * neither; IF NOT EXISTS makes a second run leave existing tables and rows alone.
     */
    private void createTables(SQLiteDatabase db) {
        db.beginTransaction();

        // Every quote value is stored as TEXT except the group id, which defaults to 0 when an
        // insert omits it, and the order, which has no default.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DB_TABLE_SIMPLEQUOTES
                + " ("
                + DB_RECORD_SYMBOL
                + " TEXT, "
                + DB_RECORD_COMPANYNAME
                + " TEXT, "
                + DB_RECORD_MARKET
                + " TEXT, "
                + DB_RECORD_LASTPRICE
                + " TEXT, "
                + DB_RECORD_LASTTIME
                + " TEXT, "
                + DB_RECORD_MKTCAP
                + " TEXT, "
                + DB_RECORD_CHANGEPRICE
                + " TEXT, "
                + DB_RECORD_CHANGEPERCENT
                + " TEXT, "
                + DB_RECORD_CID
                + " TEXT, "
                + DB_RECORD_GROUPID
                + " INTEGER default 0, "
                + DB_RECORD_ORDER + " INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DB_TABLE_GROUP
                + " ("
                + DB_RECORD_GROUPNAME
                + " TEXT, "
                + DB_RECORD_GROUPID
                + " INTEGER);");

        // Marking the transaction successful before endTransaction is what commits it; if
        // endTransaction ran without this call, the table creation would be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Runs the same IF NOT EXISTS statements as createTables inside a transaction, so on upgrade
     * any missing table is added while existing tables keep their rows and columns.
     */
    private void DBUpdate(SQLiteDatabase db, String oldVersion) {
        db.beginTransaction();
        Common.LOGD("[DBUpdate]");
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DB_TABLE_SIMPLEQUOTES
                + " ("
                + DB_RECORD_SYMBOL
                + " TEXT, "
                + DB_RECORD_COMPANYNAME
                + " TEXT, "
                + DB_RECORD_MARKET
                + " TEXT, "
                + DB_RECORD_LASTPRICE
                + " TEXT, "
                + DB_RECORD_LASTTIME
                + " TEXT, "
                + DB_RECORD_MKTCAP
                + " TEXT, "
                + DB_RECORD_CHANGEPRICE
                + " TEXT, "
                + DB_RECORD_CHANGEPERCENT
                + " TEXT, "
                + DB_RECORD_CID
                + " TEXT, "
                + DB_RECORD_GROUPID
                + " INTEGER default 0, "
                + DB_RECORD_ORDER + " INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + DB_TABLE_GROUP
                + " ("
                + DB_RECORD_GROUPNAME
                + " TEXT, "
                + DB_RECORD_GROUPID
                + " INTEGER);");

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Passing null as the where clause removes every row but keeps the table and its columns; a
     * SQLiteException is caught and nothing is reported back.
     */
    public void deleteTable(String table) {
        try {
            rw().delete(table, null, null);
        } catch (SQLiteException e) {

        }
    }

    /**
     * Upserts one quote keyed by symbol: it builds the column values, assigns an order, and then
     * updates the matching rows or inserts a new one, all in one transaction on the writable
     * database; the result is true in every path, because a caught SQLiteException is only logged.
     */
    public boolean addSimpleQuotes(SimpleQuotesData data) {
        rw().beginTransaction();
        Common.LOGD("[addSimpleQuotes] DATA = " + data.toString());

        ContentValues values = new ContentValues();

        values.put(DB_RECORD_SYMBOL, data.getsymbol());
        values.put(DB_RECORD_COMPANYNAME, data.getname());
        values.put(DB_RECORD_MARKET, data.getexchange());
        values.put(DB_RECORD_LASTPRICE,
                data.getlast_value());
        values.put(DB_RECORD_LASTTIME,
                data.getlast_updated_time_short());
        values.put(DB_RECORD_CHANGEPRICE,
                data.getvalue_change());
        values.put(DB_RECORD_CHANGEPERCENT,
                data.getpercent_change());
        values.put(DB_RECORD_CID,
                data.getmid());
        values.put(DB_RECORD_GROUPID,
                data.getGroupId());
        Cursor c = null;
        try {
            // The symbol is bound as a "?" argument rather than pasted into the SQL, and the same
            // selection and arguments are reused for the update below.
            String s = DB_RECORD_SYMBOL + " = ?";
            String[] args = new String[] { String.valueOf(data.getsymbol()) };

            c = ro().query(DB_TABLE_SIMPLEQUOTES, null, s, args, null, null,
                    null);

            // An order of -1 means none has been chosen yet: the current Prefs counter is stored
            // as this row's order and the counter moves on by one, so stored counter 7 gives order
            // 7 and saves 8.
            if (data.getOrder() == -1){
                int order = Prefs.getSymbolIndex(GlobalAppContext.getApplicationContext());
                values.put(DB_RECORD_ORDER, order);
                order++;
                // Guards the wrap-around: when the counter was Integer.MAX_VALUE, order++ becomes
                // Integer.MIN_VALUE, and the counter restarts at 0 instead of going negative.
                if (order < 0) {
                    order = 0;
                }
                Prefs.setSymbolIndex(GlobalAppContext.getApplicationContext(), order);
            } else {
                values.put(DB_RECORD_ORDER, data.getOrder());
            }

            // When a row with this symbol exists, every row with that symbol is overwritten;
            // otherwise replace adds a row, and since the table defines no unique key, it acts as
            // a plain insert.
            if (c.moveToNext()) {
                rw().update(DB_TABLE_SIMPLEQUOTES, values, s, args);
            } else {
                rw().replace(DB_TABLE_SIMPLEQUOTES, null, values);
            }

        } catch (SQLiteException e) {
            Common.LOGE("[addSimpleQuotes] SQLiteException e = " + e);
        }

        // The cursor is closed before the transaction is committed and ended.
        if (c != null)
            c.close();
        rw().setTransactionSuccessful();// Commit the transaction
        rw().endTransaction();// Finish the transaction
        return true;
    }

    /**
     * The selection is a raw SQL where clause with no bound arguments, and null means all rows;
     * rows come back sorted by their order column, lowest first.
     */
    public ArrayList<SimpleQuotesData> getSimpleQuotesbySelection(
            String selection) {

        ArrayList<SimpleQuotesData> ret = null;
        Cursor c = null;
        try {
            c = ro().query(DB_TABLE_SIMPLEQUOTES, null, selection, null, null, null,
                    DB_RECORD_ORDER + " asc");

            // ret stays null, not empty, when no row matches or the query throws, so callers must
            // check for null.
            if (c.moveToFirst()) {

                ret = new ArrayList<SimpleQuotesData>();
                do {
                    SimpleQuotesData myData = new SimpleQuotesData();

                    myData.setsymbol(c.getString(c
                            .getColumnIndex(DB_RECORD_SYMBOL)));
                    myData.setname(c.getString(c
                            .getColumnIndex(DB_RECORD_COMPANYNAME)));
                    myData.setexchange(c.getString(c
                            .getColumnIndex(DB_RECORD_MARKET)));
                    myData.setlast_value(c.getString(c
                            .getColumnIndex(DB_RECORD_LASTPRICE)));
                    myData.setlast_updated_time_short(c
                            .getString(c.getColumnIndex(DB_RECORD_LASTTIME)));
                    myData.setvalue_change(c.getString(c.getColumnIndex(DB_RECORD_CHANGEPRICE)));
                    myData.setpercent_change(c.getString(c.getColumnIndex(DB_RECORD_CHANGEPERCENT)));
                    myData.setmid(c.getString(c.getColumnIndex(DB_RECORD_CID)));
                    myData.setOrder(c.getInt(c.getColumnIndex(DB_RECORD_ORDER)));
                    myData.setGroupId(c.getInt(c.getColumnIndex(DB_RECORD_GROUPID)));

                    ret.add(myData);

                } while (c.moveToNext());

            }
        } catch (SQLiteException e) {
            Common.LOGE("[getSimpleQuotesbySelection] e = " + e);
        }

        if (c != null)
            c.close();

        return ret;
    }

    /**
     * Returns the company name from the first row whose symbol matches, or "" when there is no
     * match or the query fails.
     */
    public String getCompanynamebySymbol(String symbol) {

        String ret = "";

        String s = DB_RECORD_SYMBOL + " = ?";
        Cursor c = null;
        try {
            c = ro().query(DB_TABLE_SIMPLEQUOTES, null, s,
                    new String[] { String.valueOf(symbol) }, null, null, null);

            if (c.moveToFirst()) {
                ret = c.getString(c
                        .getColumnIndex(DB_RECORD_COMPANYNAME));
            }
        } catch (SQLiteException e) {
            Common.LOGE("[getStockSymbolsbySelection] e = " + e);
        }

        if (c != null)
            c.close();

        return ret;
    }

    /**
     * Returns the stored order of the first row with this symbol, or -1 when there is none, the
     * same value addSimpleQuotes treats as "no order assigned yet".
     */
    public int getOrderbySymbol(String symbol) {

        int ret = -1;

        String s = DB_RECORD_SYMBOL + " = ?";
        Cursor c = null;
        try {
            c = ro().query(DB_TABLE_SIMPLEQUOTES, null, s,
                    new String[] { String.valueOf(symbol) }, null, null, null);

            if (c.moveToFirst()) {
                ret = c.getInt(c
                        .getColumnIndex(DB_RECORD_ORDER));
            }
        } catch (SQLiteException e) {
            Common.LOGE("[getStockSymbolsbySelection] e = " + e);
        }

        if (c != null)
            c.close();

        return ret;
    }

    /**
     * Reports whether at least one quote row has this symbol; the lookup runs between the
     * beginTransaction and endTransaction calls on the writable database, and a failed query
     * yields false.
     */
    public boolean containSimpleQuotes(String symbol) {

        String s;

        rw().beginTransaction();
        boolean ret = false;
        Cursor c = null;
        try {
            s = DB_RECORD_SYMBOL + " = ?";
            c = ro().query(DB_TABLE_SIMPLEQUOTES, null, s,
                    new String[] { String.valueOf(symbol) }, null, null,
                    null);

            if (c.moveToNext())
                ret = true;

        } catch (SQLiteException e) {
            Common.LOGE("[containSimpleQuotes] SQLiteException e = " + e);
        }

        if (c != null)
            c.close();

        rw().setTransactionSuccessful();// Commit the transaction
        rw().endTransaction();// Finish the transaction

        return ret;
    }

    /**
     * The where clause is used as given with no arguments, so null deletes every quote row; the
     * result is false only when SQLite throws.
     */
    public boolean deleteSimpleQuotebySelection(String s) {
        Common.LOGD("[deleteSimpleQuotebySelection] selection = " + s);
        try {
            rw().delete(DB_TABLE_SIMPLEQUOTES, s, null);
        } catch (SQLiteException e) {
            Common.LOGE("[deleteSimpleQuotebySelection] SQLiteException e = " + e);
            return false;
        }

        return true;
    }

    /**
     * Upserts a group keyed by its numeric id, handing out a new id from Prefs when the given id
     * is -1, in the same way addSimpleQuotes assigns order numbers; it returns true in every path.
     */
    public boolean addGroup(GroupData data) {
        rw().beginTransaction();
        Common.LOGD("[addGroup] DATA = " + data.toString());

        ContentValues values = new ContentValues();

        values.put(DB_RECORD_GROUPNAME, data.getGroupName());
        Cursor c = null;
        try {
            // The id is an int, so it is concatenated straight into the where clause; for a new
            // group this clause is "= -1", which only matches a row stored with id -1.
            String s = DB_RECORD_GROUPID + " = " + data.getId();

            c = ro().query(DB_TABLE_GROUP, null, s, null, null, null,
                    null);

            // A new group takes the current Prefs counter as its id and the counter is advanced,
            // so counter 3 gives the group id 3 and saves 4; a wrap to a negative value restarts
            // the counter at 0.
            if (data.getId() == -1){
                int groupId = Prefs.getGroupId(GlobalAppContext.getApplicationContext());
                values.put(DB_RECORD_GROUPID, groupId);
                groupId++;
                if (groupId < 0) {
                    groupId = 0;
                }
                Prefs.setGroupId(GlobalAppContext.getApplicationContext(), groupId);
            } else {
                values.put(DB_RECORD_GROUPID, data.getId());
            }

            // The update reuses the same id clause, so only rows already holding that id are
            // rewritten; otherwise a new row is added.
            if (c.moveToNext()) {
                rw().update(DB_TABLE_GROUP, values, s, null);
            } else {
                rw().replace(DB_TABLE_GROUP, null, values);
            }

        } catch (SQLiteException e) {
            Common.LOGE("[addGroup] SQLiteException e = " + e);
        }

        if (c != null)
            c.close();
        rw().setTransactionSuccessful();// Commit the transaction
        rw().endTransaction();// Finish the transaction
        return true;
    }

    /**
     * Reads every group row with no ORDER BY, so the list follows whatever order SQLite returns;
     * the result is null when the table is empty or the query fails.
     */
    public ArrayList<GroupData> getGroups() {

        ArrayList<GroupData> ret = null;
        Cursor c = null;
        try {
            c = ro().query(DB_TABLE_GROUP, null, null, null, null, null, null);

            if (c.moveToFirst()) {

                ret = new ArrayList<GroupData>();
                do {
                    GroupData myData = new GroupData();

                    myData.setId(c.getInt(c.getColumnIndex(DB_RECORD_GROUPID)));
                    myData.setGroupName(c.getString(c.getColumnIndex(DB_RECORD_GROUPNAME)));

                    ret.add(myData);

                } while (c.moveToNext());

            }
        } catch (SQLiteException e) {
            Common.LOGE("[getGroups] e = " + e);
        }

        if (c != null)
            c.close();

        return ret;
    }

    /**
     * Same mapping as getGroups, but filtered by a raw where clause given by the caller; null
     * selects every group, and the result is null when nothing matches.
     */
    public ArrayList<GroupData> getGroupsbySelection(
            String selection) {

        ArrayList<GroupData> ret = null;
        Cursor c = null;
        try {
            c = ro().query(DB_TABLE_GROUP, null, selection, null, null, null,
                    null);

            if (c.moveToFirst()) {

                ret = new ArrayList<GroupData>();
                do {
                    GroupData myData = new GroupData();

                    myData.setId(c.getInt(c.getColumnIndex(DB_RECORD_GROUPID)));
                    myData.setGroupName(c.getString(c.getColumnIndex(DB_RECORD_GROUPNAME)));

                    ret.add(myData);

                } while (c.moveToNext());

            }
        } catch (SQLiteException e) {
            Common.LOGE("[getGroupsbySelection] e = " + e);
        }

        if (c != null)
            c.close();

        return ret;
    }


    /**
     * Deletes only from the group table by id; quote rows that carry this group id are left
     * unchanged, and the result is false only when SQLite throws.
     */
    public boolean deleteGroup(int id) {
        String s = DB_RECORD_GROUPID + " = " + id;
        Common.LOGD("[deleteGroup] selection = " + s);
        try {
            rw().delete(DB_TABLE_GROUP, s, null);
        } catch (SQLiteException e) {
            Common.LOGE("[deleteGroup] SQLiteException e = " + e);
            return false;
        }

        return true;
    }

    public void closeDBManager() {
    }
}
