/*
 * Base class for API calls. A subclass supplies a path and its own onSuccess and onFailure. It
 * builds a query with buildQuery or buildSignedQuery and sends it to getUrl. The query joins
 * plaintext common params (timestamp, appid, sig, SDK, app and installer info) with device params,
 * which signExtraParams encrypts into one sf value keyed by the same timestamp. The public
 * callback listener turns raw HTTP outcomes into calls to the subclass hooks with SDK result
 * codes. domainName and originHostName are static, so all instances share them once filled from
 * the configured server URL.
 */
package com.tencent.ysdk.net;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.encrypt.HttpRequestEncryptHolder;
import com.tencent.ysdk.net.encrypt.HttpSignHelper;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.device.NetworkUtils;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.util.pkg.PackageInfoCache;
import com.tencent.ysdk.util.pkg.PackageUtils;
import com.tencent.ysdk.framework.model.PlatformType;

/**
 * Api请求
 */
public abstract class ApiRequest {

    /**
     * 请求的路径
     */
    protected String path = "";
    /**
     * Epoch milliseconds that the success callback subtracts from the current time to fill
     * duration_time.
     */
    protected long startTime = 0l;
    /**
     * Static, so shared by every request. getDomain fills it from the server URL and stores it
     * unresolved, so each call still passes it through HttpDnsManager.
     */
    protected static String domainName = "";
    protected static String originHostName = "";
    /* 请求参数 */
    public byte[] requestBody = null;
    public HashMap<String, String> extraParams = new HashMap<String, String>();

    /**
     * 是否需要带上imei
     */
    protected boolean includeDeviceInfo = true;

