/*
 * Lists login platforms by integer code, and the constructor gives each one a short tag and a
 * longer alias. fromCode maps codes 1 to 8 back to their constants, and any other code gives None.
 * For example, WX has code 2, tag "wx" and alias "wechat".
 */
package com.tencent.ysdk.framework.model;

public enum PlatformType {
    None(0),
    QQ(1),
    WX(2),
    QZone(3),
    MyApp(4),
    QQBrowser(5),
    Game3366(6),
    Guest(7),
    FreeLogin(8);
    
    private String alias;
    private int code;
    private String tag;

    /**
     * The switch picks a case by its label, so putting default before 7 and 8 does not change the
     * result. Only None, with code 0, reaches default, and it gets tag "desktop" and alias
     * "desktop_m". Guest and FreeLogin use their tag as their alias.
     */
    PlatformType(int code) {
        String alias;
        this.code = 0;
        this.tag = "";
        this.alias = "";
        switch (code) {
            case 1:
                this.tag = "qq";
                alias = "qq_m";
                break;
            case 2:
                this.tag = "wx";
                alias = "wechat";
                break;
            case 3:
                this.tag = "qzone";
                alias = "qzone_m";
                break;
            case 4:
                this.tag = "myapp";
                alias = "myapp_m";
                break;
            case 5:
                this.tag = "qqbrowser";
                alias = "qqbrowser_m";
                break;
            case 6:
                this.tag = "3366";
                alias = "3366_m";
                break;
            default:
                this.tag = "desktop";
                alias = "desktop_m";
                break;
            case 7:
                this.tag = "guest";
                alias = this.tag;
                break;
            case 8:
                this.tag = "freelogin";
                alias = this.tag;
                break;
        }
        this.code = code;
        this.alias = alias;
    }

    /**
     * For example, fromCode(0) and fromCode(9) both return None, whose getCode() is 0.
     */
    public static PlatformType fromCode(int code) {
        switch (code) {
            case 1:
                return QQ;
            case 2:
                return WX;
            case 3:
                return QZone;
            case 4:
                return MyApp;
            case 5:
                return QQBrowser;
            case 6:
                return Game3366;
            case 7:
                return Guest;
            case 8:
                return FreeLogin;
            default:
                return None;
        }
    }

    public String getAlias() {
        return this.alias;
    }

    public int getCode() {
        return this.code;
    }

    public String getTag() {
        return this.tag;
    }
}
