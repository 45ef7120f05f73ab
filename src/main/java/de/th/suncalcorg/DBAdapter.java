/*
 * SQLite storage for saved places. open() must run before insert_DS, getAll_DS or delete_DS,
 * because db is assigned only there. The table is created by DatabaseHelper.onCreate the first
 * time the file is opened. close() closes the database through the helper.
 */
package de.th.suncalcorg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved places, one row each in the table standorte. getAll_DS returns the columns in the
 * order MyStandorteActivity reads them: index, time stamp, latitude, longitude, name, object
 * height, map zoom.
 */
public class DBAdapter {
    private static final String DATABASE_NAME = "standorte.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "standorte";
    /**
     * The insert indices 1 to 6 and the query projection both follow this order; index 0 is the
     * row key.
     */
    private static final String[] COLUMNS = {"_id", "datum", "lat", "lon", "name", "objekthoehe", "mapzoom"};

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    DBAdapter(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Returns this so that construction and opening can be chained.
     */
    public DBAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /**
     * Coordinates are stored as TEXT and the two counts as INTEGER; the result is the new row id,
     * or -1 if the insert failed.
     */
    public long insert_DS(String datum, String lat, String lon, String name, int objekthoehe, int mapzoom) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], datum);
        values.put(COLUMNS[2], lat);
        values.put(COLUMNS[3], lon);
        values.put(COLUMNS[4], name);
        values.put(COLUMNS[5], objekthoehe);
        values.put(COLUMNS[6], mapzoom);
        return db.insert(TABLE, null, values);
    }

    public Cursor getAll_DS() {
        // Ordered by _id ascending, which with AUTOINCREMENT is the order of insertion.
        return db.query(TABLE, COLUMNS, null, null, null, null, COLUMNS[0]);
    }

    public boolean delete_DS(int id) {
        // True only when a row with that id existed and was removed.
        return db.delete(TABLE, COLUMNS[0] + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, datum TEXT, lat TEXT,"
                    + " lon TEXT, name TEXT, objekthoehe INTEGER, mapzoom INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
