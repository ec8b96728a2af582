/*
 * Pulls display data for a Baidu reward video out of the SDK's private state by reflection.
 * Starting from the RewardVideoAd in a RewardVideoLoader, it follows a fixed chain of private
 * fields, some declared on a superclass, until it reaches a JSONObject. It then copies fields of
 * the first entry in that object's ad array into an AdInfo. A null link or a non-JSON value
 * returns null, and any exception, such as a missing field or array, is traced and also gives
 * null.
 */
package channel.baidu.ads.wrapper;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.fun.ad.sdk.platform.api.config.AdConfig;
import com.fun.ad.sdk.platform.api.extract.AdInfo;
import com.fun.ad.sdk.platform.api.extract.AdInfoExtractor;
import com.fun.ad.sdk.platform.api.util.AdLogger;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 通过反射获取百度激励视频广告数据
 */
public class RewardVideoAdParser extends AdInfoExtractor {

    public RewardVideoAdParser(AdConfig.Placement config) {
        super(config);
    }

    @Override
    public AdInfo extractAdInfo(Object ad) {
        try {
            // The argument must be a RewardVideoLoader; anything else throws ClassCastException,
            // which the catch turns into null.
            RewardVideoAd rewardAd = ((RewardVideoLoader) ad).rewardAd; // 原广告对象
            if (rewardAd == null) return null;
            // 获取 mAdProd 对象
            Field mAdProd = rewardAd.getClass().getDeclaredField("mAdProd");
            mAdProd.setAccessible(true);
            Object mAdProdVal = mAdProd.get(rewardAd);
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
            // 获取 adProdTemplate 父类的 f 变量
            Field f = adProdTemplateVal.getClass().getSuperclass().getDeclaredField("f");
            f.setAccessible(true);
            Object fVal = f.get(adProdTemplateVal);
            if (fVal == null) return null;
            // 获取 f 类的 p 变量，这个变量的 JSONObject 对象中包含了广告的数据
            Field p = fVal.getClass().getDeclaredField("p");
            p.setAccessible(true);
            Object pVal = p.get(fVal);
            if (pVal == null) return null;
            // Only a JSONObject at the end of the chain is used; any other type ends with null.
            if (!(pVal instanceof JSONObject)) return null;
            JSONObject adData = ((JSONObject) pVal);

            // Only the first ad entry is read. If the ad array is absent, optJSONArray returns
            // null and the call on it throws into the catch; a missing first entry fails the same
            // way at the first optString.
            JSONObject firstAd = adData.optJSONArray("ad").optJSONObject(0);

            // optString returns an empty string for an absent key instead of null, and the last
            // argument is always null.
            return new AdInfo(
                    firstAd.optString("publisher"),
                    firstAd.optString("tit"),
                    firstAd.optString("desc"),
                    firstAd.optString("icon"),
                    firstAd.optString("appname"),
                    firstAd.optString("pk"),
                    firstAd.optString("apk_name"),
                    firstAd.optString("w_picurl"),
                    firstAd.optString("w_picurl"),
                    firstAd.optString("vurl"),
                    firstAd.optString("curl"),
                    firstAd.optString("deepLinkUrl"),
                    null);
        } catch (Exception any) {
            // Failures are only traced here, and the method then falls through to return null.
            AdLogger.trace();
        }
        return null;
    }
}
