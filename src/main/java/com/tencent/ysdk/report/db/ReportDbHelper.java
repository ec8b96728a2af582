package com.tencent.ysdk.report.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.storage.BaseDatabaseHelper;
import com.tencent.ysdk.shell.module.user.qq.db.QQUserDbHelper;

public class ReportDbHelper extends BaseDatabaseHelper {
	private static volatile ReportDbHelper instance = null;

	private ReportDbHelper(Context paramContext, String paramString, int paramInt) {
		super(paramContext, paramString, paramInt);
	}

	public static ReportDbHelper getInstance() {
		if (instance == null) {
			synchronized (QQUserDbHelper.class) {
				if (instance == null) {
					// Database version 1. Changing it drops every stored report through onUpgrade
					// or onDowngrade.
					instance = new ReportDbHelper(SdkContext.getInstance().getContext(), "YSDK_R", 1);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
		try {
			// Each row stores one serialized report, together with its type and a key.
			paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS [report_cgi] ([ _id ] INTEGER PRIMARY KEY,key TEXT,type TEXT,blob BLOB);");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	@Override
	@SuppressLint({ "Override" })
	public void onDowngrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
		try {
			// A downgrade discards the stored reports rather than migrating them, the same as an
			// upgrade.
			paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS report_cgi");
			onCreate(paramSQLiteDatabase);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
		try {
			paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS report_cgi");
			onCreate(paramSQLiteDatabase);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
