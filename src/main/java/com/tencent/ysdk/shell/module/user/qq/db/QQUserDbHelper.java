/*
 * Owns the "QQUser" SQLite database at schema version 4 as a lazily created, process-wide
 * singleton built from the SdkContext context. onCreate defines the qq_user_info table. onUpgrade
 * and onDowngrade both drop that table and rebuild it, so any change of version discards the
 * stored QQ user rows. Schema errors are printed and not rethrown, so callers see no failure.
 */
package com.tencent.ysdk.shell.module.user.qq.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.storage.BaseDatabaseHelper;

public class QQUserDbHelper extends BaseDatabaseHelper {

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully constructed helper to
	 * other threads.
	 */
	private static volatile QQUserDbHelper instance;

	private QQUserDbHelper(Context ctx, String name, int version) {
		super(ctx, name, version);
	}

	public static QQUserDbHelper getInstance() {
		if (instance == null) {
			synchronized (QQUserDbHelper.class) {
				if (instance == null) {
					// Raising or lowering this version number triggers the drop-and-recreate path
					// below, which erases existing records.
					instance = new QQUserDbHelper(SdkContext.getInstance().getContext(), "QQUser", 4);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

		try {
			StringBuilder st = new StringBuilder();
			st.append("CREATE TABLE IF NOT EXISTS [qq_user_info] (");
			// UNIQUE on open_id allows at most one row per QQ open id.
			st.append("[open_id] NVARCHAR(128)  UNIQUE NOT NULL,");
			st.append("[user_id] NVARCHAR(128)  NULL,");
			st.append("[access_token_expire] REAL  NULL,");
			st.append("[access_token] VARCHAR(256)  NULL,");
			st.append("[pay_token] VARCHAR(256)  NULL,");
			st.append("[pay_token_expire] REAL  NULL,");
			st.append("[pf] NVARCHAR(64)  NULL,");
			st.append("[pf_key] NVARCHAR(128)  NULL,");
			st.append("[regc] NVARCHAR(64)  NULL,");
			st.append("[qq] REAL  NULL,");
			st.append("[nickname] NVARCHAR(64)  NULL,");
			st.append("[age] INTEGER  NULL,");
			st.append("[pictureUrl] VARCHAR(256)  NULL,");
			st.append("[gender] NVARCHAR(16)  NULL,");
			st.append("[country] NVARCHAR(64)  NULL,");
			st.append("[province] NVARCHAR(64)  NULL,");
			st.append("[city] NVARCHAR(64)  NULL,");
			st.append("[is_active] BOOLEAN  NULL,");
			st.append("[create_at] TIMESTAMP  NULL,");
			// The default fills update_at only when an insert omits it. QQUserDao.queryLatest
			// sorts on this column to pick the newest record.
			st.append("[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");
			st.append(")");
			sqLiteDatabase.execSQL(st.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS qq_user_info");
			// Rebuilds the table with the current schema after the drop.
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		try {
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS qq_user_info");
			onCreate(sqLiteDatabase);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
