/*
 * Fills a report's field map in place from SDK, app, device, login and session sources. Each add
 * method writes a fixed group of keys into the map it is given, creating a new map only when
 * passed null, and returns that map. doReport calls them in sequence on one map, so later groups
 * overwrite keys set by earlier ones. Most groups catch their own failures and route them through
 * ReportHelper.reportError. Two static values persist across calls: a per-process sequence counter
 * and a device uuid cached both in memory and in SharedPreferences.
 */
package com.tencent.ysdk.stat.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.core.ActivityTracker;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.util.pkg.PackageUtils;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.device.NetworkUtils;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.framework.plugin.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 数据上报参数构建
 */
public class ReportParamBuilder {

    /**
     * Resolved lazily from SdkContext and kept for the process; while SdkContext returns null, the
     * lookup is repeated on each call.
     */
    private static Context context;

    protected static Context getContext() {
        if(context == null) {
            context = SdkContext.getInstance().getContext();
        }
        return context;
    }

    /**
     * 添加公参
     */
    protected static Map<String, String> addAppParams(Map<String, String> statMap) {
        // When given null, the fields go into a fresh map reachable only through the return value;
        // doReport always passes its own non-null map.
        if (statMap == null) {
            statMap = new HashMap<>();
        }
        statMap.put("package_name", getContext().getPackageName());
        statMap.put("channel_id", SdkContext.getInstance().getChannelId());
        statMap.put("app_name", PackageUtils.getAppName(getContext()));
        statMap.put("app_version", PackageUtils.getCurrentVersionName(getContext()));
        // appVersionName and appVersionCode carry the channel name and channel type, while the
        // app's own version is in app_version above.
        statMap.put("appVersionName",SdkContext.getInstance().getChannelName());
        statMap.put("appVersionCode",String.valueOf(SdkContext.getInstance().getChannelType()));
        return statMap;
    }
    protected static Map<String, String> addBizParams(Map<String, String> statMap) {
        if (statMap == null) {
            statMap = new HashMap<>();
        }
        // biz_id is always "ysdk"; open_platform_id is the openId held by SdkContext.
        statMap.put("biz_id", "ysdk");
        statMap.put("open_platform_id" , SdkContext.getInstance().getOpenId());
        return statMap;
    }

    protected static Map<String, String> addDeviceParams(Map<String, String> statMap) {
        if (statMap == null) {
            statMap = new HashMap<>();
        }
        // Fields are put one by one, so on a throw the keys written before it stay and the rest
        // are skipped. The error goes to reportError, which adds its own fields to this same map.
        try {
            statMap.put("sdk_version", SdkContext.getInstance().getSdkVersion());
            statMap.put("sdk_o_version", SdkContext.getInstance().getSdkVersion());
            statMap.put("android_id", DeviceInfo.getAndroidId(SdkContext.getInstance().getContext()));
            statMap.put("android_id_sdcard", DeviceInfo.readAidFile(SdkContext.getInstance().getContext()));
            // ip and wifi_bssid are sent as the fixed value "-1", like all the location fields.
            statMap.put("ip", "-1");
            statMap.put("locale", Locale.getDefault().toString());
            statMap.put("network_type", NetworkUtils.getNetworkTypeDescription(getContext()));
            statMap.put("wifi_bssid", "-1");
            statMap.put("brand", DeviceInfo.getBrand());
            statMap.put("model", DeviceInfo.getModel());
            statMap.put("resolution", DeviceInfo.getScreenSize(getContext()));
            statMap.put("dpi", String.valueOf(DeviceInfo.getDensity(getContext())));
            statMap.put("os_type", "android");
            statMap.put("os_version", DeviceInfo.getOsVersion());
            statMap.put("ysdk_version", SdkContext.getInstance().getSdkVersion());
            statMap.put("media_type", PackageUtils.getPackageName(getContext()));
            statMap.put("media_version", PackageUtils.getCurrentVersionName(getContext()));
            statMap.put("media_channel", SdkContext.getInstance().getChannelId());
            // Session fields come from ActivityTracker: session_id is the top activity's name and
            // last_session_id is its class.
            statMap.put("session_id", ActivityTracker.getTopActivityName());
            statMap.put("session_start_time", ActivityTracker.getStartTime());
            statMap.put("last_session_id", ActivityTracker.getTopActivityClass());
            statMap.put("sn", StatReportManager.getSerial());
        } catch (Throwable e) {
            ReportHelper.reportError(statMap, e);
        }
        return statMap;
    }

