/*
 * The package-private listener the view holds; it adds nothing beyond start from Startable.
 */
package com.tencent.ysdk.msgbox;

import com.tencent.ysdk.callback.Startable;

interface MsgBoxListener extends Startable {

}
