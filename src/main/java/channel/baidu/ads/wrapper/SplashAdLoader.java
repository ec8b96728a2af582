/*
 * Creates one Baidu splash ad for a placement with the given request parameters and listener, and
 * keeps it in a public field that SplashAdParser reads back.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashAdListener;

public class SplashAdLoader {

    public SplashAd splashAd;

    public SplashAdLoader(Context context, String adPlacementId, RequestParameters parameters, SplashAdListener listener) {
        splashAd = new SplashAd(context, adPlacementId, parameters, listener);
    }
}
