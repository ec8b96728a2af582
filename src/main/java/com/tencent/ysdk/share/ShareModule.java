/*
 * Contract that lets ShareApi start a screenshot share without knowing the implementation.
 */
package com.tencent.ysdk.share;

public interface ShareModule {
   void shareScreenshot();
}
