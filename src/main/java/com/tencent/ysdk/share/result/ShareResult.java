/*
 * Plain result object for one share attempt. It has public mutable fields for the return code,
 * message, target ShareType, whether the content came from a screen capture, extra info and a URL.
 * No field is set or checked in this class.
 */
package com.tencent.ysdk.share.result;

/**
 * 分享结果
 */
public class ShareResult {
    /**
     * 分享结果码
     */
    public int retCode;
    /**
     * 分享结果信息
     */
    public String retMsg;
    /**
     * 分享方式
     */
    public ShareType shareType;
    /**
     * 是否为截屏分享
     */
    public boolean fromCapture;
    /**
     * 扩展信息
     */
    public String extInfo;
    /**
     * URL
     */
    public String url;

    @Override
    public String toString() {
        // The label reads ShareRet and fromCapture prints as isFromCap. String fields are wrapped
        // in single quotes, so a null shows as 'null'.
        return "ShareRet{" +
                "retCode=" + this.retCode +
                ", retMsg='" + this.retMsg + '\'' +
                ", shareType=" + this.shareType +
                ", isFromCap=" + this.fromCapture +
                ", extInfo='" + this.extInfo + '\'' +
                ", url='" + this.url + '\'' +
                '}';
    }

    /**
     * 分享类型
     */
    public enum ShareType {
        /**
         * 分享给微信好友 截屏分享
         */
        WXFriend_Screen_Capture,
        /**
         * 分享给微信朋友圈 截屏分享
         */
        WXTimeLine_Screen_Capture,
        /**
         * 分享给QQ好友 截屏分享
         */
        QQFriend_Screen_Capture,
        /**
         * 分享给QZone 截屏分享
         */
        QZone_Screen_Capture,
        /**
         * 分享给微信朋友
         */
        WXFriend,
        /**
         * 分享给微信朋友圈
         */
        WXTimeLine,
        /**
         * 分享给QQ好友
         */
        QQFriend,
        /**
         * 分享给QZone
         */
        QZone,
        /**
         * 分享给BBS
         */
        BBS,
        /**
         * 分享给微信朋友 链接分享
         */
        WXFriendURL,
        /**
         * 分享给微信朋友圈 链接分享
         */
        WXTimeLineURL,
        /**
         * 分享给QQ好友 链接分享
         */
        QQFriendURL,
        /**
         * 分享给QZone 链接分享
         */
        QZoneURL,
    }
}