    /**
     * A null or empty path is logged and stored as empty, so getUrl then yields only the resolved
     * domain.
     */
    protected ApiRequest(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.warn("YSDK_REQUEST", "path is null");
            this.path = "";
        } else {
            this.path = path;
        }
    }

    /**
     * http 请求的回调
     */
    public ConnectionListener callback = new ConnectionListener() {
        // An empty body is only logged, and neither subclass hook runs. If parsing the body or
        // reading ret throws JSONException, onFailure gets code 100104 and the raw body.
        @Override
        public void onSuccess(int statusCode, String responseBody) {
            try {
                if (StringUtils.isEmpty(responseBody)) {
                    Logger.error("YSDK_REQUEST", "responseBody is null");
                    return;
                }
                try {
                    HttpResponse response = new HttpResponse(responseBody);
                    int ret = response.getInt("ret");
                    if (response.has("errcode")) {
                        response.getInt("errcode");
                    }
                    // Adds the elapsed milliseconds since startTime; for example, a start of 1000
                    // and a current time of 1250 give 250.
                    response.put("duration_time", System.currentTimeMillis() - startTime);
                    ApiRequest.this.onSuccess(ret, response);
                } catch (JSONException jsonE) {
                    ApiRequest.this.onFailure(100104, responseBody);
                }
            } catch (Exception e) {
                ReportHelper.reportError(null, e);
                Logger.error("YSDK_REQUEST", e);
            }
        }

        @Override
        public void onFailure(int statusCode, String responseBody) {
            int ret;
            // Status codes above 300 map to 100102; anything else, including 0 and 200, maps to
            // 100000. The status is appended to the body, so body "err" with 404 becomes "err
            // statusCode=404".
            if (statusCode != 0 && statusCode > 300) {
                ret = 100102;
            } else {
                ret = 100000;
            }
            String responseBodyMessage = responseBody + " statusCode=" + statusCode;
            ApiRequest.this.onFailure(ret, responseBodyMessage);
        }

    };

    /**
     * 根据业务设置请求成功
     */
    protected abstract void onSuccess(int ret, HttpResponse response);

    /**
     * 根据业务设置请求失败
     */
    protected abstract void onFailure(int ret, String responseBody);

    /**
     * The builder loops prepend "&" to every pair, so one leading "&" is stripped first:
     * "&a=1&b=2" becomes "a=1&b=2". The rest is encrypted with the timestamp. Empty input, or
     * input that is only "&", yields an empty string.
     */
    private String signBody(String timestamp, String sf) {
        if (TextUtils.isEmpty(sf)) {
            return "";
        }
        if (sf.startsWith("&")) {
            // 去掉签名串行首的字符"&"
            sf = sf.substring(1);
        }
        if (TextUtils.isEmpty(sf)) {
            return "";
        }
        return HttpRequestEncryptHolder.getInstance().encrypt(timestamp, sf);
    }

    /**
     * 获取appId
     *
     * @return appId
     */
    private String getAppId(PlatformType target) throws Exception {
        String appId = "";
        // For WX, the value from getAccessToken must start with "wx". For any other platform,
        // getOpenId must parse to a positive long. A failed check throws RuntimeException, and a
        // non-numeric value also fails in parseLong with NumberFormatException.
        if (target.getCode() == PlatformType.WX .getCode()) {
            appId = SdkContext.getInstance().getAccessToken();
            if (TextUtils.isEmpty(appId) || (!appId.startsWith("wx"))) {
                throw new RuntimeException("应用WXAppid配置错误，请检查YSDKConfig.ini");
            }
        } else {
            appId = SdkContext.getInstance().getOpenId();
            if (TextUtils.isEmpty(appId) || Long.parseLong(appId) <= 0) {
                throw new RuntimeException("应用QQAppid配置错误，请检查YSDKConfig.ini");
            }
        }
        return appId;
    }

    /**
     * 根据map构造请求参数
     */
    private String buildQueryString(Map<String, Object> params) {
        // Every pair, including the first, gets a leading "&". Values are appended through
        // toString as given, so any encoding happens when the map is filled. HashMap iteration
        // leaves the pair order unspecified.
        StringBuilder queryString = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            queryString.append("&");
            queryString.append(key).append("=").append(value);
        }
        return queryString.toString();
    }

    /**
     * With an empty cache, the server URL is loaded. If the config value is empty, the method
     * returns "" and leaves the cache empty, so later calls retry. A non-empty domain goes through
     * resolveUrl on every call; only the unresolved form is cached.
     */
    private String getDomain() {
        if (StringUtils.isEmpty(domainName)) {
            domainName = SdkContext.getInstance().getServerUrl();
            if (!StringUtils.isEmpty(domainName)) {
                return HttpDnsManager.getInstance().resolveUrl(domainName);
            } else {
                Logger.error("YSDK_REQUEST", "Domain is not found in config file");
                return "";
            }
        } else {
            return HttpDnsManager.getInstance().resolveUrl(domainName);
        }
    }

    /**
     * 构建公共参数
     */
    protected Map<String, Object> buildCommonParams(final PlatformType target, final String userId) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();

        // Any platform other than QQ or WX falls back to QQ for appid and signing, while
        // loginplatform still sends the original target's code.
        PlatformType safeTarget = target;
        if (PlatformType.QQ != target && PlatformType.WX != target) {
            safeTarget = PlatformType.QQ;
        }

        // This one timestamp feeds the plaintext param, the signature and the later sf encryption,
        // so all three stay consistent.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // 系统参数信息
        params.put("timestamp", timestamp);
        params.put("appid", getAppId(safeTarget));

        String sig = "";
        // A signing failure is reported and logged, and an empty sig is sent instead of aborting.
        // A getAppId failure has already propagated from the appid line above.
        try {
            sig = HttpSignHelper.sign(timestamp, this.getAppId(safeTarget), userId, SdkContext.getInstance().getSdkVersion());
        } catch (Exception e) {
            ReportHelper.reportError(null, e);
            Logger.error("YSDK_REQUEST", e);
        }
        params.put("sig", sig);

        // 基础参数信息
        params.put("version", UrlEncoder.encode(SdkContext.getInstance().getSdkVersion()));
        params.put("openid", UrlEncoder.encode(userId));
        params.put("loginplatform", target.getCode());


        // 手机信息
        params.put("pay_os", android.os.Build.VERSION.SDK_INT);


        // Installer info is best effort: a null package or any exception gives yyb_install 0.
        try {
            PackageInfo info = PackageInfoCache.getQqDownloaderPackageInfo();
            if (info != null) {
                params.put("yyb_install", UrlEncoder.encode(String.valueOf(1)));
                params.put("yyb_vername", UrlEncoder.encode(String.valueOf(info.versionName)));
                params.put("yyb_vercode", UrlEncoder.encode(String.valueOf(info.versionCode)));
                params.put("yyb_app", UrlEncoder.encode(String.valueOf(info.applicationInfo.loadLabel(SdkContext.getInstance()
                        .getContext().getPackageManager()))));
            } else {
                params.put("yyb_install", UrlEncoder.encode(String.valueOf(0)));
            }
            params.put("anti_hope_switch", SdkContext.getInstance().getScreenOrientation());
        } catch (Exception e) {
            params.put("yyb_install", UrlEncoder.encode(String.valueOf(0)));
            Logger.error("YSDK_REQUEST", "get YYBInstallInfo err");
        }


        String appName = PackageUtils.getAppName(SdkContext.getInstance().getContext());
        params.put("app_name", UrlEncoder.encode(appName));


        String version = PackageUtils.getCurrentVersionName(SdkContext.getInstance().getContext());
        params.put("app_version", UrlEncoder.encode(version));


        // Both configured app ids are sent whatever the target platform, each URL-encoded.
        params.put("qq_appid", UrlEncoder.encode(SdkContext.getInstance().getOpenId()));
        params.put("wx_appid", UrlEncoder.encode(SdkContext.getInstance().getAccessToken()));
        params.put("offerid", UrlEncoder.encode(SdkContext.getInstance().getAppKey()));
        params.put("channel_id", UrlEncoder.encode(SdkContext.getInstance().getChannelId()));


        int orientation = DeviceInfo.getScreenOrientation(SdkContext.getInstance().getContext());
        params.put("orientation", UrlEncoder.encode(String.valueOf(orientation)));


        String resolution = DeviceInfo.getScreenResolution(SdkContext.getInstance().getContext());
        params.put("resolution", UrlEncoder.encode(resolution));


        params.put("anti_hope_switch", SdkContext.getInstance().getScreenOrientation());

        return params;
    }


    /**
     * 构建设备相关的参数
     */
    protected Map<String, Object> buildDeviceParams(Map<String, Object> params) {
        // The caller's entries are copied into a new map, so the input map is not changed. Null or
        // empty input starts empty. Device fields added below overwrite caller keys of the same
        // name.
        Map<String, Object> result = new HashMap<String, Object>();
        if (params != null && !params.isEmpty()) {
            result.putAll(params);
        }

        // 手机品牌
        String payBrand = android.os.Build.BRAND;
        // Brand and model are left out when empty rather than sent blank.
        if (!TextUtils.isEmpty(payBrand)) {
            result.put("pay_brand", UrlEncoder.encode(payBrand));
        }


        // 手机型号
        String payMode = android.os.Build.MODEL;
        if (!TextUtils.isEmpty(payMode)) {
            result.put("pay_model", UrlEncoder.encode(payMode));
        }


        // IMEI
        if (includeDeviceInfo) {
            String imei = DeviceInfo.getImei(SdkContext.getInstance().getContext());
            result.put("imei", UrlEncoder.encode(imei));
            result.put("qimei", UrlEncoder.encode(DeviceInfo.getQimei()));

            String imei2 = DeviceInfo.buildIdentifierWithOaid(SdkContext.getInstance().getContext());
            result.put("imei2", UrlEncoder.encode(imei2));
        }

        // qimei36
        String qimei36 = DeviceInfo.getQimei36();
        result.put("qimei36", UrlEncoder.encode(qimei36));

        // 运营商
        String operator = NetworkUtils.getOperatorName(SdkContext.getInstance().getContext());
        result.put("operator", UrlEncoder.encode(operator));

        // APN
        String apn = NetworkUtils.getNetworkTypeDescription(SdkContext.getInstance().getContext());
        result.put("apn", UrlEncoder.encode(apn));

        return result;
    }

    /**
     * 构造基础参数+业务参数
     */
    protected String buildQuery(final PlatformType target, final String openId) throws Exception {
        // Passes null extras, so the encrypted part holds only device fields.
        return buildSignedQuery(target, openId, null);
    }

    /**
     * 构造基础参数+业务参数
     */
    protected String buildSignedQuery(final PlatformType target, final String openId, final Map<String, Object> extraParams) throws Exception {
        // The common string starts with "&", giving "&timestamp=...&...&sk=default&sf=...". Device
        // fields are sent only inside the encrypted sf, keyed by the same timestamp.
        Map<String, Object> commonParams = buildCommonParams(target, openId);
        Map<String, Object> deviceParams = buildDeviceParams(extraParams);
        // buildDeviceParams always adds qimei36, operator and apn, so the device map is never
        // empty here and the sk/sf pair is always appended.
        return buildQueryString(commonParams) + "&" + signExtraParams((String) commonParams.get("timestamp"), deviceParams);
    }

    /**
     * 获取请求完整的URL
     */
    protected String getUrl() {
        return this.getDomain() + path;
    }

    /**
     * SDK api名称
     */
    protected abstract String getApiName();

    /**
     * 将参数拼接后加密，只返回 sk 和 sf 两个参数
     */
    protected String signExtraParams(String timestamp, Map<String, Object> extraParams) {
        // Pairs are joined in the same "&"-prefixed form as buildQueryString, which signBody trims
        // before encrypting. Null or empty extras return "", so no sk/sf pair is produced.
        StringBuilder queryString = new StringBuilder();
        if (extraParams != null && !extraParams.isEmpty()) {
            for (Map.Entry<String, Object> e : extraParams.entrySet()) {
                String key = e.getKey();
                Object value = e.getValue();
                queryString.append("&");
                queryString.append(key).append("=").append(value);
            }
            String sf = signBody(timestamp, queryString.toString());
            return "sk=default&sf=" + sf;
        } else {
            return "";
        }
    }

    // 子类可重写以配置连接
    public void configureConnection(HttpURLConnection urlConnection) {

    }

    /**
     * The host is cached statically after the first non-empty result. Only the scheme prefixes are
     * removed, so any path after the host is kept. An empty config value returns "" and is retried
     * on the next call.
     */
    public String getOriginHostName() {
        if (StringUtils.isEmpty(originHostName)) {
            originHostName = SdkContext.getInstance().getServerUrl();
            originHostName = originHostName.replace("https://", "");
            originHostName = originHostName.replace("http://", "");
            if (!StringUtils.isEmpty(originHostName)) {
                Logger.error("YSDK_REQUEST", "OriginHostName=" + originHostName);
                return originHostName;
            } else {
                Logger.error("YSDK_REQUEST", "OriginHostName is not found in config file");
                return "";
            }
        } else {
            return originHostName;
        }
    }
}
