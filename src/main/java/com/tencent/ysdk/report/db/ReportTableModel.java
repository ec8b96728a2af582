/*
 * Stores and loads lists of Serializable reports in the report_cgi table, one Java-serialized blob
 * per row, selected by a type string. All three methods are static and synchronized on the class,
 * so loading, saving and deleting do not interleave within the process. ReportModule uses them to
 * park batches that keep failing and to pull them back into its next send.
 */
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
   * An empty type does nothing; database errors are logged, not thrown.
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
    catch (Exception e)
    {
      Logger.printException("YSDK_ReportTableModel", e);
    }
  }
  
  /**
   * Returns a list in every case, empty when type is empty, nothing matches or the query fails.
   * Each blob is deserialized on its own, so one unreadable row does not lose the others.
   */
  public static synchronized List<Serializable> loadReports(String type)
  {
    List reports = Collections.synchronizedList(new ArrayList());
    if (StringUtils.isEmpty(type)) {
      return reports;
    }
    Cursor cursor = null;
    try
    {
      QueryParams queryParams = new QueryParams();
      queryParams.setTable("report_cgi");
      queryParams.setSelection("type = ?");
      queryParams.setSelectionArgs(new String[] { type });
      cursor = ReportDbHelper.getInstance().query(queryParams);
      // The count check is needed because the do-while reads a row before its first moveToNext
      // test.
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        cursor.moveToFirst();
        do
        {
          byte[] blob = cursor.getBlob(cursor.getColumnIndex("blob"));
          ByteArrayInputStream bytesIn = new ByteArrayInputStream(blob);
          ObjectInputStream objectIn = null;
          Serializable report = null;
          try
          {
            objectIn = new ObjectInputStream(bytesIn);
            report = (Serializable)objectIn.readObject();
          }
          catch (Exception e) {}finally
          {
            StreamUtils.closeQuietly(objectIn);
            StreamUtils.closeQuietly(bytesIn);
          }
          // rows that cannot be read back are skipped
          if (report != null) {
            reports.add(report);
          }
        } while (cursor.moveToNext());
      }
    }
    catch (Exception e)
    {
      Logger.printException("YSDK_ReportTableModel", e);
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return reports;
  }
  
  /**
   * Replaces all rows of this type with at most the first 20 reports, e.g. 25 pending gives rows
   * for items 0 to 19; null entries are skipped but still count toward the 20. The inserts share
   * one transaction, committed only if the loop finishes.
   */
  public static synchronized void saveReports(String type, List<Serializable> reports)
  {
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
    deleteReports(type);
    SQLiteDatabase db = ReportDbHelper.getInstance().getWritableDatabase();
    db.beginTransaction();
    try
    {
      // One ContentValues is reused for every row and cleared at the end of each pass.
      ContentValues values = new ContentValues();
      for (int i = 0; i < count; i++)
      {
        Serializable report = reports.get(i);
        if (report != null)
        {
          values.put("type", type);
          ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(512);
          ObjectOutputStream objectOut = null;
          try
          {
            objectOut = new ObjectOutputStream(bytesOut);
            objectOut.writeObject(report);
          }
          catch (IOException e) {}finally
          {
            StreamUtils.closeQuietly(objectOut);
          }
          StreamUtils.closeQuietly(bytesOut);
          values.put("blob", bytesOut.toByteArray());
          db.insert("report_cgi", null, values);
        }
        values.clear();
      }
      db.setTransactionSuccessful();
      return;
    }
    catch (Exception e)
    {
      Logger.printException("YSDK_ReportTableModel", e);
    }
    finally
    {
      db.endTransaction();
    }
  }
}
