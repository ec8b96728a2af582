/*
 * Creates a Baidu native manager for one placement. It passes the application context rather than
 * the caller's context to the SDK.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;

public class BaiduNativeLoader {

    public interface FeedLoadCallback {
    }
    public BaiduNativeManager nativeManager;

    public BaiduNativeLoader(Context context, String adPlacementId) {
        nativeManager = new BaiduNativeManager(context.getApplicationContext(), adPlacementId);
    }

}
