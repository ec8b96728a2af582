/*
 * Serializable copy of a Bundle's entries read with getString, so values that are not strings
 * become null; a null bundle gives an empty map.
 */
package com.tencent.ysdk.report2;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class ReportItem
  implements Serializable
{
  public final HashMap<String, String> params = new HashMap();
  
  public ReportItem(Bundle bundle)
  {
    if (bundle != null)
    {
      Iterator keys = bundle.keySet().iterator();
      while (keys.hasNext())
      {
        String key = (String)keys.next();
        this.params.put(key, bundle.getString(key));
      }
    }
  }
}
