/*
 * Keeps received push notification texts in a one-table SQLite database, one row per message keyed
 * by an autoincrement id. getInstance creates one shared helper lazily. GcmIntentService uses it
 * to store each message it shows. Each public method opens the database, runs one statement and
 * closes it. Exceptions are printed and swallowed, so callers get no error signal.
 */
package com.taltator.vts24.vts.Main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Hashtable;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared instance handed out by getInstance. It is built from the application context, not
     * from the caller's context.
     */
    private static DatabaseHelper mdbh = null;

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards every stored
     * message.
     */
    private static int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "gps";
    private static final String TABLE_NAME = "notification";

    SQLiteDatabase sqdb = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. If construction
     * throws, the message is logged and null is returned.
     */
    public static DatabaseHelper getInstance(Context context) {
        try {
            if (mdbh == null) {
                mdbh = new DatabaseHelper(context.getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabaseHelper - getInstance", e.getMessage() + "");
        }

        return mdbh;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Log.e("DatabaseHelper", "onCreate");
            String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NAME + "(notification_id INTEGER PRIMARY KEY autoincrement, message TEXT)";
            db.execSQL(CREATE_NOTIFICATION_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        try {
            Log.e("DatabaseHelper", "onUpgrade");
            // Dropping the table first keeps onCreate from failing on an existing table. Old rows
            // are not migrated.
            db.execSQL("drop table if exists " + TABLE_NAME);

            // Create tables again
            onCreate(db);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void insertNotification(String msg) {
        try {
            Log.e("DatabaseHelper", "insertNotification");
            sqdb = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("message", msg);
            sqdb.insert(TABLE_NAME, null, cv);
            sqdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteRecord() {

        try {
            Log.e("DatabaseHelper", "deleteNotification");
            sqdb = this.getWritableDatabase();
            // Removes all rows, but SQLite keeps the autoincrement counter, so new ids continue
            // past the old maximum.
            sqdb.execSQL("delete from notification");
            Log.e("delete value from table", "delete value from table");
            sqdb.close();
        } catch (Exception e) {
            Log.e("Error in deleteRecord", e.getMessage() + "");
            e.printStackTrace();
        }

    }

    public Hashtable<String, String> selectRecord() {
        Hashtable<String, String> htData = new Hashtable<String, String>();
        try {
            Log.e("DatabaseHelper", "Select All Notification");
            sqdb = this.getReadableDatabase();
            Cursor cursor = sqdb.query(TABLE_NAME, null, null, null,
                    null, null, null);

            int i = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Log.e("Database Value..", "Id..." + cursor.getString(0) + "...Value..." + cursor.getString(1));
                        // Keys are the row position as text ("0", "1", ...), unrelated to
                        // notification_id. The appended "" turns a null message into the text
                        // "null", because Hashtable rejects null values.
                        htData.put(i + "", cursor.getString(1) + "");
                        i++;
                    } while (cursor.moveToNext());
                }
                cursor.close();
                sqdb.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty when the table has no rows or the query throws.
        return htData;
    }
}
