/*
 * Click listener, used on both logos of the feed view, that forwards a tap to the held response's
 * union-logo action.
 */
package channel.baidu.ads.wrapper;

import android.view.View;

public final class UnionLogoClickListener implements View.OnClickListener {

    public final NativeResponseHolder wrapper;

    public UnionLogoClickListener(NativeResponseHolder wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(View v) {
        wrapper.response.unionLogoClick();
    }
}
