/*
 * Extracts splash ad display data from the SplashAd held in a SplashAdLoader. It reads a chain of
 * private SDK fields by reflection and takes the first item of the ad array in the JSONObject at
 * its end. It returns null at any null link or non-JSON value; any exception is traced and also
 * gives null.
 */
package channel.baidu.ads.wrapper;

import com.baidu.mobads.sdk.api.SplashAd;
import com.fun.ad.sdk.platform.api.config.AdConfig;
import com.fun.ad.sdk.platform.api.extract.AdInfo;
import com.fun.ad.sdk.platform.api.extract.AdInfoExtractor;
import com.fun.ad.sdk.platform.api.util.AdLogger;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class SplashAdParser  extends AdInfoExtractor {

    public SplashAdParser(AdConfig.Placement config) {
        super(config);
    }

    @Override
    public AdInfo extractAdInfo(Object ad) {
        try {
            // The argument must be a SplashAdLoader; any other type throws ClassCastException
            // inside the try and yields null.
            SplashAd splashAd = ((SplashAdLoader) ad).splashAd; // 原广告对象

            if (splashAd == null) return null;

            // 获取 mAdProd 对象
            Field mAdProd = splashAd.getClass().getDeclaredField("mAdProd");
            mAdProd.setAccessible(true);
            Object mAdProdVal = mAdProd.get(splashAd);

            if (mAdProdVal == null) return null;

            // 获取 mAdProd 父类的 j 变量
            Field j = mAdProdVal.getClass().getSuperclass().getDeclaredField("j");
            j.setAccessible(true);
            Object jVal = j.get(mAdProdVal);

            if (jVal == null) return null;

            // 获取 j 类的 adProdTemplate 变量
            Field adProdTemplate = jVal.getClass().getDeclaredField("adProdTemplate");
            adProdTemplate.setAccessible(true);
            Object adProdTemplateVal = adProdTemplate.get(jVal);

            if (adProdTemplateVal == null) return null;

            // 获取 adProdTemplate 的 f 变量
            Field f = adProdTemplateVal.getClass().getDeclaredField("f");
            f.setAccessible(true);
            Object fVal = f.get(adProdTemplateVal);

            if (fVal == null) return null;

            // 获取 f 类的 p 变量，这个变量的 JSONObject 对象中包含了广告的数据
            Field p = fVal.getClass().getDeclaredField("p");
            p.setAccessible(true);
            Object pVal = p.get(fVal);

            if (pVal == null) return null;

            if (!(pVal instanceof JSONObject)) return null;

            JSONObject adData = ((JSONObject) pVal);

            // Only the first ad entry is read; a missing array or entry throws inside the try, and
            // the method returns null.
            JSONObject firstAd = adData.optJSONArray("ad").optJSONObject(0);

            // Fewer keys are copied than for reward video: the first, seventh, ninth, tenth and
            // last arguments are always null.
            return new AdInfo(
                    null,
                    firstAd.optString("tit"),
                    firstAd.optString("desc"),
                    firstAd.optString("icon"),
                    firstAd.optString("appname"),
                    firstAd.optString("pk"),
                    null,
                    firstAd.optString("w_picurl"),
                    null,
                    null,
                    firstAd.optString("curl"),
                    firstAd.optString("deepLinkUrl"),
                    null);
        } catch (Exception any) {
            AdLogger.trace();
        }

        return null;
    }
}
