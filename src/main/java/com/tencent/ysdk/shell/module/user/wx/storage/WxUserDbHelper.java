/*
 * Provides the lazily created, single shared SQLite helper for the "WXUser" database at schema
 * version 4 and defines its only table, wx_user_info. Any version change, up or down, drops that
 * table and creates it again, so the stored WeChat login rows are lost. The first getInstance call
 * takes its Context from SdkContext.
 */
package com.tencent.ysdk.shell.module.user.wx.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.storage.BaseDatabaseHelper;

public class WxUserDbHelper extends BaseDatabaseHelper {

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * instance also sees it fully constructed.
     */
    private static volatile WxUserDbHelper instance;

    private WxUserDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    public static WxUserDbHelper getInstance() {
        if (instance == null) {
            synchronized (WxUserDbHelper.class) {
                if (instance == null) {
                    // The name "WXUser" and version 4 are fixed here and used only on first
                    // creation.
                    instance = new WxUserDbHelper(SdkContext.getInstance().getContext(),
                            "WXUser", 4);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS [wx_user_info] (" +
                    "[open_id] NVARCHAR(128)  UNIQUE NOT NULL," +
                    "[user_id] NVARCHAR(128)  NULL," +
                    "[access_token_expire] REAL  NULL," +
                    "[access_token] VARCHAR(256)  NULL," +
                    "[refresh_token] VARCHAR(256)  NULL," +
                    "[refresh_token_expire] REAL  NULL," +
                    "[pf] NVARCHAR(64)  NULL," +
                    "[pf_key] NVARCHAR(128)  NULL," +
                    "[regc] NVARCHAR(64)  NULL," +
                    "[nickname] NVARCHAR(64)  NULL," +
                    "[age] INTEGER  NULL," +
                    "[pictureUrl] VARCHAR(256)  NULL," +
                    "[gender] INTEGER DEFAULT '''-1''' NULL," +
                    "[country] NVARCHAR(64)  NULL," +
                    "[province] NVARCHAR(64)  NULL," +
                    "[city] NVARCHAR(64)  NULL," +
                    "[is_active] BOOLEAN  NULL," +
                    "[create_at] TIMESTAMP  NULL," +
                    "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The table is dropped and created again rather than migrated, so every stored login
            // is removed. onUpgrade does the same.
            db.execSQL("DROP TABLE IF EXISTS wx_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS wx_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
