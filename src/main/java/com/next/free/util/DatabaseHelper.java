/*
 * Reads the excluded package names kept in a one-column table in packages.db; onCreate makes the
 * table on first open, and getPackages opens the database, reads every row and closes it again.
 */
package com.next.free.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Table "packages" holds the names of the excluded apps.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "packages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE packages (name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<String> getPackages() {
        List<String> packages = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // There is no selection or ordering, so a name stored twice comes back twice, in the order
        // SQLite returns the rows.
        try (Cursor cursor = db.query("packages", new String[]{"name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        db.close();
        return packages;
    }
}
