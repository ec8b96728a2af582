/*
 * Reads the native network type and range-checks type codes; any native value other than 1, 2 or 3
 * becomes 0, so -1 or 4 both give 0.
 */
package httpdns.base;

import com.tencent.msdk.dns.base.jni.NativeNetwork;

/**
 * 网络类型
 *
 */
public final class NetworkType {

    /**
     * 检测网络类型是否有效
     */
    public static boolean isValidNetworkType(int type) {
        return type >= 0 && type <= 3;
    }

    /**
     * 取当前网络类型，非1、2、3时返回0
     */
    public static int getNetworkType() {
        int type = NativeNetwork.getType();
        if (1 != type && 2 != type && 3 != type) {
            return 0;
        } else {
            return type;
        }
    }

}
