package com.tencent.ysdk.framework.exception;

/**
 * Function: wraps another exception as an unchecked one
 */
public class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
