package com.nordemex.core.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nordemex.core.utils.ZFSerializeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helper that shares one database handle among all callers and closes it only when the last
 * caller releases it.
 */
public final class ZFHelperSQLite {

    /**
     * Counts outstanding getWritableDatabase/getReadableDatabase calls; each one must be matched
     * by exactly one closeDatabase or the handle is never closed.
     */
    private static AtomicInteger mOpenCounter = new AtomicInteger();
    private static SQLiteDatabase mDatabase;
    private static ZFSQLiteManager dbHelper;

    /**
     * sqlite初始化
     *
     * @param context  上下文
     * @param sqlInfos sqlite参数配置
     */
    public static void Init(Context context, ZFSQLiteConfiguration sqlInfos) {
        try {
            dbHelper = new ZFSQLiteManager(context, sqlInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开可读写事物
     *
     * @return 可读写库
     */
    public synchronized static SQLiteDatabase getWritableDatabase() {
        // Only the first caller opens the handle. Later callers get that same handle, whichever
        // getter they call.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = dbHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * 打开只读事物
     *
     * @return 只读库
     */
    public synchronized static SQLiteDatabase getReadableDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = dbHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * 关闭事物
     */
    public synchronized static void closeDatabase() {
        // Closes only when the count returns to zero, so an extra close for one caller would close
        // the handle under the others.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    /**
     * 执行单条SQL语句 并关闭事物
     *
     * @param sql 单条SQL语句
     * @throws Exception 异常信息
     */
    public static void execSQL(String sql) throws Exception {
        execSQL(new String[]{sql});
    }

    /**
     * 执行单条SQL语句 并关闭事物
     *
     * @param db  可以指定可读写事物库对象
     * @param sql 单条SQL语句
     * @throws Exception 异常信息
     */
    public static void execSQL(SQLiteDatabase db, String sql) throws Exception {
        execSQL(db, new String[]{sql});
    }

    /**
     * 执行多条SQL语句
     *
     * @param sqls 多条SQL语句
     * @throws Exception 异常信息
     */
    public static void execSQL(String[] sqls) throws Exception {
        SQLiteDatabase db = getWritableDatabase();
        try {
            execSQL(db, sqls);
        } finally {
            closeDatabase();
        }
    }

    /**
     * 执行多条SQL语句
     *
     * @param db   可以指定可读写事物库对象
     * @param sqls 多条SQL语句
     * @throws Exception 异常信息
     */
    public static void execSQL(SQLiteDatabase db, String[] sqls) throws Exception {
        // All statements run in one transaction, so a failure in any of them rolls back the ones
        // already executed. The error is rethrown as a plain Exception that carries only the
        // message.
        try {
            db.beginTransaction();
            for (int i = 0; i < sqls.length; i++) {
                String sql = sqls[i];
                // Null, empty and whitespace-only entries are skipped, such as the trailing piece
                // left after splitting a script on separators.
                if (!TextUtils.isEmpty(sql) && sql.trim().length() > 0) {
                    db.execSQL(sql);
                }
            }
            // Marked successful only after every statement ran; endTransaction in finally then
            // commits, or rolls back if this line was never reached.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            //捕获异常再次之间外部调用直接捕获异常
            //事务全部执行成功 必定无异常
            throw new Exception(ex.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 取出第一列第一行数据，并关闭事物
     *
     * @param sql 查询SQL
     * @return 返回查找到的第一个字符串
     * @throws Exception 异常信息
     */
    public static String queryStringSql(String sql) throws Exception {
        String query;
        SQLiteDatabase db = getReadableDatabase();
        try {
            query = queryStringSql(db, sql);
        } catch (Exception e) {
            //捕获异常再次之间外部调用直接捕获异常
            //事务全部执行成功 必定无异常
            throw new Exception(e.getMessage());
        } finally {
            // Released in finally so the open count drops even when the query throws.
            closeDatabase();
        }
        return query;
    }

    /**
     * 取出第一列第一行数据
     *
     * @param db  可以指定可读写事物库对象
     * @param sql 查询SQL
     * @return 返回查找到的第一个字符串
     * @throws Exception 异常信息
     */
    public static String queryStringSql(SQLiteDatabase db, String sql) throws Exception {
        String result;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // Gives null when there are no rows; only column 0 of the first row is read.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = cursor.getString(0);
            } else {
                result = null;
            }
        } catch (Exception ex) {
            //捕获异常再次之间外部调用直接捕获异常
            //事务全部执行成功 必定无异常
            throw new Exception(ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 返回查询结果集合 数据库字段列表名为key 数据为data，并关闭事物
     *
     * @param sql 查询SQL
     * @return 返回记录集
     * @throws Exception 异常信息
     */
    public static List<Map<String, String>> queryListMapSql(String sql) throws Exception {
        List<Map<String, String>> result;
        SQLiteDatabase db = getReadableDatabase();
        try {
            result = queryListMapSql(db, sql);
        } catch (Exception e) {
            //捕获异常再次之间外部调用直接捕获异常
            //事务全部执行成功 必定无异常
            throw new Exception(e.getMessage());
        } finally {
            closeDatabase();
        }
        return result;
    }

    /**
     * 返回查询结果集合 数据库字段列表名为key 数据为data
     *
     * @param db  可以指定可读写事物库对象
     * @param sql 查询SQL
     * @return 返回记录集
     * @throws Exception 异常信息
     */
    public static List<Map<String, String>> queryListMapSql(SQLiteDatabase db, String sql) throws Exception {
        List<Map<String, String>> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // Each row becomes a map from column name to string value; if two columns share a
            // name, the later one wins.
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
                result.add(map);
            }
        } catch (Exception ex) {
            //捕获异常再次之间外部调用直接捕获异常
            //事务全部执行成功 必定无异常
            throw new Exception(ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 返回查询结果集合 数据库字段列表名为key 数据为data
     *
     * @param sql 查询SQL
     * @param c   class 对象
     * @return 返回记录集
     * @throws Exception 异常信息
     */
    public static <T> List<T> queryListMapSql(String sql, Class<T> c) throws Exception {
        List<T> result = new ArrayList<>();
        // Uses the overload that opens and releases the shared handle itself.
        List<Map<String, String>> query = queryListMapSql(sql);
        for (int i = 0; i < query.size(); i++) {
            // Each row map is serialized to JSON and deserialized into c.
            String s = ZFSerializeUtils.JsonSerialize(query.get(i), Map.class);
            T object = ZFSerializeUtils.JsonDeserialize(s, c);
            result.add(object);
        }
        return result;
    }

    /**
     * 返回查询结果集合 数据库字段列表名为key 数据为data
     *
     * @param db  可以指定可读写事物库对象
     * @param sql 查询SQL
     * @param c   class 对象
     * @return 返回记录集
     * @throws Exception 异常信息
     */
    public static <T> List<T> queryListSql(SQLiteDatabase db, String sql, Class<T> c) throws Exception {
        List<T> result = new ArrayList<>();
        // Uses the caller's db; it is neither opened nor closed here.
        List<Map<String, String>> query = queryListMapSql(db, sql);
        for (int i = 0; i < query.size(); i++) {
            String s = ZFSerializeUtils.JsonSerialize(query.get(i), Map.class);
            T object = ZFSerializeUtils.JsonDeserialize(s, c);
            result.add(object);
        }
        return result;
    }
}
