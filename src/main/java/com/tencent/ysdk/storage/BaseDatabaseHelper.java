/*
 * SQLiteOpenHelper base whose query, insert, update and delete share one instance lock. Each
 * catches every exception and returns a fallback: a null cursor, rowId -1, or a count of 0.
 */
package com.tencent.ysdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
	
	public BaseDatabaseHelper(Context context, String dbName, int version) {
		super(context, dbName, null, version);
	}

	/**
	 * 同步查询，一定小心使用
	 */
	public synchronized Cursor query(QueryParams queryParams) {

		// The cursor is returned open and may be null; the caller must null-check and close it.
		// The lock covers only the query call, not later reads from the cursor.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(queryParams.getTable(), queryParams.getColumns(),
					queryParams.getSelection(), queryParams.getSelectionArgs(),
					queryParams.getGroupBy(), queryParams.getHaving(),
					queryParams.getOrderBy(), queryParams.getLimit());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}

	public synchronized int delete(String table, String whereClause,
			String[] whereArgs) {

		int rowDeleted = 0;
		try {
			// Opening for write may create or upgrade the database through the subclass's
			// onCreate/onUpgrade; a failure there is also swallowed and reported as 0 rows.
			SQLiteDatabase db = getWritableDatabase();
			rowDeleted = db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowDeleted;
	}

    public synchronized long insert(String table,
                                    String nullColumnHack, ContentValues values){
    	
    	// -1 matches the error value of SQLiteDatabase.insert itself, so callers test a single
    	// sentinel.
    	long rowId = -1;
    	
    	try {
    		SQLiteDatabase db = getWritableDatabase();
    		rowId = db.insert(table, nullColumnHack, values);
    	} catch (Exception e) {
			e.printStackTrace();
    	}
    	
    	return rowId;
    }
    
    public synchronized int update (String table, ContentValues values,
            String whereClause, String[] whereArgs) {
    	
    	int rowCount = 0;
    	
    	try {
    		SQLiteDatabase db = getWritableDatabase();
    		rowCount = db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return rowCount;
    }
    
}
