/*
 * One menu tab: inflates the item layout and exposes its icon, title and red-dot views to classes
 * in the same package, which fill them in.
 */
package com.tencent.ysdk.floatmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ui.res.ResUtil;

public class MenuItemView extends RelativeLayout {
    protected ImageView iconView;
    protected TextView titleView;
    protected ImageView redView;


    public MenuItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_icon_item_view"), this);
        init();
    }

    private void init() {
        iconView = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_item_icon"));
        titleView = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_item_word"));
        redView = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_item_red"));

    }

    /**
     * A hidden dot uses INVISIBLE rather than GONE, so the dot keeps its space and the tab's
     * layout does not shift when the dot toggles.
     */
    public void setRed(boolean isShow) {
        if (isShow) {
            redView.setVisibility(VISIBLE);
        } else {
            redView.setVisibility(INVISIBLE);
        }
    }

}
