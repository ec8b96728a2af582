/*
 * Holds one Baidu NativeResponse in a mutable public field. The view factory, the click listeners
 * and the native ad wrapper all reach the response through it.
 */
package channel.baidu.ads.wrapper;

import com.baidu.mobads.sdk.api.NativeResponse;

public class NativeResponseHolder {
    public NativeResponse response;

    public NativeResponseHolder(NativeResponse response) {
        this.response = response;
    }
}