    /**
     * event_time is the caller's startTime as given, so a 0 or -1 is sent unchanged rather than
     * replaced by the current time.
     */
    protected static Map<String, String> addEventParams(Map<String, String> statMap, String eventCode, long eventTime, int eventState, String stateDesc, int platform, Map<String, String> extra) {
        if (statMap == null) {
            statMap = new HashMap<>();
        }
        try {

            statMap.put("event_code", eventCode);
            statMap.put("event_time", String.valueOf(eventTime));
            Map<String, String> eventValueMap;
            // A non-null extra is filled in place, so the caller's eventParams map ends up holding
            // these CPU, app and appid fields as well.
            if(extra == null){
                eventValueMap = new HashMap<>();
            }else{
                eventValueMap = extra;
            }
            eventValueMap.put("architecture", DeviceInfo.getCpuArchitecture());
            eventValueMap.put("is_64ibt", String.valueOf(DeviceInfo.getCpuArch()));
            eventValueMap.put("cpu_model", DeviceInfo.getCpuModel());
            eventValueMap.put("cpu_core_number", String.valueOf(DeviceInfo.getCpuCount()));
            eventValueMap.put("param_FailCode", "" + eventState);
            eventValueMap.put("detail_msg", stateDesc);
            // Platform 2 takes the access token; platform 1 and every other value take the openId,
            // so platform 7, for example, yields the openId.
            eventValueMap.put("appid",  2 == platform ? SdkContext.getInstance().getAccessToken() : 1 == platform ? SdkContext.getInstance().getOpenId() : SdkContext.getInstance().getOpenId());
            eventValueMap.put("open_platform_id", SdkContext.getInstance().getOpenId());
            addAppParams(eventValueMap);
            // The whole value map is packed into one string field, and event_value_format "1"
            // marks this packed form.
            statMap.put("event_value", encodeParams(eventValueMap));
            statMap.put("event_value_format", "1");
        } catch (Throwable e) {
            ReportHelper.reportError(statMap, e);
        }
        return statMap;
    }

    /**
     * Joins entries as key=value pairs separated by '&', passing each key and value through
     * UrlEncoder. It then encodes the joined string once more and appends ';'. Pair order follows
     * the map's iteration order, which for a HashMap is not fixed. For {a=1, b=2} the inner string
     * is a=1&b=2 before the outer encoding.
     */
    private static String encodeParams(@NonNull Map<String, String> statMap) {
        StringBuilder result = new StringBuilder();
        int index = 0;
        for (Map.Entry<String, String> next : statMap.entrySet()) {
            if (next != null) {
                // index only records whether the first pair has been written, so no leading '&'
                // appears; an empty map yields the encoding of an empty string plus ';'.
                if (index == 0) {
                    result.append(UrlEncoder.encode(next.getKey()));
                    result.append("=");
                    result.append(UrlEncoder.encode(next.getValue()));
                    index++;
                } else {
                    result.append("&")
                            .append(UrlEncoder.encode(next.getKey()))
                            .append("=")
                            .append(UrlEncoder.encode(next.getValue()));
                }
            }
        }
        return UrlEncoder.encode(result.toString()) + ";";
    }


    /**
     * Smaller field set used for error reports: biz and sequence fields plus app and session
     * fields, written into the given map, or a new one when null.
     */
    public static Map<String, String> buildReportParams(Map<String, String> eventParams) {

        if (eventParams == null) {
            eventParams = new HashMap<>();
        }
        try {
            addBizParams(eventParams);
            addSequenceParams(eventParams);
            eventParams.put("app_name", PackageUtils.getAppName(getContext()));
            eventParams.put("media_type", PackageUtils.getPackageName(getContext()));
            eventParams.put("media_version", PackageUtils.getCurrentVersionName(getContext()));
            eventParams.put("media_channel", SdkContext.getInstance().getChannelId());
            eventParams.put("session_id", ActivityTracker.getTopActivityName());
            eventParams.put("session_start_time", ActivityTracker.getStartTime());
            eventParams.put("last_session_id", ActivityTracker.getTopActivityClass());
        } catch (Exception e1) {
            StatReportManager.getInstance().reportEvent("YSDK_Report_Error", false, -1, -1, eventParams,
                    null, true);
        }

        return eventParams;
    }

    protected static Map<String, String> addLocationParams(Map<String, String> statMap) {
        if (statMap == null) {
            statMap = new HashMap<>();
        }
        try {
            statMap.put("longitude", "-1");
            statMap.put("latitude", "-1");
            statMap.put("province", "-1");
            statMap.put("city", "-1");
            statMap.put("district", "-1");
        } catch (Throwable e) {
            ReportHelper.reportError(statMap, e);
        }
        return statMap;
    }

    /**
     * appid follows the same platform rule as addEventParams; timestamp is the time this map is
     * built, unlike event_time.
     */
    protected static Map<String, String> addCommonParams(int eventState, String stateDesc, int platform, String openId, Map<String, String> statMap) {
        if (statMap == null) {
            statMap = new HashMap<>();
        }
        statMap.put("paltform", "" + platform);
        statMap.put("param_FailCode", "" + eventState);
        statMap.put("detail_msg", stateDesc);
        statMap.put("sdk_tag", SdkContext.getInstance().getSdkTag());
        statMap.put("sdk_o_tag", SdkContext.getInstance().getSdkTag());
        statMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        statMap.put("appid",  2 == platform ? SdkContext.getInstance().getAccessToken() : 1 == platform ? SdkContext.getInstance().getOpenId() : SdkContext.getInstance().getOpenId());
        // String concatenation turns a null openId into the text "null" rather than leaving the
        // value null.
        statMap.put("open_id", "" + openId);
        return statMap;
    }

