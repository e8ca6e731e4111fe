/*
 * Receives broadcasts and, when NetworkUtils.checkNetState reports true for the given context,
 * calls App.changePicMode; nothing happens otherwise.
 */
package cn.com.lordelor.hongdou.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.brisarex.utils.NetworkUtils;
import cn.com.lordelor.hongdou.App;

public class ConnectionReceiver extends BroadcastReceiver {
	static final String			TAG							= "ConnectionReceiver";
	
	public static final String	CONNECTIVITY_CHANGE_ACTION	= "android.net.conn.CONNECTIVITY_CHANGE";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkUtils.checkNetState(context)) {
			App.changePicMode();
		}
	}
}
