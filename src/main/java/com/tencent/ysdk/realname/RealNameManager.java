/*
 * Lazily created singleton that forwards register-page requests to whatever module the module
 * manager holds under the name realName, provided it implements RealNameApi. The module lookup is
 * cached once it succeeds. Until then every call repeats the lookup, and a call made while no such
 * module exists is logged and dropped.
 */
package com.tencent.ysdk.realname;

import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.base.common.util.LogMessages;

public class RealNameManager
{
  private static volatile RealNameManager instance = null;
  private RealNameApi realNameApi = null;
  
  private RealNameManager() {}
  
  /**
   * Double-checked locking: the volatile field makes a thread that sees a non-null instance also
   * see it fully constructed.
   */
  public static RealNameManager getInstance()
  {
    if (instance == null) {
      synchronized (RealNameManager.class)
      {
        if (instance == null) {
          instance = new RealNameManager();
        }
      }
    }
    return instance;
  }
  
  private RealNameApi getRealNameApi()
  {
    if (this.realNameApi != null) {
      return this.realNameApi;
    }
    ModuleManager moduleManager = ModuleManager.getInstance();
    if (moduleManager != null)
    {
      ModuleBase module = moduleManager.getModule("realName");
      if ((module instanceof RealNameApi)) {
        this.realNameApi = ((RealNameApi)module);
      }
    }
    return this.realNameApi;
  }
  
  public void showRegisterPage(PlatformType platformType, String paramString1, String paramString2, String paramString3, RealNameListener listener)
  {
    RealNameApi api = getRealNameApi();
    if (api != null) {
      api.showRegisterPage(platformType, paramString1, paramString2, paramString3, listener);
    } else {
      Logger.error("YSDK.RealNameApi", LogMessages.moduleUnavailable("showRegisterPage"));
    }
  }
}
