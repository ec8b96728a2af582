package com.tencent.ysdk.report.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.storage.EncryptedColumnHelper;
import com.tencent.ysdk.storage.QueryParams;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.internal.utils.log.StreamUtils;
import com.tencent.ysdk.core.util.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportTableModel extends EncryptedColumnHelper
{
  /**
   * Removes every stored row of this type. An empty type does nothing.
   */
  public static synchronized void deleteReports(String type)
  {
    if (StringUtils.isEmpty(type)) {
      return;
    }
    try
    {
      ReportDbHelper.getInstance().delete("report_cgi", "type = ?", new String[] { type });
    }
    catch (Exception localException)
    {
      Logger.printException("YSDK_ReportTableModel", localException);
    }
  }
  
  /**
   * Never returns null; an empty type, a query failure or no rows all give an empty list.
   */
  public static synchronized List<Serializable> loadReports(String type)
  {
    List localList = Collections.synchronizedList(new ArrayList());
    if (StringUtils.isEmpty(type)) {
      return localList;
    }
    Cursor localCursor = null;
    try
    {
      QueryParams localQueryParams = new QueryParams();
      localQueryParams.setTable("report_cgi");
      localQueryParams.setSelection("type = ?");
      localQueryParams.setSelectionArgs(new String[] { type });
      localCursor = ReportDbHelper.getInstance().query(localQueryParams);
      if ((localCursor != null) && (localCursor.getCount() > 0))
      {
        localCursor.moveToFirst();
        do
        {
          byte[] arrayOfByte = localCursor.getBlob(localCursor.getColumnIndex("blob"));
          ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
          ObjectInputStream localObjectInputStream = null;
          Serializable localSerializable = null;
          try
          {
            localObjectInputStream = new ObjectInputStream(localByteArrayInputStream);
            localSerializable = (Serializable)localObjectInputStream.readObject();
          }
          catch (Exception localException3) {}finally
          {
            StreamUtils.closeQuietly(localObjectInputStream);
            StreamUtils.closeQuietly(localByteArrayInputStream);
          }
          // rows that cannot be read back are skipped
          if (localSerializable != null) {
            localList.add(localSerializable);
          }
        } while (localCursor.moveToNext());
      }
    }
    catch (Exception localException2)
    {
      Logger.printException("YSDK_ReportTableModel", localException2);
    }
    finally
    {
      if (localCursor != null) {
        localCursor.close();
      }
    }
    return localList;
  }
  
  public static synchronized void saveReports(String type, List<Serializable> reports)
  {
    // At most the first 20 entries are stored; null entries are skipped but still count toward the
    // 20.
    int count = reports.size();
    if (count == 0) {
      return;
    }
    if (count > 20) {
      count = 20;
    }
    if (StringUtils.isEmpty(type)) {
      return;
    }
    // Clears earlier rows of this type first, so the table only holds the latest saved batch.
    deleteReports(type);
    SQLiteDatabase localSQLiteDatabase = ReportDbHelper.getInstance().getWritableDatabase();
    localSQLiteDatabase.beginTransaction();
    try
    {
      ContentValues localContentValues = new ContentValues();
      for (int i = 0; i < count; i++)
      {
        Serializable localSerializable = (Serializable)reports.get(i);
        if (localSerializable != null)
        {
          localContentValues.put("type", type);
          ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(512);
          ObjectOutputStream localObjectOutputStream = null;
          try
          {
            localObjectOutputStream = new ObjectOutputStream(localByteArrayOutputStream);
            localObjectOutputStream.writeObject(localSerializable);
          }
          catch (IOException localIOException) {}finally
          {
            StreamUtils.closeQuietly(localObjectOutputStream);
          }
          StreamUtils.closeQuietly(localByteArrayOutputStream);
          localContentValues.put("blob", localByteArrayOutputStream.toByteArray());
          localSQLiteDatabase.insert("report_cgi", null, localContentValues);
        }
        // Cleared each round so a skipped null entry leaves no values from the previous row.
        localContentValues.clear();
      }
      localSQLiteDatabase.setTransactionSuccessful();
      return;
    }
    catch (Exception localException)
    {
      Logger.printException("YSDK_ReportTableModel", localException);
    }
    finally
    {
      localSQLiteDatabase.endTransaction();
    }
  }
}
