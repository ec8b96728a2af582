package com.tencent.ysdk.immersiveicon;

/**
 * Implemented by ImmersiveIconModule and found through ModuleManager by its module name.
 */
public interface ImmersiveIconApi {
    public String getIconVersion();

   /**
    * hasNew true means the red point should be shown.
    */
   void notifyStateChange(String outterTag, boolean hasNew);
}
