/*
 * Provides the single SQLite helper for the GuestUser database, version 1, which holds the
 * guest_user_info table used by GuestUserDao. A version change in either direction drops the table
 * and rebuilds it, so stored guest rows do not survive it.
 */
package com.tencent.ysdk.shell.module.user.guest.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.storage.BaseDatabaseHelper;

public class GuestUserDbHelper extends BaseDatabaseHelper {
    private static volatile GuestUserDbHelper instance;

    private GuestUserDbHelper(Context context, String dbName, int version) {
        super(context, dbName, version);
    }


    /**
     * Double-checked locking on the volatile field builds one instance on first use, using the
     * Android context held by the SDK context.
     */
    public static GuestUserDbHelper getInstance() {
        if (instance == null) {
            synchronized (GuestUserDbHelper.class) {
                if (instance == null) {
                    instance = new GuestUserDbHelper(SdkContext.getInstance().getContext(), "GuestUser", 1);
                }
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // open_id is UNIQUE NOT NULL, which is why GuestUserDao looks a row up by open id
            // before it chooses between update and insert. SQL errors are only printed.
            db.execSQL("CREATE TABLE IF NOT EXISTS [guest_user_info] ([open_id] NVARCHAR(128)  UNIQUE NOT NULL,[pf] NVARCHAR(64)  NULL,[pf_key] NVARCHAR(128)  NULL,[regc] NVARCHAR(64)  NULL,[is_active] BOOLEAN  NULL,[create_at] TIMESTAMP  NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("Override")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS guest_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS guest_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
