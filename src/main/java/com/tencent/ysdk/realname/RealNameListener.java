/*
 * Empty type passed to showRegisterPage calls as their listener argument.
 */
package com.tencent.ysdk.realname;

public abstract interface RealNameListener
{
}