    protected static Map<String, String> addPluginParams(Map<String, String> statMap) {
        if (statMap == null) {
            statMap = new HashMap<>();
        }
        try {
            statMap.put("plugin_version", String.valueOf(PluginManager.getInstance().getPluginVersion()));
            // plugin_host_version is always "1"; plugin_version is PluginManager's plugin version
            // as text.
            statMap.put("plugin_host_version", String.valueOf(1));
        } catch (Throwable e) {
            ReportHelper.reportError(statMap, e);
        }
        return statMap;
    }

    /**
     * Counter shared by every report in the process: the first report gets sequence 1, the next 2,
     * and so on. Error reports built through buildReportParams also take a number.
     */
    private static int sequence = 1;
    /**
     * Empty until getUuid loads or creates the stored id.
     */
    private static String uuid = "";

    protected static Map<String, String> addSequenceParams(Map<String, String> statMap) {
        if (statMap == null) {
            statMap = new HashMap<>();
        }
        // A random UUID with its four dashes removed, giving 32 hex characters, new for each
        // report.
        String logId = UUID.randomUUID().toString().replace("-", "");
        statMap.put("sequence", String.valueOf(sequence++));
        statMap.put("report_type", "0");
        statMap.put("log_id", logId);
        statMap.put("log_version", SdkContext.getInstance().getSdkVersion());
        return statMap;
    }

    /**
     * Any throw while filling login fields is reported through reportError; fields written before
     * the throw stay in the map.
     */
    protected static Map<String, String> addLoginParams(Map<String, String> statMap, String loginId, int platform) {
        if (statMap == null) {
            statMap = new HashMap<>();
        }
        try {
            fillLoginInfo(statMap, loginId, platform);
        } catch (Throwable e) {
            ReportHelper.reportError(statMap, e);
        }
        return statMap;
    }

    private static void fillLoginInfo(Map<String, String> statMap, String loginId, int platform) {

        // An empty loginId replaces both the id and the platform with the current login result, so
        // a platform passed alongside an empty id is ignored.
        if (TextUtils.isEmpty(loginId)) {
            UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();
            loginId = loginRet.openId;
            platform = loginRet.platform;
        }

        // Platform codes 1, 2 and 7 map to qq, wx and guest; any other code is sent as its number,
        // so 5 becomes "5".
        switch (platform) {
            case 1:
                statMap.put("login_id", loginId);
                statMap.put("login_type", "qq");
                break;
            case 2:
                statMap.put("login_id", loginId);
                statMap.put("login_type", "wx");
                break;
            case 7:
                statMap.put("login_type", "guest");
                statMap.put("login_id", loginId);
                break;
            default:
                statMap.put("login_type", String.valueOf(platform));
                statMap.put("login_id", loginId);
                break;
        }
        statMap.put("user_id", loginId);
        statMap.put("qimei", StatReportManager.getQimei());
        statMap.put("qimei36", DeviceInfo.getQimei36());
        // The imei key carries the reporter's current session id, or an empty string when no
        // reporter is found.
        statMap.put("imei", StatReportManager.getInstance().getCurrentSessionId());
        String[] imeis = DeviceInfo.getImeiArray(SdkContext.getInstance().getContext());

        // Missing slots stay null: a one-element array gives imei1 only, and a null array gives
        // neither.
        statMap.put("imei1", imeis != null && imeis.length > 0 ? imeis[0] : null);
        statMap.put("imei2", imeis != null && imeis.length > 1 ? imeis[1] : null);
        statMap.put("imsi1", DeviceInfo.getImsi(getContext()));
        statMap.put("mac", DeviceInfo.getMacAddress(getContext()));
        statMap.put("uuid", getUuid(getContext()));
        statMap.put("oaid", DeviceInfo.getOaid());
        // guid is always sent as null.
        statMap.put("guid", null);
        statMap.put("country", Locale.getDefault().getCountry());
        statMap.put("timezone", TimeZone.getDefault().getID());
        statMap.put("yyb_installed", StatReportManager.getYybInstalled());

    }

    /**
     * Returns the device uuid from memory, else from the YSDK_STAT_CONFIG preferences, else
     * creates a new one and saves it, so the same id is reported across launches once stored.
     * apply writes to disk asynchronously. On an exception the error is reported and the current
     * cached value, possibly empty, is returned.
     */
    private static String getUuid(Context context) {
        try {
            if (TextUtils.isEmpty(uuid)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("YSDK_STAT_CONFIG", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("uuid")) {
                    uuid = sharedPreferences.getString("uuid", "");
                }
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString().replace("-", "");
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("uuid", uuid);
                    edit.apply();
                }
            }
        } catch (Exception e) {
            ReportHelper.reportError(null, e);
        }
        return uuid;
    }


}
