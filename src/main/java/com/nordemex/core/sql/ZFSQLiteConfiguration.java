/*
 * Supplies the database name, version, cursor factory and create and per-version upgrade script
 * names.
 */
package com.nordemex.core.sql;

import android.database.sqlite.SQLiteDatabase;

public interface ZFSQLiteConfiguration {
    String getName();
    int getVersion();
    SQLiteDatabase.CursorFactory getCursorFactory();
    String getCreateDbFile();
    String getUpdateDbFile(int version);
}
