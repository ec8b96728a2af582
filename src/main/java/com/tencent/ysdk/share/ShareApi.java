/*
 * Gives callers one lazily built ShareApi that forwards screenshot sharing to the module
 * registered under the name share. getInstance uses double-checked locking on a volatile field.
 * The module lookup runs once, inside the lock. If ModuleManager or the module is missing at that
 * moment, or has another type, the instance keeps a null module and shareScreenshot does nothing
 * for the life of the process.
 */
package com.tencent.ysdk.share;

import com.tencent.ysdk.util.log.YLog;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;

public class ShareApi {
   private static volatile ShareApi instance;
   private ShareModule module;

   private ShareApi() {
      this.module = null;
   }

   public static ShareApi getInstance() {
      if(instance == null) {
         synchronized(ShareApi.class) {
            if(instance == null) {
               ShareApi api = new ShareApi();
               ModuleManager moduleManager = ModuleManager.getInstance();
               if(moduleManager != null) {
                  ModuleBase base = moduleManager.getModule("share");
                  if(base != null && base instanceof ShareModule) {
                     api.module = (ShareModule)base;
                     YLog.info("YSDK_DOCTOR", "ShareApi");
                  } else {
                     YLog.info("YSDK_DOCTOR", "ShareApi module is bad");
                  }
               }

               // Published only after the module field is set, so a thread that sees a non-null
               // instance also sees its module.
               instance = api;
            }
         }
      }

      return instance;
   }

   public void shareScreenshot() {
      if(this.module != null) {
         this.module.shareScreenshot();
      }

   }
}
