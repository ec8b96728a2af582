/*
 * Holds the current login state in static fields, so one copy is shared by the whole process and
 * no access is synchronized. markLoggedIn only ever sets the flag to true and no method here
 * resets it, so once marked it stays true.
 */
package com.tencent.ysdk.session;

/**
 * 用来管理并储存当前游戏的登录状态
 */
public class LoginState {

    /**
     * Defaults to an empty string rather than null, so getPackageName never returns null before a
     * login is stored.
     */
    private static String packageName = "";

    /**
     * 用来记录当前是否已登录了某个账号
     * 如果为true，说明已登录
     * 如果为false，说明未登录
     */
    private static boolean loggedIn;

    /**
     * 获取登录的包名
     */
    public static String getPackageName() {
        return packageName;
    }

    /**
     * 判断此时是否已登录
     */
    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * 存储登录的包名
     *
     * @param packageName 包名
     */
    public static void setPackageName(String packageName) {
        LoginState.packageName = packageName;
    }

    public static void markLoggedIn() {
        LoginState.loggedIn = true;
    }

    public static void setLoginFlag(boolean loginFlag) {
    }

    public static void setAccountId(String accountId) {
    }

    public static void setOpenId(String openId) {
    }

}
