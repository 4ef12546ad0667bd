/*
 * Opens a SQLite database at a fixed file path and brings its schema to the requested version.
 * getWritableDatabase reuses a cached handle that is open and writable. Otherwise it opens or
 * creates the file and, inside one transaction, runs onCreate for a fresh database (stored version
 * 0) or onUpgrade for any other mismatch. It then calls the subclass's onOpen before caching the
 * new handle.
 */
package com.beltevex.koudaizhuan;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

abstract class DatabaseHelper {
    private final File file;
    private final String name;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final int version;
    private SQLiteDatabase database = null;
    private boolean opening = false;

    /**
     * Version 0 is refused because a stored version of 0 is what marks a new, empty database.
     */
    public DatabaseHelper(String dbPath, SQLiteDatabase.CursorFactory cursorFactory, int version)
    {
        if (version < 1){
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }

        this.file = new File(dbPath);
        this.name = file.getName();
        this.cursorFactory = cursorFactory;
        this.version = version;
    }

    /**
     * Ignores its argument and always returns the file given to the constructor.
     */
    public File getDatabaseFile(String name) {
        return file;
    }

    public abstract void onOpen(SQLiteDatabase db);

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void onCreate(SQLiteDatabase db) {}

    public synchronized SQLiteDatabase getWritableDatabase()
    {
        SQLiteDatabase db = null;

        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database;
        }

        // Stops onCreate, onUpgrade or onOpen from calling back into this method while the first
        // open is still running.
        if (opening) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        try {
            opening = true;

            if (this.name == null) {
                db = SQLiteDatabase.create(null);
            }else{
                db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(this.name).getPath(), this.cursorFactory);
            }

            // Example with version 2: a stored 0 runs onCreate only, and a stored 1 runs
            // onUpgrade(db, 1, 2). The new version is written in the same transaction, so a
            // throwing callback rolls both back.
            int version = db.getVersion();
            if (version != this.version) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, this.version);
                    }
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            onOpen(db);
        } catch (Throwable e) {
            opening = false;
            if (db != null) {
                db.close();
            }
            throw e;
        }

        opening = false;

        // A previous cached handle that was closed or read-only is closed quietly before the new
        // one replaces it.
        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {}
        }
        database = db;

        return db;
    }
}
