/*
 * Singleton SQLite helper for the database YSDK_R at version 1, holding the report_cgi table that
 * ReportTableModel reads and writes. Each row keeps one serialized report as a blob tagged with a
 * type string. Both upgrade and downgrade drop the table and recreate it, so stored reports do not
 * survive a version change.
 */
package com.tencent.ysdk.report.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.storage.BaseDatabaseHelper;
import com.tencent.ysdk.shell.module.user.qq.db.QQUserDbHelper;

public class ReportDbHelper extends BaseDatabaseHelper {
	private static volatile ReportDbHelper instance = null;

	private ReportDbHelper(Context context, String name, int version) {
		super(context, name, version);
	}

	/**
	 * Built lazily with the SDK context; the volatile field and the second check inside the lock
	 * make concurrent first calls build only one instance.
	 */
	public static ReportDbHelper getInstance() {
		if (instance == null) {
			synchronized (QQUserDbHelper.class) {
				if (instance == null) {
					instance = new ReportDbHelper(SdkContext.getInstance().getContext(), "YSDK_R", 1);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS [report_cgi] ([ _id ] INTEGER PRIMARY KEY,key TEXT,type TEXT,blob BLOB);");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint({ "Override" })
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS report_cgi");
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS report_cgi");
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
