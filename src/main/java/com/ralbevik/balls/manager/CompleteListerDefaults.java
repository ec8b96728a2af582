/*
 * Holds a static checkComplete hook whose body does nothing with its arguments.
 */
package com.ralbevik.balls.manager;

/**
 * RemoteManager.CompleteLister 的默认实现
 */

public final class CompleteListerDefaults {
    public static void checkComplete(RemoteManager.CompleteLister completeLister, String key) {
    }
}
