/*
 * Result of a user-information query: the platform, the type and the people found; toString gives
 * only how many persons there are, not their details.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.model.BaseRet;

import java.util.Vector;

/**
 * 用户信息查询结果
 */
public class UserRelationRet extends BaseRet {
    public int platform;
    public int type;
    public Vector<RelationInfo> persons = new Vector<>();

    @Override
    public String toString() {
        return "UserRelationRet{platform=" + platform + ", type=" + type + ", persons=" + persons.size() + ", " + super.toString() + '}';
    }
}
