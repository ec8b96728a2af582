/*
 * Callback that receives the result of a user-information query.
 */
package com.tencent.ysdk.module.user;

/**
 * 用户信息查询监听
 */
public interface RelationListener {
    void OnRelationNotify(UserRelationRet userRelationRet);
}
