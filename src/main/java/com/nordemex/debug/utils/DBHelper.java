package com.nordemex.debug.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordemex.core.sql.ZFHelperSQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database queries for the debug web server.
 */
public final class DBHelper {

    private DBHelper() {
        throw new Error("无法创建实例");
    }

    /**
     * The app's database files (databases folder) by file name.
     */
    public static HashMap<String, File> getDatabaseFiles(Context context) {
        HashMap<String, File> files = new HashMap<>();
        for (String name : context.databaseList()) {
            files.put(name, context.getDatabasePath(name));
        }
        return files;
    }

    public static List<String> getAllTableName(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> row : query(db, "SELECT name FROM sqlite_master WHERE type='table'")) {
            names.add(row.get("name"));
        }
        return names;
    }

    public static List<Map<String, String>> getTableInfo(SQLiteDatabase db, String table) {
        return query(db, "PRAGMA table_info(" + quote(table) + ")");
    }

    public static List<Map<String, String>> getTableData(SQLiteDatabase db, String table) {
        return query(db, "SELECT * FROM " + quote(table));
    }

    // A table name cannot be a bound parameter, so it is quoted as an SQL identifier.
    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    // A failed query (e.g. an unknown table) gives an empty list.
    private static List<Map<String, String>> query(SQLiteDatabase db, String sql) {
        try {
            return ZFHelperSQLite.queryListMapSql(db, sql);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
