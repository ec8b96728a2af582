/*
 * Click listener that forwards a tap to the held response's permission action; the view factory
 * sets it on the permission link of app ads.
 */
package channel.baidu.ads.wrapper;

import android.view.View;

public final class PermissionClickListener implements View.OnClickListener {

    public final NativeResponseHolder wrapper;

    public PermissionClickListener(NativeResponseHolder wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(View v) {
        wrapper.response.permissionClick();
    }

}
