/*
 * Opens the app's SQLite database through SQLiteOpenHelper and builds or migrates its schema from
 * SQL scripts read from assets, with the script names taken from the configuration. Each script is
 * split on a semicolon followed by a newline, and the pieces run in one transaction through
 * ZFHelperSQLite.execSQL. A failure in either step is logged and rethrown as a RuntimeException.
 */
package com.nordemex.core.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nordemex.core.utils.ZFFileUtils;
import com.nordemex.core.utils.ZFLogUtils;

public class ZFSQLiteManager extends SQLiteOpenHelper {
    protected final Context Context;
    private static final String TAG = "SQLiteManager";
    private final ZFSQLiteConfiguration Config;

    /**
     * 初始化数据库帮助类
     *
     * @param context 上下文
     * @param config  sqlite配置文件
     */
    public ZFSQLiteManager(Context context, ZFSQLiteConfiguration config) {
        super(context.getApplicationContext(), config.getName(), config.getCursorFactory(), config.getVersion());
        this.Context = context.getApplicationContext();
        this.Config = config;
    }

    /**
     * 数据库首次创建 调用数据库配置文件创建数据库
     *
     * @param db 数据库对象
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String createDbFile = Config.getCreateDbFile();
            String sqlScript = ZFFileUtils.readFileFromAssets(Context, createDbFile);
            if (!TextUtils.isEmpty(sqlScript)) {
                // Splitting on ";\n" keeps a statement joined to the next one when its semicolon
                // is followed by "\r\n" or by more text on the same line; blank pieces are skipped
                // by execSQL.
                ZFHelperSQLite.execSQL(db, sqlScript.split(";\n"));//依次查询执行映射文件方法
            }
            db.setVersion(Config.getVersion());
        } catch (Exception e) {
            // Rethrown, so the open fails and the schema is created again on the next open.
            ZFLogUtils.e(TAG, ">>>>onCreate " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 数据库版本检测升级 调用数据库配置文件升级数据库
     *
     * @param db         数据库对象
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            //版本之间数据库变化 逐一升级
            while (++oldVersion <= newVersion) {
                ZFLogUtils.v(TAG, ">>>>check sqlite version update" + oldVersion);
                String updateDbFile = Config.getUpdateDbFile(oldVersion);
                // A version with no script name, or an empty script, still has its number recorded
                // by setVersion below.
                if (!TextUtils.isEmpty(updateDbFile)) {
                    String sqlScript = ZFFileUtils.readFileFromAssets(Context, updateDbFile);
                    if (!TextUtils.isEmpty(sqlScript)) {
                        ZFHelperSQLite.execSQL(db, sqlScript.split(";\n"));//依次查询执行映射文件方法
                    }
                }
                db.setVersion(oldVersion);
            }
        } catch (Exception e) {
            ZFLogUtils.e(TAG, ">>>>onUpgrade " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
