/*
 * Holds one menu entry as the module uses it: the game looks items up by outer tag, red-point
 * notices map through the inner tag, and url is the page opened for the item.
 */
package com.tencent.ysdk.immersiveicon.data;

public class IconMenuItem {
    private String outerTag;
    private String innerTag;
    private String url;
    private String extra;
    /**
     * When true, opening the item hands its inner tag and extra to the red-point manager.
     */
    private boolean red;

    public String getOuterTag() {
        return outerTag;
    }

    public String getInnerTag() {
        return innerTag;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isRed() {
        return red;
    }

    public void setOuterTag(String outTag) {
        this.outerTag = outTag;
    }

    public void setInnerTag(String innerTag) {
        this.innerTag = innerTag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRed(boolean red) {
        this.red = red;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
