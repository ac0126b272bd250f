/*
 * Wraps one SQLiteDatabase handle that getInstance shares across the process. The constructor
 * creates the two fixed tables and stamps a fresh file with the current version. query returns
 * rows as string maps, insert replaces a row on a unique-key clash, and insertOrUpdate tries an
 * update before an insert inside one transaction. resetDatabase closes the handle and deletes the
 * file, and the next getInstance opens a new one.
 */
package com.synolix.psacademy.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's SQLite database (psacademy.db): the downloaded_books and search_suggestions tables it
 * creates itself, and the store caches (recommendations, store_category) that StoreOtherFragment
 * creates through createTableIfNeeded. The schema version is kept in the file's user_version; a
 * file left by an older schema is outdated and resetDatabase deletes it.
 */
public class DatabaseHelper {
    private static final String DATABASE_NAME = "psacademy.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;
    private final SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        // Opening through the application context keeps the singleton from holding an activity;
        // MODE_PRIVATE keeps the file in the app's own storage.
        database = context.getApplicationContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // product_id is unique so that downloading a book again replaces its row.
        database.execSQL("CREATE TABLE IF NOT EXISTS downloaded_books(id INTEGER PRIMARY KEY,customer_id TEXT,product_id TEXT UNIQUE,name TEXT,image_url TEXT,description TEXT,product_type TEXT,product_link TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS search_suggestions(id INTEGER PRIMARY KEY,keyword TEXT UNIQUE,results TEXT,date TEXT)");
        // Only a brand-new file reads version 0, so only it is stamped as current; a file that
        // already has a lower nonzero version keeps it, and isOutdated then reports true.
        if (database.getVersion() == 0) {
            database.setVersion(DATABASE_VERSION);
        }
    }

    /**
     * Synchronized so two threads cannot each build a helper and open the file twice.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Runs one statement that returns no rows; execSQL throws SQLException on invalid SQL.
     */
    public void execute(String sql) {
        database.execSQL(sql);
    }

    /**
     * Every row of table as column name to text. where is a whole clause with its WHERE keyword
     * (or null), orderBy a column list (or null), limit a row count (-1 for all).
     */
    public List<HashMap<String, String>> query(String table, String where, String orderBy, int limit) {
        // The where text is appended with no space added, so it must start with its own leading
        // space. Example: " WHERE keyword = 'x'", orderBy "date DESC" and limit 5 give SELECT *
        // FROM search_suggestions WHERE keyword = 'x' ORDER BY date DESC LIMIT 5. A limit of 0 or
        // less adds no LIMIT.
        String sql = "SELECT * FROM " + table + (where == null ? "" : where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy) + (limit > 0 ? " LIMIT " + limit : "");
        List<HashMap<String, String>> rows = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns each column as text, numbers included, and gives null for
                    // SQL NULL.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return rows;
    }

    /**
     * Adds a row; a row clashing with a unique column is replaced.
     */
    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails.
        return database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Updates the rows matching where with updateValues, or inserts insertValues when none match.
     */
    public synchronized long insertOrUpdate(String table, ContentValues insertValues, ContentValues updateValues, String where, String[] whereArgs) {
        // The transaction makes the update and the insert one unit, and synchronized keeps two
        // callers from both seeing zero updated rows and both inserting.
        database.beginTransaction();
        try {
            long result = database.update(table, updateValues, where, whereArgs);
            if (result == 0) {
                // From here the result is the inserted row id (-1 if the insert failed) rather
                // than the number of rows updated.
                result = database.insert(table, null, insertValues);
            }
            // Without this mark, endTransaction rolls everything back, which is what happens when
            // update or insert throws.
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }

    public static boolean isOutdated(Context context) {
        // Opens or creates the database as a side effect; a file created by this call is stamped
        // with version 1 and so is never outdated.
        return getInstance(context).database.getVersion() < DATABASE_VERSION;
    }

    /**
     * Deletes the database file; the next getInstance creates it again with the current schema.
     */
    public static synchronized void resetDatabase(Context context) {
        if (instance != null) {
            // The handle is closed and the singleton cleared first, so no later call uses a handle
            // to a deleted file.
            instance.database.close();
            instance = null;
        }
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Runs createSql when table does not exist yet. Returns true when the table was already there,
     * so its cached rows can be used.
     */
    public static boolean createTableIfNeeded(Context context, String table, String createSql) {
        SQLiteDatabase database = getInstance(context).database;
        // sqlite_master lists the schema's tables; the name is bound as an argument, so only an
        // exact table name matches.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        boolean exists;
        try {
            exists = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        if (!exists) {
            database.execSQL(createSql);
        }
        // A table created just now is empty, so false tells the caller there is no cache to read
        // yet.
        return exists;
    }
}
