/*
 * Contract for a module that shows a platform's registration page and reports to a listener.
 */
package com.tencent.ysdk.realname;

import com.tencent.ysdk.framework.model.PlatformType;

public abstract interface RealNameApi
{
  public abstract void showRegisterPage(PlatformType platformType, String paramString1, String paramString2, String paramString3, RealNameListener listener);
}
