/*
 * Draws the drop target for removing the float icon: a layout with a remove icon and a close
 * label. While something hovers over it, the icon grows and switches to a focus image. setFocused
 * changes the look only when the state really changes, which it tracks in highlighted. isInside
 * tests a screen-coordinate point against the icon's current on-screen rectangle.
 */
package com.tencent.ysdk.floatmenu;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ui.res.ResUtil;

public class EdgeContainer extends RelativeLayout {

    public boolean focused;

    private ImageView removeIcon;
    private TextView closeText;

    /**
     * The same Rect is reused for every hit test, so callers of getMoveEdge get this one object,
     * and the next call overwrites it.
     */
    private Rect moveEdge = new Rect();
    private boolean highlighted = false;

    public EdgeContainer(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_icon_floatmenu_bg"), this);

        removeIcon = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_movetoremove_icon"));
        closeText = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_close_text"));

    }

    /**
     * Repeated calls with the same value do nothing, so this can be called on every move event.
     * Gaining focus enlarges the icon from 170 to 190 px and hides the label; losing focus
     * restores both.
     */
    public void setFocused(boolean focus){
        if(focus){
            if(!highlighted){
                removeIcon.setImageResource(ResUtil.getDrawableId("com_tencent_ysdk_icon_remove_focus"));
                ViewGroup.LayoutParams params=removeIcon.getLayoutParams();
                params.width=190;
                params.height=190;
                removeIcon.setLayoutParams(params);
                closeText.setVisibility(INVISIBLE);
                highlighted = true;
            }
        }else{
            if(highlighted){
                highlighted = false;
                removeIcon.setImageResource(ResUtil.getDrawableId("com_tencent_ysdk_icon_remove"));
                ViewGroup.LayoutParams params=removeIcon.getLayoutParams();
                params.width=170;
                params.height=170;
                removeIcon.setLayoutParams(params);
                closeText.setVisibility(VISIBLE);
            }
        }
    }

    public Rect getMoveEdge() {
        // Measures only the remove icon, not the whole container, so only the icon's area counts
        // as a drop hit.
        removeIcon.getGlobalVisibleRect(moveEdge);
        return moveEdge;
    }

    /**
     * x and y must be in screen coordinates to match the global rectangle.
     */
    public boolean isInside(int x, int y) {
        return getMoveEdge().contains(x, y);
    }

}
