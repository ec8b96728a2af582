/*
 * Runs the share feature as the module named share. A screenshot is captured in the background and
 * shown in a share panel. Each panel button builds a ShareResult for its channel, saves the bitmap
 * as a PNG and uploads it with ShareInfoRequest. For QQ channels the returned icon URL goes
 * straight to the QQ sender; for WX and BBS, WxShareCallback downloads that URL into the cache and
 * hands the file to the matching sender. shareInfo and fromCapture are shared by every step, so a
 * new share changes the channel that statistics report for any request still in flight.
 */
package com.tencent.ysdk.share.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.ysdk.share.result.ShareResult;
import com.tencent.ysdk.share.result.ShareResult.ShareType;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.floatwindow.IconStatistics;
import com.tencent.ysdk.share.ShareModule;
import com.tencent.ysdk.share.request.ShareIconResponse;
import com.tencent.ysdk.share.request.ShareInfoRequest;
import com.tencent.ysdk.framework.digest.Md5Util;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.util.pkg.PackageUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ShareController extends ModuleBase implements ShareModule {
   /**
    * Set to true after a successful screenshot. It is copied into shareInfo.fromCapture for statistics and
    * passed along with each share request.
    */
   boolean fromCapture = false;
   private SharePanelView panel;
   ShareResult shareInfo;
   private ScreenCapture capture;
   private QqShareSender qqSender;
   ImageShareSender bbsSender;
   WxShareSender wxSender;

   public ShareController() {
      this.moduleName = "share";
   }

   /**
    * Routes by shareInfo.shareType, so shareInfo must be set first. QQFriend and QZone take the QQ
    * upload; every other type (WXFriend, WXTimeLine, BBS) takes the WX path, which downloads the
    * returned icon. Uploads are asynchronous, so the build Image success reported here means the
    * request was sent, not that the share finished.
    */
   private File buildImage(Bitmap bitmap, String title, String description) {
      ShareType shareType = this.shareInfo.shareType;
      if(shareType != ShareType.QQFriend && shareType != ShareType.QZone) {
         this.sendWxImage(bitmap, title, description, shareType);
      } else {
         this.sendQqImage(bitmap, title, description, shareType);
      }

      File iconFile = this.saveBitmap(bitmap);
      this.reportShareResult(0, "0", "", "build Image");
      return iconFile;
   }

   /**
    * Uploads the saved image. On ret 0 the returned icon URL goes to the QQ sender. fromCapture is
    * cleared on both success and failure.
    */
   private void sendQqImage(Bitmap bitmap, final String title, final String description, final ShareType shareType) {
      File iconFile = this.saveBitmap(bitmap);
      ResultCallback callback = new ResultCallback() {
         @Override
         public void onResult(Object jsonObj) {
            Logger.debug(jsonObj.toString());
            ShareIconResponse response = (ShareIconResponse)jsonObj;
            if(response.ret == 0) {
               ShareController.this.reportShareResult(0, "0", "", "request QQ success");
               // Only QQFriend and QZone reach this callback from buildImage, so one of the two
               // branches always runs.
               if(shareType == ShareType.QQFriend) {
                  ShareController.this.qqSender.shareToFriend(response.iconUrl, title, description);
               } else if(shareType == ShareType.QZone) {
                  ShareController.this.qqSender.shareToZone(response.iconUrl, title, description);
               }

               ShareController.this.reportShareResult(0, "0", "", "requestQQ");
            } else {
               Logger.warn("share get bad response");
               ShareController.this.reportShareResult(-1, String.valueOf(response.flag), response.msg, "requestQQ");
            }

            // deleteOnExit only schedules removal when the VM exits; the PNG stays in the cache
            // until then.
            iconFile.deleteOnExit();
            ShareController.this.fromCapture = false;
         }
      };
      // fromCapture is read now, when the request is built, before the callback clears it.
      ShareInfoRequest request = new ShareInfoRequest(iconFile, this.shareInfo.shareType, this.fromCapture, callback);
      HttpDispatcher.getInstance().send(request);
   }

   private void sendWxImage(Bitmap bitmap, String title, String description, ShareType shareType) {
      File iconFile = this.saveBitmap(bitmap);
      ShareController.WxShareCallback callback = new ShareController.WxShareCallback(this, iconFile, shareType, title, description);
      ShareInfoRequest request = new ShareInfoRequest(iconFile, this.shareInfo.shareType, this.fromCapture, callback);
      HttpDispatcher.getInstance().send(request);
   }

   /**
    * Trims the text, cuts anything longer than 20 characters down to its first 19, and keeps the
    * result only if every character matches \w (ASCII letters, digits, underscore); otherwise it
    * returns empty. Example: " SDKcaptureImg " becomes SDKcaptureImg, "share me" becomes empty
    * because of the space, and a 25-letter word keeps 19 letters while a 20-letter word stays
    * whole.
    */
   private String filterText(String text) {
      if(TextUtils.isEmpty(text)) {
         return "";
      } else {
         String txt = text.trim();
         if(txt.length() > 20) {
            txt = txt.substring(0, 19);
         }

         return txt.matches("\\w{1,}")?txt:"";
      }
   }

   /**
    * The cache file name is the hash of the URL, so a URL that was already downloaded returns the
    * existing file without a network call. A failed download removes the file, so the next call
    * fetches the URL again.
    */
   final File downloadImage(String urlstr) throws IOException {
      String filename = Md5Util.md5OfStream(new ByteArrayInputStream(urlstr.getBytes("UTF-8")));
      // Needs SdkContext to already hold a context; the file goes into the app cache directory.
      Context ctx = SdkContext.getInstance().getContext();
      File cacheroot = ctx.getCacheDir();
      File image = new File(cacheroot.toString(), filename);
      if(!image.exists()) {
         image.createNewFile();
         InputStream in = null;
         OutputStream down = null;
         try {
            URL url = new URL(urlstr);
            in = url.openConnection().getInputStream();
            byte[] buff = new byte[1024];
            down = new FileOutputStream(image);

            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while((length = in.read(buff)) != -1) {
               down.write(buff, 0, length);
            }
         } catch (IOException e) {
            image.delete();
            throw e;
         } finally {
            if(down != null) {
               down.close();
            }
            if(in != null) {
               in.close();
            }
         }
      }

      return image;
   }

   private void reportShareClick() {
      // Reads shareInfo, so it must run after a share method has set it. The event carries the
      // channel name, capture flag and extInfo.
      HashMap map = new HashMap();
      map.put("shareChannel", this.shareInfo.shareType.name());
      map.put("isScreenCap", String.valueOf(this.shareInfo.fromCapture));
      map.put("extInfo", this.shareInfo.extInfo);
      IconStatistics.reportIconEvent("YSDK_Icon_SHARE_CLICK", 0, "click", map);
   }

   /**
    * Adds errCode and errMsg to the same fields as the click event: ret 0 with code 0 marks
    * success and -1 marks failure. Every caller depends on shareInfo being non-null, since its
    * fields are read without a check.
    */
   protected void reportShareResult(int ret, String errorCode, String errorMsg, String stage) {
      HashMap map = new HashMap();
      map.put("shareChannel", this.shareInfo.shareType.name());
      map.put("isScreenCap", String.valueOf(this.shareInfo.fromCapture));
      map.put("extInfo", this.shareInfo.extInfo);
      map.put("errCode", errorCode);
      map.put("errMsg", errorMsg);
      IconStatistics.reportIconEvent("YSDK_Icon_SHARE_API", ret, stage, map);
   }

   /**
    * extInfo is not used here because the share methods already stored it in shareInfo. Any
    * exception thrown while saving or sending is reported as a Native Error at the build Image
    * stage and yields null. Exceptions inside the later upload callbacks are not caught here.
    */
   File buildImageSafely(Bitmap bitmap, String title, String description, String extInfo) {
      try {
         return this.buildImage(bitmap, title, description);
      } catch (Exception e) {
         e.printStackTrace();
         this.reportShareResult(-1, "-1", "Native Error", "build Image");
         return null;
      }
   }

   /**
    * Reports the panel opening, then binds the panel's buttons to the share method of each
    * channel, passing this bitmap, title, description and extInfo.
    */
   public void showSharePanel(final Bitmap bitmap, final String title, final String description, boolean isScreenCap, final String extInfo) {
      Logger.info("YSDK_SHARE", "show share panel");
      HashMap map = new HashMap();
      map.put("isScreenCap", String.valueOf(isScreenCap));
      map.put("extInfo", extInfo);
      IconStatistics.reportIconEvent("YSDK_Icon_SHARE_PANEL_OPEN", 0, "open", map);
      // The panel is created once with the SDK's valid context and reused; later calls only
      // refresh its screenshot, flag and listener.
      if(this.panel == null) {
         this.panel = new SharePanelView(SdkContext.getInstance().getValidContext());
      }

      this.panel.setIsScreenCap(isScreenCap);
      this.panel.setScreenCap(bitmap);
      this.panel.setListener(new SharePanelView.SharePanelListener() {
         @Override
         public void shareToQq() {
            ShareController.this.shareToQqFriend(bitmap, title, description, extInfo);
         }

         @Override
         public void shareToQzone() {
            ShareController.this.shareToQZone(bitmap, title, description, extInfo);
         }

         @Override
         public void shareToWxTimeLine() {
            ShareController.this.shareToWxTimeLine(bitmap, title, description, extInfo);
         }

         @Override
         public void shareToWx() {
            ShareController.this.shareToWxFriend(bitmap, title, description, extInfo);
         }

         @Override
         public void shareToBbs() {
            ShareController.this.shareToBbs(bitmap, title, description, extInfo);
         }
      });
      this.panel.show();
   }

   // Writes the bitmap as a timestamped PNG into the cache directory
   public File saveBitmap(Bitmap bitmap) {
      long currentTimeMillis = System.currentTimeMillis();
      // Names are built from the time to the second, so two saves within the same second write to
      // the same file.
      String filename = String.format("game%s.png",
              new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(currentTimeMillis)));
      File cacheDir = SdkContext.getInstance().getContext().getCacheDir();
      File file = new File(cacheDir.toString(), filename);
      if(!file.exists()) {
         try {
            file.createNewFile();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      FileOutputStream stream = null;
      try {
         stream = new FileOutputStream(file);
         // The quality 100 has no effect for PNG, which is lossless. Each write error is only
         // printed, so the file is returned even when writing failed.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
         stream.flush();
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      return file;
   }

   public void shareToBbs(Bitmap bitmap, String title, String description, String extInfo) {
      // BBS takes the WX upload path inside buildImage and reaches bbsSender only after the icon
      // download.
      extInfo = this.filterText(extInfo);
      this.shareInfo = new ShareResult();
      this.shareInfo.extInfo = extInfo;
      this.shareInfo.shareType = ShareType.BBS;
      this.shareInfo.fromCapture = this.fromCapture;
      this.buildImageSafely(bitmap, title, description, extInfo);
      this.reportShareClick();
   }

   public void shareToQqFriend(Bitmap bitmap, String title, String description, String extInfo) {
      // Unlike the other channels, extInfo is stored as given without filterText, so spaces or
      // long text reach the statistics unchanged.
      this.shareInfo = new ShareResult();
      this.shareInfo.extInfo = extInfo;
      this.shareInfo.shareType = ShareType.QQFriend;
      this.shareInfo.fromCapture = this.fromCapture;
      this.buildImageSafely(bitmap, title, description, extInfo);
      this.reportShareClick();
   }

   public void shareToQZone(Bitmap bitmap, String title, String description, String extInfo) {
      extInfo = this.filterText(extInfo);
      this.shareInfo = new ShareResult();
      this.shareInfo.extInfo = extInfo;
      this.shareInfo.shareType = ShareType.QZone;
      this.shareInfo.fromCapture = this.fromCapture;
      // Here the click is reported before the image is built; the other channels report the click
      // after the build Image event.
      this.reportShareClick();
      this.buildImageSafely(bitmap, title, description, extInfo);
   }

   public void shareToWxFriend(Bitmap bitmap, String title, String description, String extInfo) {
      extInfo = this.filterText(extInfo);
      this.shareInfo = new ShareResult();
      this.shareInfo.extInfo = extInfo;
      this.shareInfo.shareType = ShareType.WXFriend;
      this.shareInfo.fromCapture = this.fromCapture;
      this.buildImageSafely(bitmap, title, description, extInfo);
      this.reportShareClick();
   }

   public void shareToWxTimeLine(Bitmap bitmap, String title, String description, String extInfo) {
      extInfo = this.filterText(extInfo);
      this.shareInfo = new ShareResult();
      this.shareInfo.extInfo = extInfo;
      this.shareInfo.shareType = ShareType.WXTimeLine;
      this.shareInfo.fromCapture = this.fromCapture;
      this.buildImageSafely(bitmap, title, description, extInfo);
      this.reportShareClick();
   }

   @Override
   public void shareScreenshot() {
      // capture is null when init has not run or the share switch is off.
      if(this.capture == null) {
         Logger.error("YSDK_SHARE", "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
      } else {
         (new AsyncTask() {
            @Override
            protected Bitmap doInBackground(Object... objects) {
               Bitmap img = null;

               try {
                  // Any exception is printed and logged, leaving img null so that onPostExecute
                  // logs the failure instead of opening the panel.
                  img = ShareController.this.capture.capture();
               } catch (Exception e) {
                  e.printStackTrace();
                  Logger.error("YSDK_SHARE", "获取屏幕Bitmap异常");
               }

               return img;
            }

            @Override
            protected void onPostExecute(Object result) {
               super.onPostExecute(result);
               if(result != null && result instanceof Bitmap) {
                  IconStatistics.reportIconEvent("YSDK_Icon_CAPTURE_CLICK", 0, "click", null);
                  // Set before the panel opens so later share requests mark this image as a
                  // screenshot. The title is the app name, and extInfo SDKcaptureImg passes
                  // filterText unchanged.
                  ShareController.this.fromCapture = true;
                  ShareController.this.showSharePanel((Bitmap)result, PackageUtils.getAppName(SdkContext.getInstance().getContext()), "游戏截图", ShareController.this.fromCapture, "SDKcaptureImg");
               } else {
                  Logger.error("YSDK_SHARE", "截屏功能异常，未能截取屏幕图像，请参考Wiki以及YSDK Demo处理截屏&分享模块");
               }

            }
         }).execute(new Object[0]);
      }

   }

   @Override
   public void init() {
      super.init();
      // When YSDK_SHARE_SWITCH is off, capture and the senders stay null and shareScreenshot only
      // logs an error.
      if(SwitchConfig.getSwitch("YSDK_SHARE_SWITCH", true)) {
         this.initModule();
      } else {
         Logger.info("YSDK_SHARE", "Share Module is closed");
      }

   }

   private void initModule() {
      // Creates the implementations the share paths call: the screen capturer, the QQ and WX
      // senders, and the BBS sender.
      this.capture = new WindowScreenCapture();
      this.qqSender = new QqIntentShareSender();
      this.wxSender = new WxIntentShareSender();
      this.bbsSender = new BrowserImageShareSender();
   }

   /**
    * Carries what the WX and BBS path needs after the upload: the controller, the uploaded PNG,
    * the channel and the text, so that the download task can pick a sender.
    */
   static class WxShareCallback implements ResultCallback {
      final ShareController controller;
      final File file;
      final ShareType shareType;
      final String title;
      final String desc;

      WxShareCallback(ShareController controller, File file, ShareType shareType, String title, String description) {
         this.controller = controller;
         this.file = file;
         this.shareType = shareType;
         this.title = title;
         this.desc = description;
      }

      @Override
      public void onResult(Object jsonObj) {
         Logger.debug(jsonObj.toString());
         ShareIconResponse response = (ShareIconResponse)jsonObj;
         // The download runs in the background. fromCapture is cleared and success is reported as soon
         // as the download starts, not when it finishes.
         if(response.ret == 0) {
            ShareController.WxShareCallback.ImageDownloadTask downloadTask = new ShareController.WxShareCallback.ImageDownloadTask(this, response);
            downloadTask.execute(new Object[0]);
            this.controller.fromCapture = false;
            this.controller.reportShareResult(0, "0", "", "requestWX");
         } else {
            Logger.warn("share get bad response");
            this.controller.reportShareResult(-1, String.valueOf(response.flag), response.msg, "requestWX");
            this.controller.fromCapture = false;
         }

         // Only schedules removal of the uploaded PNG at VM exit; the file stays on disk until
         // then.
         this.file.deleteOnExit();
      }

      /**
       * Downloads the icon URL off the main thread, then shares the cached file from onPostExecute
       * on the main thread.
       */
      static class ImageDownloadTask extends AsyncTask {
         File file;
         final ShareController.WxShareCallback callback;
         final ShareIconResponse response;

         ImageDownloadTask(ShareController.WxShareCallback callback, ShareIconResponse response) {
            this.callback = callback;
            this.response = response;
         }

         @Override
         protected Object doInBackground(Object... objects) {
            try {
               // On failure file stays null, which makes onPostExecute skip sharing. The report
               // reads the controller's current shareInfo from this background thread.
               this.file = this.callback.controller.downloadImage(this.response.iconUrl);
               this.callback.controller.reportShareResult(0, "0", "", "requestWX_Download_Image");
            } catch (IOException e) {
               e.printStackTrace();
               this.callback.controller.reportShareResult(-1, "-1", "downloadImageError", "requestWX_Download_Image");
            }

            this.callback.file.deleteOnExit();
            return null;
         }

         @Override
         protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(this.file != null && this.file.exists()) {
               // Only BBS, WXFriend and WXTimeLine are handled. BBS also passes a fixed community
               // page link to the browser sender.
               if(this.callback.shareType == ShareType.BBS) {
                  this.callback.controller.bbsSender.shareImage(this.file, this.callback.title, this.callback.desc, "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
               } else if(this.callback.shareType == ShareType.WXFriend) {
                  this.callback.controller.wxSender.shareToFriend(this.file, this.callback.title, this.callback.desc);
               } else if(this.callback.shareType == ShareType.WXTimeLine) {
                  this.callback.controller.wxSender.shareToTimeline(this.file, this.callback.title, this.callback.desc);
               }

            }
         }
      }
   }
}
