package com.tencent.ysdk.immersiveicon;

import com.tencent.ysdk.callback.ResultCallback;

import java.util.HashMap;

/**
 * Implemented by ImmersiveIconModule and found through ModuleManager by its module name.
 */
public interface ImmersiveIconApi {
    public String getIconVersion();

   /**
    * hasNew true means the red point should be shown.
    */
   void notifyStateChange(String innerTag, boolean hasNew);

   /**
    * The game's red-point callback: call(outerTag, hasNew).
    */
   void setListener(ResultCallback listener);

   /**
    * Opens the page of the menu item whose outerTag is tag (from any thread, or already on the UI
    * thread); an action asked before the menu has loaded runs once it has.
    */
   void sendPerformAction(String tag, HashMap<String, String> extraData);

   void performActionInUiThread(String tag, HashMap<String, String> extraData);
}
