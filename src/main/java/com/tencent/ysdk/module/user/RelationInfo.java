/*
 * Profile fields of one user from a relation query; every field starts as an empty string rather
 * than null.
 */
package com.tencent.ysdk.module.user;

/**
 * 用户信息
 */
public class RelationInfo {
    public String openId = "";
    public String userId = "";
    public String nickName = "";
    public String gender = "";
    public String pictureUrl = "";
    public String pictureLarge = "";
    public String pictureMiddle = "";
    public String pictureSmall = "";
    public String country = "";
    public String province = "";
    public String city = "";
}
