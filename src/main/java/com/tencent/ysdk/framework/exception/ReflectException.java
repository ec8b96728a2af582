/*
 * Unchecked, so Reflector can throw it when no plugin is loaded.
 */
package com.tencent.ysdk.framework.exception;

/**
 * Function: 反射失败异常
 */
public class ReflectException extends RuntimeException {

    public ReflectException(String message) {
        super(message);
    }
}
