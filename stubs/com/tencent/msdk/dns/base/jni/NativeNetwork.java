// Stand-in for the HTTP-DNS library's native network probe (a JNI library): reports the IP stack
// from the machine's network interfaces instead (0 none, 1 IPv4, 2 IPv6, 3 both).
package com.tencent.msdk.dns.base.jni;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class NativeNetwork {

    /** The families that some interface that is up has a routable (not loopback or link-local) address of. */
    public static int getType() {
        int type = 0;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return 0;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        type |= address instanceof Inet6Address ? 2 : 1;
                    }
                }
            }
        } catch (SocketException e) {
            return 0;
        }
        return type;
    }
}
