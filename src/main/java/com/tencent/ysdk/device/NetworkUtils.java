/*
 * Classifies the device's current connection as a NetworkType, a cellular radio label or a carrier
 * label. getCurrentNetwork asks the connectivity service first: no usable network gives
 * NO_NETWORK, Wi-Fi gives WIFI, and anything else goes to detectMobileNetwork. That path combines
 * the SIM operator code, the radio network type and whether a system proxy host is set. The
 * operator code picks one of three per-carrier mappers, which choose between WAP and NET variants
 * by the proxy flag. Network-state and phone-state permission checks guard some lookups and return
 * fallback values instead.
 */
package com.tencent.ysdk.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.util.pkg.PermissionUtils;
import com.tencent.ysdk.framework.common.util.ParseUtil;
import com.tencent.ysdk.core.util.common.StringUtils;

public class NetworkUtils {
    static {
        new DetectHolder();
    }
    
    public static String getNetworkName(Context context) {
        // The holder's detectState is read directly, so the name follows getCurrentNetwork: Wi-Fi
        // gives "wifi" and no network gives "net".
        return getCurrentNetwork(context).detectState.getName();
    }
    
    public static int getActiveNetworkType(Context context) {
        // The permission is checked on the SDK's own context rather than the argument; without it,
        // or without an active network, the result is -1, which getNetworkTypeDescription turns
        // into "unknown".
        if (SdkContext.getInstance().getContext().checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        NetworkInfo activeNetInfo = getConnectivityManager(context).getActiveNetworkInfo();
        if (activeNetInfo != null) {
            // Returns a ConnectivityManager TYPE_* constant such as TYPE_WIFI or TYPE_MOBILE.
            return activeNetInfo.getType();
        }
        return -1;
    }
    
    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService("connectivity");
    }
    
    public static DetectHolder detectMobileNetwork(Context context) {
        // Without READ_PHONE_STATE no telephony call is made, and a fresh holder with its default
        // state is returned.
        if (!PermissionUtils.hasPhoneStatePermission(context)) {
            return new DetectHolder();
        }
        DetectHolder nwHolder = new DetectHolder();
        // A non-empty default proxy host is taken as a WAP-style connection, which switches each
        // mapper to its WAP variant.
        boolean isWap = hasProxy();
        TelephonyManager telManager = (TelephonyManager) context.getSystemService("phone");
        String operator = telManager.getNetworkOperator();
        int netType = telManager.getNetworkType();
        // Carrier indexes 0 to 2 have their own mappers; index 3 and the unrecognised -1 both fall
        // to the default, where only the proxy flag decides. Example: operator "46001" on HSPA
        // without a proxy gives index 1 and then NET3G.
        switch (getOperatorType(operator)) {
            case 0:
                setCmccType(netType, nwHolder, isWap);
                break;
            case 1:
                setUnicomType(netType, nwHolder, isWap);
                break;
            case 2:
                setTelecomType(netType, nwHolder, isWap);
                break;
            default:
                if (isWap) {
                    nwHolder.detectState = NetworkType.UNKNOW_WAP;
                    break;
                }
                nwHolder.detectState = NetworkType.UNKNOWN;
                break;
        }
        return nwHolder;
    }
    
