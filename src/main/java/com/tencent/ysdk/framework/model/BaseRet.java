/*
 * Holds a result code, a flag, a message and an error code, starting at 1, -1, "" and -1, and can
 * be built as a copy of another result.
 */
package com.tencent.ysdk.framework.model;

public class BaseRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int errorCode = -1;

    public BaseRet() {
    }

    public BaseRet(BaseRet baseRet) {
        if (baseRet != null) {
            this.ret = baseRet.ret;
            this.flag = baseRet.flag;
            this.msg = baseRet.msg;
            this.errorCode = baseRet.errorCode;
        }
    }

    /**
     * Unlike the copy constructor, this leaves errorCode unchanged, and a null argument changes
     * nothing.
     */
    public void copyFrom(BaseRet baseRet) {
        if (baseRet != null) {
            this.ret = baseRet.ret;
            this.flag = baseRet.flag;
            this.msg = baseRet.msg;
        }
    }

    public String toString() {
        return "BaseRet{ret=" + this.ret + ", flag=" + this.flag + ", msg='" + this.msg + "', errorCode=" + this.errorCode + '}';
    }
}
