/*
 * Click listener that forwards a tap to the held response's privacy action; the view factory sets
 * it on the privacy link of app ads.
 */
package channel.baidu.ads.wrapper;

import android.view.View;

public final class PrivacyClickListener implements View.OnClickListener {

    public final NativeResponseHolder wrapper;

    public PrivacyClickListener(NativeResponseHolder wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(View v) {
        wrapper.response.privacyClick();
    }
}
