/*
 * Base for capturers that grab the screen as a Bitmap; ShareController calls it off the main
 * thread.
 */
package com.tencent.ysdk.share.impl;

import android.graphics.Bitmap;

public abstract class ScreenCapture {
   public abstract Bitmap capture();
}