    public static DetectHolder getCurrentNetwork(Context context) {
        DetectHolder nwHolder = new DetectHolder();
        NetworkInfo info = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivity != null) {
                info = connectivity.getActiveNetworkInfo();
            }
            // A missing manager, a missing active network or an unavailable network all end here
            // with NO_NETWORK, before Wi-Fi or telephony are consulted.
            if (info == null || !info.isAvailable()) {
                nwHolder.detectState = NetworkType.NO_NETWORK;
                return nwHolder;
            }
        } catch (Throwable e) {
            // A failure from the connectivity service is only logged, and the checks below go on
            // with whatever info holds; a null info leads to the telephony-based detection.
            Logger.debug(e.getLocalizedMessage());
        }
        // Wi-Fi is decided from the active network type alone; the Wi-Fi manager lookup that
        // follows does not change the returned state.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            nwHolder.detectState = NetworkType.WIFI;
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        wifiInfo.getBSSID();
                        wifiInfo.getSSID();
                    }
                }
            } catch (Throwable t) {
                // Errors while querying the Wi-Fi connection are printed, and WIFI is still
                // returned.
                t.printStackTrace();
            }
            return nwHolder;
        }
        // Any active network other than Wi-Fi, and a null info left after an exception, is
        // classified through the telephony path.
        return detectMobileNetwork(context);
    }
    
    public static String getActiveNetworkTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            // A missing manager and a missing active network both report "MOBILE" rather than
            // null.
            return "MOBILE";
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            return info.getTypeName();
        }
        return "MOBILE";
    }
    
    public static String getNetworkTypeDescription(Context context) {
        if (context == null) {
            // Returned as the description itself, so callers still get a string.
            return "context is null";
        }
        String nettype = "unknown";
        int type = getActiveNetworkType(context);
        // The outer switch lets TYPE_MOBILE through, returns early for Wi-Fi, and hands every
        // other code, including -1, to the inner switch.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                break;
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            default:
                // The mobile subtypes MMS, SUPL, DUN and HIPRI also reach the radio lookup below;
                // any other code, such as -1 from a missing permission or network, yields
                // "unknown".
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        break;
                    default:
                        return nettype;
                }
        }
        // Radio types not listed here, such as NETWORK_TYPE_NR, give "unknown". Example:
        // TYPE_MOBILE with NETWORK_TYPE_LTE returns "LTE".
        switch (getTelephonyManager(context).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDOA";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            default:
                return nettype;
        }
    }
    
    // Maps an MCC+MNC operator code to a carrier index, -1 if unrecognised
    public static int getOperatorType(String operator) {
        // Several codes share one index: 46000, 46002 and 46007 give 0; 46001 and 46006 give 1;
        // 46003, 46005 and 46011 give 2; 46020 gives 3. An operator that the parser turns into its
        // default 0 matches no case and yields -1.
        switch (ParseUtil.parseIntOrDefault(operator, 0)) {
            case 46000:
            case 46002:
            case 46007:
                return 0;
            case 46001:
                return 1;
            case 46003:
                return 2;
            case 46006:
                return 1;
            case 46005:
                return 2;
            case 46011:
                return 2;
            case 46020:
                return 3;
            default:
                return -1;
        }
    }
    
    public static String getOperatorName(Context context) {
        // Without READ_PHONE_STATE, and for index -1, the result is an empty string, so callers
        // must treat "" as unknown.
        if (!PermissionUtils.hasPhoneStatePermission(context)) {
            return "";
        }
        // Indexes 0 to 3 from getOperatorType each map to a fixed Chinese display label.
        switch (getOperatorType(getTelephonyManager(context).getNetworkOperator())) {
            case 0:
                return "中国移动";
            case 1:
                return "中国联通";
            case 2:
                return "中国电信";
            case 3:
                return "中国网通";
            default:
                return "";
        }
    }
    
    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService("phone");
    }
    
    public static boolean hasProxy() {
        // Reads the system-wide default proxy host; a non-empty host is all that makes a
        // connection count as WAP here.
        return !StringUtils.isEmpty(Proxy.getDefaultHost());
    }
    
    /**
     * Each of the three mappers sets holder.detectState in every branch and then returns, so the
     * holder is always set on exit.
     */
    private static void setTelecomType(int netType, DetectHolder holder, boolean isWap) {
        // Only LTE is told apart for this carrier; every other radio type, including unknown ones,
        // becomes CTWAP or CTNET.
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                if (isWap) {
                    holder.detectState = NetworkType.WAP4G;
                    return;
                } else {
                    holder.detectState = NetworkType.NET4G;
                    return;
                }
            default:
                if (isWap) {
                    holder.detectState = NetworkType.CTWAP;
                    return;
                } else {
                    holder.detectState = NetworkType.CTNET;
                    return;
                }
        }
    }
    
    private static void setCmccType(int netType, DetectHolder holder, boolean isWap) {
        // GPRS and EDGE map to the CM types and LTE to the 4G types; 3G radio types such as UMTS
        // fall to the default and become UNKNOW_WAP or UNKNOWN.
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                if (isWap) {
                    holder.detectState = NetworkType.CMWAP;
                    return;
                } else {
                    holder.detectState = NetworkType.CMNET;
                    return;
                }
            case TelephonyManager.NETWORK_TYPE_LTE:
                if (isWap) {
                    holder.detectState = NetworkType.WAP4G;
                    return;
                } else {
                    holder.detectState = NetworkType.NET4G;
                    return;
                }
            default:
                if (isWap) {
                    holder.detectState = NetworkType.UNKNOW_WAP;
                    return;
                } else {
                    holder.detectState = NetworkType.UNKNOWN;
                    return;
                }
        }
    }
    
    private static void setUnicomType(int netType, DetectHolder holder, boolean isWap) {
        // Adds a 3G group to the other mappers' cases: UMTS, HSDPA, HSPA and HSPA+ map to WAP3G or
        // NET3G, while HSUPA, not listed, falls to the default.
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                if (isWap) {
                    holder.detectState = NetworkType.UNIWAP;
                    return;
                } else {
                    holder.detectState = NetworkType.UNINET;
                    return;
                }
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                if (isWap) {
                    holder.detectState = NetworkType.WAP3G;
                    return;
                } else {
                    holder.detectState = NetworkType.NET3G;
                    return;
                }
            case TelephonyManager.NETWORK_TYPE_LTE:
                if (isWap) {
                    holder.detectState = NetworkType.WAP4G;
                    return;
                } else {
                    holder.detectState = NetworkType.NET4G;
                    return;
                }
            default:
                if (isWap) {
                    holder.detectState = NetworkType.UNKNOW_WAP;
                    return;
                } else {
                    holder.detectState = NetworkType.UNKNOWN;
                    return;
                }
        }
    }
}
