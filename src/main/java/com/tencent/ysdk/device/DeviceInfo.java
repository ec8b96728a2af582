/*
 * Gathers device identifiers and hardware, screen and network details through static helpers,
 * which mostly turn failures and missing permissions into empty strings instead of throwing.
 * ANDROID_ID, IMEI and IMSI share one string cache and one per-key attempt counter. A cached value
 * is returned at once, while each uncached lookup counts toward a limit, after which that key is
 * answered with "" for the rest of the process. CPU details are read lazily from /proc/cpuinfo
 * into static fields, and screen size, density, CPU count and the device info string are computed
 * once and then reused. buildIdentifierString and buildIdentifierWithOaid join the separate
 * getters into one "key=value;" string.
 */
package com.tencent.ysdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.ysdk.framework.common.util.FileUtils;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.util.pkg.PermissionUtils;
import external.analytics.core.identity.BeaconReporter;
import external.analytics.device.engine.config.ConfigManager;
import external.analytics.device.model.Qimei36Info;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfo {
    private static Uri PREFER_APN_URI;
    /**
     * Successful ANDROID_ID, IMEI and IMSI lookups, keyed by those names. Empty results are never
     * stored, so they stay retryable until the attempt limit.
     */
    private static final Map<String, String> cache;
    /**
     * Counts uncached lookup attempts per key; only isQueryLimited reads and bumps it, and nothing
     * in this class lowers or clears a count.
     */
    private static final Map<String, Integer> errorCounts;
    /**
     * Filled by readCpuInfoFile; it stays "" until a completed read finds a processor line.
     */
    private static String cpuModel;
    private static float density;
    private static int cpuCount;
    /**
     * -1 means /proc/cpuinfo has not yet been read to the end; after that it is 1 if any line
     * mentions arch64, else 0.
     */
    private static int cpuArchBits;
    private static String cpuArchitecture;
    /**
     * Portrait-normalized size cached by getScreenSize; 0 in either field means not yet measured.
     */
    private static int screenHeight;
    private static int screenWidth;
    /**
     * Gate for getWifiMac and getMacAddress, which return "" while it is false; the static block
     * starts it at false.
     */
    private static boolean wifiPermitted;
    /**
     * Query string built once by getDeviceInfoString; null means not built yet or the last attempt
     * threw.
     */
    private static String deviceInfoCache;
    /**
     * Public, so other code may assign it; it starts as "" and buildIdentifierWithOaid adds it
     * only when non-empty.
     */
    public static String oaid;

    /**
     * Looks for the interface named wlan0 (any case) with a non-empty hardware address and formats
     * it as lowercase colon-separated hex, e.g. bytes {0x12, (byte)0xAB} give "12:ab". No match or
     * any exception gives the placeholder 02:00:00:00:00:00, which getWifiMac treats as no
     * address.
     */
    private static String readWlanMacFromInterfaces() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                List<NetworkInterface> ifList = Collections.list(interfaces);
                if (ifList != null) {
                    for (NetworkInterface intf : ifList) {
                        if (!intf.getName().equalsIgnoreCase("wlan0")) {
                            continue;
                        }
                        byte[] mac = intf.getHardwareAddress();
                        if (mac != null && mac.length > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (byte b : mac) {
                                // %02x on a Byte formats its unsigned value, so (byte)0xF0 prints
                                // "f0" rather than a sign-extended int.
                                sb.append(String.format("%02x:", b));
                            }
                            // Drops the colon left after the last byte.
                            sb.deleteCharAt(sb.length() - 1);
                            return sb.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Reads the MAC reported by WifiManager. A missing service or connection info, or any
     * exception, gives the placeholder, while whatever getMacAddress returns, null included, is
     * passed through unchanged.
     */
    @SuppressLint({"HardwareIds"})
    private static String getWifiMacAddress(Context context) {
        WifiInfo info;
        try {
            WifiManager wifi = (WifiManager)context.getSystemService("wifi");
            return wifi == null || (info = wifi.getConnectionInfo()) == null ? "02:00:00:00:00:00" : info.getMacAddress();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOaid() {
        return oaid;
    }

    public static int getScreenOrientation(Context context) {
        // A missing context gives ORIENTATION_UNDEFINED, so callers cannot tell it apart
        // from an undefined orientation.
        if (context == null|| context.getResources() == null || context.getResources().getConfiguration() == null) {
            return Configuration.ORIENTATION_UNDEFINED;
        }
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Asks BeaconReporter for the qimei value; an exception and an empty result (by
     * StringUtils.isEmpty) both give "".
     */
    public static String getQimei() {
        String qimeiFromSDK = "";
        try {
            qimeiFromSDK = BeaconReporter.getQimei();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(qimeiFromSDK)) {
            return "";
        }
        return qimeiFromSDK;
    }

    /**
     * Returns "" when ConfigManager has no Qimei36Info, when reading it throws (reported through
     * ReportHelper), or when the value is null or empty.
     */
    public static String getQimei36() {
        Qimei36Info info = ConfigManager.getInstance().getQimei36Info();
        if (info == null) {
            return "";
        }
        String result = "";
        try {
            result = info.getQimei36();
        }
        catch (Exception e) {
            ReportHelper.reportError(null, e);
        }
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }

    /**
     * Gives raw widthPixels*heightPixels in the current orientation and recomputes it on each
     * call, unlike getScreenSize, which stores a portrait-normalized size. A null context or any
     * throwable gives "".
     */
    public static String getScreenResolution(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm == null) {
                return "";
            }
            return dm.widthPixels + "*" + dm.heightPixels;
        }
        catch (Throwable e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Folds an empty key, a missing entry and an empty value into "", so callers only need
     * TextUtils.isEmpty to detect a miss.
     */
    private static String getCachedValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (!cache.containsKey(key)) {
            return "";
        }
        String value = cache.get(key);
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    private static String intToIp(int i) {
        return (i & 255) + "." + (i >> 8 & 255) + "." + (i >> 16 & 255) + "." + (i >> 24 & 255);
    }

    // Counts lookup attempts per key; returns true once five attempts have been made.
    private static boolean isQueryLimited(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Trace: calls one to five set the count to 1 through 5 and return false; the sixth sees 5
        // and returns true, as does every later call.
        if (!errorCounts.containsKey(key)) {
            DeviceInfo.setQueryCount(key, 1);
            return false;
        }
        Integer count = errorCounts.get(key);
        if (count == null) {
            DeviceInfo.setQueryCount(key, 1);
            return false;
        }
        if (count >= 5) {
            return true;
        }
        DeviceInfo.setQueryCount(key, count + 1);
        return false;
    }

    /**
     * Wraps readCpuInfoFile so an I/O or parse failure is only logged. Fields it had not yet set
     * keep their old values, so the lazy getters try again on their next call.
     */
    private static void loadCpuInfo() {
        try {
            DeviceInfo.readCpuInfoFile();
        }
        catch (Exception e) {
            Logger.printException("queryCPUInfo error", e);
        }
    }

    /**
     * Runs cat on /proc/cpuinfo and splits each line on ':'. The first key containing "processor"
     * starts the model with its value, tabs removed, and each "model name" line appends "_" plus
     * its value, so "processor\t: 0" then "model name\t: ARMv7" give " 0_ ARMv7". The first "cpu
     * architecture" key sets cpuArchitecture.
     */
    private static void readCpuInfoFile() throws IOException {
        StringBuilder buffer = new StringBuilder();
        String[] cmd = new String[]{"/system/bin/cat", "/proc/cpuinfo"};
        ProcessBuilder cmdBuilder = new ProcessBuilder(cmd);
        Process process = cmdBuilder.start();
        // A new child process is started for every read, so each cache miss in the getters spawns
        // cat again.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
        String line;
        boolean getProcessor = false;
        boolean getArc = false;
        boolean getArc64 = false;
        while ((line = bufferedReader.readLine()) != null) {
            String[] str = line.split(":");
            // Case-insensitive and only the first match, so later per-core "processor" lines fall
            // through to the model name check.
            if (!getProcessor && str[0].toLowerCase().contains("processor")) {
                buffer = new StringBuilder(str[1].replace("\t", ""));
                getProcessor = true;
            } else if (str[0].trim().equals("model name")) {
                buffer.append("_");
                buffer.append(str[1]);
            }
            if (!getArc && str[0].toLowerCase().contains("cpu architecture")) {
                cpuArchitecture = str[1].replace("\t", "");
                getArc = true;
            }
            // Matches against the whole lowercased line, not just the key; the flag stops repeated
            // writes once found.
            if (getArc64 || !line.toLowerCase().contains("arch64")) continue;
            cpuArchBits = 1;
            getArc64 = true;
        }
        // With no arch64 anywhere it records 0, so a read that reaches this point always replaces
        // the -1 sentinel.
        if (!getArc64) {
            cpuArchBits = 0;
        }
        // Written only after the whole file is read, so an exception mid-read leaves cpuModel
        // unchanged.
        cpuModel = buffer.toString();
        bufferedReader.close();
    }

    private static void setQueryCount(String key, int value) {
        errorCounts.put(key, value);
    }

    public static String buildIdentifierString(Context context) {
        StringBuilder sb = new StringBuilder();
        String[] imeis = DeviceInfo.getImeiArray(context);
        if (imeis != null && imeis.length > 0) {
            if (!TextUtils.isEmpty(imeis[0])) {
                sb.append("imei1");
                sb.append("=");
                sb.append(imeis[0]);
                sb.append(";");
            }
            // Slot two is skipped when getImeiArray has blanked it as a duplicate of slot one.
            if (imeis.length > 1 && !TextUtils.isEmpty(imeis[1])) {
                sb.append("imei2");
                sb.append("=");
                sb.append(imeis[1]);
                sb.append(";");
            }
        }
        String androidId = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            sb.append("android_id");
            sb.append("=");
            sb.append(androidId);
            sb.append(";");
        }
        String mac = DeviceInfo.getMacAddress(context);
        if (!TextUtils.isEmpty(mac)) {
            sb.append("mac");
            sb.append("=");
            sb.append(mac);
            sb.append(";");
        }
        String ip = DeviceInfo.getIpAddress(context);
        if (!TextUtils.isEmpty(ip)) {
            sb.append("ip");
            sb.append("=");
            sb.append(ip);
            sb.append(";");
        }
        String qimei = DeviceInfo.getQimei();
        if (!TextUtils.isEmpty(qimei)) {
            sb.append("qimei");
            sb.append("=");
            sb.append(qimei);
            sb.append(";");
        }
        String qimei36 = DeviceInfo.getQimei36();
        if (!TextUtils.isEmpty(qimei36)) {
            sb.append("qimei36");
            sb.append("=");
            sb.append(qimei36);
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Appends "oaid=<value>;" after the joined identifiers when oaid is non-empty. Any exception
     * from the getters is printed and logged, and the whole result becomes "".
     */
    public static String buildIdentifierWithOaid(Context context) {
        try {
            if (TextUtils.isEmpty(DeviceInfo.getOaid())) {
                return DeviceInfo.buildIdentifierString(context);
            }
            return DeviceInfo.buildIdentifierString(context) + "oaid=" + DeviceInfo.getOaid() + ";";
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger.debug("YSDK buildImei2WithOAID \u8bbe\u5907\u4fe1\u606f\u9519\u8bef");
            return "";
        }
    }

    /**
     * Measures once, then returns the stored screenWidth*screenHeight on later calls even after
     * rotation. A null context or any throwable gives "" and leaves the fields at 0 for a later
     * retry.
     */
    public static String getScreenSize(Context context) {
        try {
            DisplayMetrics dm;
            // Recomputes only while either stored dimension is still 0.
            if (screenWidth == 0 || screenHeight == 0) {
                dm = context.getResources().getDisplayMetrics();
                if (dm == null) {
                    return "";
                }
                if (context == null|| context.getResources() == null || context.getResources().getConfiguration() == null) {
                    return "";
                }
                int orientation = context.getResources().getConfiguration().orientation;
                // Swapping stores the portrait size, so a 2400x1080
                // landscape reading becomes "1080*2400".
                if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    screenWidth = dm.widthPixels;
                    screenHeight = dm.heightPixels;
                } else {
                    screenHeight = dm.widthPixels;
                    screenWidth = dm.heightPixels;
                }
            }
            return screenWidth + "*" + screenHeight;
        }
        catch (Throwable e) {
            return "";
        }
    }

    public static String getAndroidId(final Context context) {
        return DeviceInfo.loadAndroidId(context);
    }

    /**
     * Checks the cache first; otherwise it counts an attempt and reads Settings.Secure android_id.
     * Only a non-empty result is cached, so a device that returns empty is read at most five
     * times, and from the sixth call on "" comes back without a read.
     */
    public static String loadAndroidId(Context context) {
        String value;
        if (!TextUtils.isEmpty(value = DeviceInfo.getCachedValue("ANDROID_ID"))) {
            return value;
        }
        if (DeviceInfo.isQueryLimited("ANDROID_ID")) {
            return "";
        }
        try {
            value = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        catch (Throwable t) {
            ReportHelper.reportError(null, t);
            value = "";
        }
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        cache.put("ANDROID_ID", value);
        return value;
    }

    /**
     * Reads the file ".aid" in the directory given by FileUtils.getBaseDir; the result is whatever
     * FileUtils.readFile returns for that path.
     */
    public static String readAidFile(Context context) {
        return FileUtils.readFile(FileUtils.getBaseDir(context) + "/.aid");
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Cached while non-empty. If the file has no "cpu architecture" line, the value stays "" and
     * every call reads /proc/cpuinfo again.
     */
    public static String getCpuArchitecture() {
        if (!TextUtils.isEmpty(cpuArchitecture)) {
            return cpuArchitecture;
        }
        DeviceInfo.loadCpuInfo();
        return cpuArchitecture;
    }

    /**
     * Cached once positive; the int field is widened to the long return type.
     */
    public static long getCpuCount() {
        if (cpuCount > 0) {
            return cpuCount;
        }
        try {
            cpuCount = Runtime.getRuntime().availableProcessors();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return cpuCount;
    }

    /**
     * Uses the same lazy pattern as getCpuArchitecture: an empty cpuModel triggers another read of
     * /proc/cpuinfo.
     */
    public static String getCpuModel() {
        if (!TextUtils.isEmpty(cpuModel)) {
            return cpuModel;
        }
        DeviceInfo.loadCpuInfo();
        return cpuModel;
    }

    /**
     * Builds an '&'-joined query string once and returns the cached copy afterwards, shaped like
     * "imei=&model=M&os=R&apilevel=29&network=N&sdcard=1&display=1080*2400&manu=F&wifi=T". Any
     * exception returns null and leaves deviceInfoCache null, so the next call rebuilds it.
     */
    public static String getDeviceInfoString(Context context) {
        try {
            if (deviceInfoCache == null) {
                WindowManager wm = (WindowManager)context.getSystemService("window");
                DisplayMetrics metrics = new DisplayMetrics();
                // The display part uses these metrics at the time of the first successful call,
                // not the portrait form from getScreenSize.
                wm.getDefaultDisplay().getMetrics(metrics);
                StringBuilder ret = new StringBuilder();

                ret.append("imei=").append(DeviceInfo.getImei(context));
                ret.append('&');

                ret.append("model=").append(Build.MODEL);
                ret.append('&');

                ret.append("os=").append(Build.VERSION.RELEASE);
                ret.append('&');

                ret.append("apilevel=").append(Build.VERSION.SDK_INT);
                ret.append('&');

                String network = NetworkUtils.getNetworkName(context);
                // Without this, StringBuilder.append would write the text "null" for a missing
                // network name.
                if (network == null) {
                    network = "";
                }

                ret.append("network=").append(network);
                ret.append('&');

                // Writes 1 only when the external storage state is exactly "mounted"; read-only or
                // absent storage gives 0.
                ret.append("sdcard=").append(Environment.getExternalStorageState().equals("mounted") ? 1 : 0);
                ret.append('&');

                ret.append("display=").append(metrics.widthPixels).append('*').append(metrics.heightPixels);
                ret.append('&');

                ret.append("manu=").append(Build.MANUFACTURER);

                ret.append("&");

                ret.append("wifi=").append(NetworkUtils.getActiveNetworkTypeName(context));

                deviceInfoCache = ret.toString();
            }
            return deviceInfoCache;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Cached once non-zero. A null context or missing metrics returns 0 without caching, so the
     * next call tries again.
     */
    public static float getDensity(Context context) {
        if (density != 0.0f) {
            return density;
        }
        DisplayMetrics dm = null;
        if (context != null) {
            dm = context.getResources().getDisplayMetrics();
        }
        if (dm != null) {
            density = dm.density;
            return density;
        }
        return 0.0f;
    }

    /**
     * Returns "" on API 29 (Q) and above without touching the cache. Otherwise the order is cache,
     * permission check, then attempt limit, so calls that fail the permission check never use up
     * attempts.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        String imei = DeviceInfo.getCachedValue("IMEI");
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        try {
            if (!PermissionUtils.hasPhoneStatePermission(context)) {
                return "";
            }
            if (DeviceInfo.isQueryLimited("IMEI")) {
                return "";
            }
            TelephonyManager manager = (TelephonyManager)context.getSystemService("phone");
            if (manager == null) {
                return "";
            }
            // Only a non-empty id is cached. A null from getDeviceId is returned as null, while an
            // exception leaves the "" from the cache miss and reports the error.
            String card = manager.getDeviceId();
            imei = card;
            if (!TextUtils.isEmpty(card)) {
                cache.put("IMEI", card);
            }
        }
        catch (Exception e) {
            ReportHelper.reportError(null, e);
        }
        return imei;
    }

    /**
     * The result always has two slots; with no permission, on API 29+, or with no
     * TelephonyManager, both slots are null.
     */
    public static String[] getImeiArray(Context mContext) {
        boolean permitted = PermissionUtils.hasPhoneStatePermission(mContext);
        if (!permitted) {
            return new String[2];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[2];
        }
        TelephonyManager telManager = (TelephonyManager)mContext.getSystemService("phone");
        if (telManager == null) {
            return new String[2];
        }
        String[] imeis = DeviceInfo.getImeiArrayFromManager(mContext, telManager);
        // A device that reports the same id in both slots keeps it once: {"A","A"} becomes
        // {"A",""}, so buildIdentifierString leaves out imei2.
        if (imeis.length == 2 && !TextUtils.isEmpty(imeis[0]) && !TextUtils.isEmpty(imeis[1]) && imeis[0].equals(imeis[1])) {
            imeis[1] = "";
        }
        return imeis;
    }

    /**
     * Used below API 23. It looks up getImei(int) declared on the manager's runtime class and
     * calls it for slots 0 and 1. getDeclaredMethod sees only methods declared on that exact
     * class, so a missing or failing method is reported and yields two null slots.
     */
    private static String[] getImeiArrayReflect(Context context) {
        try {
            if (!PermissionUtils.hasPhoneStatePermission(context)) {
                return new String[2];
            }
            TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
            if (tm == null) {
                return new String[2];
            }
            String[] ret = new String[2];
            Method method = tm.getClass().getDeclaredMethod("getImei", Integer.TYPE);
            method.setAccessible(true);
            ret[0] = (String)method.invoke(tm, 0);
            ret[1] = (String)method.invoke(tm, 1);
            return ret;
        }
        catch (Throwable t) {
            ReportHelper.reportError(null, t);
            return new String[2];
        }
    }

    /**
     * Chooses the per-slot call by API level: getImei(slot) from API 26, getDeviceId(slot) from
     * API 23, and reflection below that. An exception keeps whatever slots were already filled and
     * reports the error.
     */
    @SuppressLint("MissingPermission")
    private static String[] getImeiArrayFromManager(Context context, TelephonyManager telephonyManager) {
        String[] imeiArray = new String[2];
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imeiArray[0] = telephonyManager.getImei(0);
                imeiArray[1] = telephonyManager.getImei(1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imeiArray[0] = telephonyManager.getDeviceId(0);
                imeiArray[1] = telephonyManager.getDeviceId(1);
            } else {
                imeiArray = DeviceInfo.getImeiArrayReflect(context);
            }
            // TextUtils.isEmpty treats null and "" alike, so slots left null by any path fall back
            // to the single-id getDeviceId in slot 0.
            if (TextUtils.isEmpty(imeiArray[0]) && TextUtils.isEmpty(imeiArray[1])) {
                imeiArray[0] = telephonyManager.getDeviceId();
            }
        }
        catch (Throwable t) {
            ReportHelper.reportError(null, t);
        }
        return imeiArray;
    }

    /**
     * Follows the same gated sequence as getImei (API 29+ gives "", then cache, permission check,
     * attempt limit) but reads getSubscriberId and caches under IMSI. Its attempts are counted
     * apart from IMEI.
     */
    @SuppressLint("MissingPermission")
    public static String getImsi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        String imsi = DeviceInfo.getCachedValue("IMSI");
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        try {
            if (!PermissionUtils.hasPhoneStatePermission(context)) {
                return "";
            }
            if (DeviceInfo.isQueryLimited("IMSI")) {
                return "";
            }
            TelephonyManager manager = (TelephonyManager)context.getSystemService("phone");
            if (manager == null) {
                return "";
            }
            String card = manager.getSubscriberId();
            imsi = card;
            if (!TextUtils.isEmpty(card)) {
                cache.put("IMSI", card);
            }
        }
        catch (Exception e) {
            ReportHelper.reportError(null, e);
        }
        return imsi;
    }

    /**
     * Returns "" when the network-state permission check fails. Wi-Fi uses the address WifiManager
     * reports instead of scanning interfaces.
     */
    @SuppressLint("MissingPermission")
    public static String getIpAddress(Context context) {
        boolean permitted = PermissionUtils.hasNetworkStatePermission(context);
        if (!permitted) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo ni = cm.getActiveNetworkInfo();
        String ip = "";
        // For mobile and ethernet, the first non-loopback IPv4
        // address on any interface is used. Any other type, or no connection, gives "".
        if (ni != null && ni.isConnected()) {
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                ip = DeviceInfo.getMobileIp();
            } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                ip = DeviceInfo.getWifiIp(context);
            } else if (ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return DeviceInfo.getEthernetIp();
            }
        }
        return ip;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, taken from any
     * interface rather than only a cellular one. A SocketException or no match gives "".
     */
    private static String getMobileIp() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> addressEnumeration = networkInterface.getInetAddresses();
                while (addressEnumeration.hasMoreElements()) {
                    InetAddress address = addressEnumeration.nextElement();
                    if (address.isLoopbackAddress() || !(address instanceof Inet4Address)) continue;
                    return address.getHostAddress();
                }
            }
        }
        catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getWifiIp(Context mContext) {
        WifiManager wifiManager = (WifiManager)mContext.getSystemService("wifi");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return DeviceInfo.intToIp(ipAddress);
    }

    /**
     * Triggers a read only while the -1 sentinel remains; after a completed read the answer, 0 or
     * 1, is fixed.
     */
    public static int getCpuArch() {
        if (cpuArchBits != -1) {
            return cpuArchBits;
        }
        DeviceInfo.loadCpuInfo();
        return cpuArchBits;
    }

    private static String getEthernetIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isLoopbackAddress() || !(inetAddress instanceof Inet4Address)) continue;
                    return inetAddress.getHostAddress();
                }
            }
        }
        catch (SocketException ex) {
        }
        return "0.0.0.0";
    }

    /**
     * Tries WifiManager first, then the wlan0 interface scan, and returns the text "please open
     * wifi" when both give the placeholder. A null from WifiManager is returned as is, because it
     * does not equal the placeholder.
     */
    public static String getWifiMac(Context context) {
        if (!wifiPermitted) {
            return "";
        }
        String mac = DeviceInfo.getWifiMacAddress(context);
        if (!"02:00:00:00:00:00".equals(mac)) {
            return mac;
        }
        mac = DeviceInfo.readWlanMacFromInterfaces();
        if (!"02:00:00:00:00:00".equals(mac)) {
            return mac;
        }
        return "please open wifi";
    }

    /**
     * Produces two lowercase hex digits for a byte: padding and then keeping the last two
     * characters drops sign extension. So -16 becomes "00fffffff0" and ends as "f0", and 5 becomes
     * "005" and ends as "05".
     */
    private static String toHexByte(byte b) {
        String result = "00" + Integer.toHexString(b);
        int length = result.length();
        return result.substring(length - 2, length);
    }

    /**
     * Uses the application context's WifiManager; an empty or placeholder address falls back to
     * getWlanMacFromReflection. A missing WifiManager or any throwable gives "".
     */
    public static String getMacAddress(Context mContext) {
        if (!wifiPermitted) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager)mContext.getApplicationContext().getSystemService("wifi");
            if (wm != null) {
                WifiInfo wi = wm.getConnectionInfo();
                if (wi != null && !TextUtils.isEmpty(wi.getMacAddress())
                        && !wi.getMacAddress().equals(
                        "02:00:00:00:00:00")) {
                    return wi.getMacAddress();
                }
                return DeviceInfo.getWlanMacFromReflection();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * Calls getHardwareAddress through reflection on each interface and formats the first one
     * named wlan0 that has a byte[] address, e.g. {0x12, (byte)0xAB} gives "12:ab". Interfaces
     * with a null address are skipped, and a zero-length address throws inside the try and ends as
     * "".
     */
    private static String getWlanMacFromReflection() {
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                Class<?> interfaceClass = Class.forName("java.net.NetworkInterface");
                Method method = interfaceClass.getMethod("getHardwareAddress");
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    Object address = method.invoke(networkInterface);
                    if (!(address instanceof byte[]) || !networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] tmpaddressArray = (byte[])address;
                    StringBuffer tmpstrbuffer = new StringBuffer();
                    for (int i = 0; i < tmpaddressArray.length - 1; ++i) {
                        tmpstrbuffer.append(DeviceInfo.toHexByte(tmpaddressArray[i]));
                        tmpstrbuffer.append(":");
                    }
                    tmpstrbuffer.append(DeviceInfo.toHexByte(tmpaddressArray[tmpaddressArray.length - 1]));
                    Logger.debug("address", "getHardwareAddress name:" + networkInterface.getDisplayName() + " " + tmpstrbuffer.toString());
                    return tmpstrbuffer.toString();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    static {
        // ConcurrentHashMap rejects null values, which fits the rule that only non-empty results
        // are stored.
        cache = new ConcurrentHashMap<String, String>();
        errorCounts = new ConcurrentHashMap<String, Integer>();
        PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
        cpuModel = "";
        density = 0.0f;
        cpuCount = 0;
        cpuArchBits = -1;
        cpuArchitecture = "";
        screenHeight = 0;
        screenWidth = 0;
        wifiPermitted = false;
        deviceInfoCache = null;
        oaid = "";
    }
}
