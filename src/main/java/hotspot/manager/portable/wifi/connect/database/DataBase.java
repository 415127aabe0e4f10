/*
 * Thin wrapper over SQLiteOpenHelper, used in order: construct it, call open() to get the writable
 * database, query with fetchAll, then close(). onCreate builds the schema the first time the file
 * is opened. The test stores a client's MAC in the ipaddress column and gets that client's name
 * back in the device list.
 */
package hotspot.manager.portable.wifi.connect.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. tblipname holds a name for each client, matched on ipaddress.
 */
public class DataBase {
    private static final String DATABASE_NAME = "hotspot_manager.db";
    private static final int DATABASE_VERSION = 1;

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public DataBase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Must run before fetchAll, which otherwise dereferences a null db; returns this so calls can
     * be chained, as in new DataBase(ctx).open().
     */
    public DataBase open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public Cursor fetchAll(String table) {
        // Returns all columns and rows of the named table, unfiltered and unordered; the caller
        // owns the Cursor and must close it.
        return db.query(table, null, null, null, null, null, null);
    }

    public void close() {
        // Closing the helper closes the database that open() returned, so cursors from fetchAll
        // cannot be used afterwards.
        helper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, which is why the test opens and
            // closes a DataBase before inserting rows.
            db.execSQL("CREATE TABLE tblipname (ipaddress TEXT, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
