package com.tencent.ysdk.module.user;

/**
 * 用户信息
 */
public class RelationInfo {
    public String openId = "";
    public String nickName = "";
    public String pictureUrl = "";
}
