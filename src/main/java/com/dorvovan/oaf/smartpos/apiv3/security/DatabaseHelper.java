package com.dorvovan.oaf.smartpos.apiv3.security;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A SQLite database in a file of its own directory (not an app's data directory, so no Context).
 * The first open of a new file calls onCreate and sets the version; a file of another version is
 * handed to onUpgrade with its version and the new one, and onUpgrade sets the new version.
 */
public abstract class DatabaseHelper {
    private final File file;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private SQLiteDatabase database;

    public DatabaseHelper(String dir, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.file = new File(dir, name);
        this.factory = factory;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, factory);
        int oldVersion = db.getVersion();
        if (oldVersion != version) {
            db.beginTransaction();
            try {
                if (oldVersion == 0) {
                    onCreate(db);
                    db.setVersion(version);
                } else {
                    onUpgrade(db, oldVersion, version);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        return db;
    }
}
