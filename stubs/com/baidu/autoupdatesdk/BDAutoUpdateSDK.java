/*
 * Stand-in for the vendor's auto-update SDK: no registry serves it and its update server can't be
 * reached here. The silent check finds no update, so, as the real one does for a current app, it
 * shows nothing.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {
	public static void silenceUpdateAction(Context context) {
	}
}
