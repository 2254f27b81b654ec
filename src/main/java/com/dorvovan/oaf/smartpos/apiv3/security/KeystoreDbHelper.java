/*
 * Stores pairs of key index and real index in an SQLite database named keystore.db under
 * /private/config at schema version 2. The mkey table adds a TMS flag and four sub-key real
 * indexes, and the wkey table holds one pair per row; onUpgrade moves a version 1 database to the
 * current layout.
 */
package com.dorvovan.oaf.smartpos.apiv3.security;

import android.database.sqlite.SQLiteDatabase;

/**
 * 密钥数据库管理
 * <p>数据库文件位于/private/config目录下<p/>
 */
public class KeystoreDbHelper extends DatabaseHelper {
    public KeystoreDbHelper() {
        // The version 2 passed here is the target that onUpgrade's single branch migrates version
        // 1 databases to.
        super("/private/config", "keystore.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表 mkey
        String mkeyinfo = "CREATE TABLE IF NOT EXISTS mkey(pid INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "mkeyIndex INTEGER NOT NULL,"
                + "mkeyRealIndex INTEGER NOT NULL,"
                + "isTmsKey INTEGER DEFAULT 0,"
                + "takRealIndex INTEGER DEFAULT 0,"
                + "tpkRealIndex INTEGER DEFAULT 0,"
                + "tdkRealIndex INTEGER DEFAULT 0,"
                + "tekRealIndex INTEGER DEFAULT 0)";
        // IF NOT EXISTS lets both statements run again without failing when the tables already
        // exist.
        db.execSQL(mkeyinfo);

        // 创建表 wkey
        String wkeyinfo = "CREATE TABLE IF NOT EXISTS wkey(pid INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "wkeyIndex INTEGER NOT NULL,"
                + "wkeyRealIndex INTEGER NOT NULL)";
        db.execSQL(wkeyinfo);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 gets a schema change, adding tekRealIndex; any other old version just has
        // its version number set, e.g. 1 to 2 alters mkey and then stores 2.
        if (oldVersion != newVersion) {
            // 版本升级
            if (oldVersion == 1) {
                // 数据表 mkey 增加字段 tekRealIndex
                db.execSQL("ALTER TABLE mkey ADD COLUMN tekRealIndex INTEGER DEFAULT 0");
            }

            // 设置版本号
            db.setVersion(newVersion);
        }
    }
}
