package com.tencent.ysdk.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

/**
 * Holds one avatar entry keyed by openId. A new key replaces the URL and drops the cached bitmap,
 * so the new URL is downloaded.
 */
public class AvatarCache{

	
	private AvatarCache() {
		
	}
	private static volatile AvatarCache instance = null;
	public static AvatarCache getInstance() {
		if (instance == null) {
			synchronized (AvatarCache.class) {
				if (instance == null) {
					instance = new AvatarCache();
				}
			}
		}
		return instance;
	}

	private String cachedKey = "";
	String cachedUrl = "";
	Bitmap cachedBitmap = null;
	
	/**
	 * An empty key, or one that differs from the stored key, yields "".
	 */
	public  String getUrlForKey(String key){
		if( !StringUtils.isEmpty(key) &&  key.equals(cachedKey) ){
			return cachedUrl;
		}
		return "";
	}
	
	
	/**
	 * Does nothing unless the login openId equals the cached key. A cached bitmap is shown;
	 * otherwise it is downloaded, if a URL is set.
	 */
	public void showAvatar(ImageView imageView){
		
		UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();
		if(StringUtils.isEmpty(loginRet.openId) || !loginRet.openId.equals(cachedKey))
			return;
		
		if( cachedBitmap != null){
			// post runs the update on the view's UI thread.
			imageView.post(new Runnable(){
				@Override
				public void run() {
					imageView.setImageBitmap(cachedBitmap);
				}
			});
			return;
		}
		
		if( StringUtils.isEmpty(cachedUrl) )
			return;
		
		new Thread(new ImageDownloader(this, imageView)).start();
	}

	public void setEntry(String openId, String nickName, String imageUrl){
		// compares references, not contents
		if( StringUtils.isEmpty(openId) || cachedKey != openId ){
			cachedKey = openId;
			cachedUrl = imageUrl;
			cachedBitmap = null;
		}
	}
}
