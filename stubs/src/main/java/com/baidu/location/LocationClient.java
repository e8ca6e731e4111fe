/*
 * Stand-in for Baidu location's LocationClient (com.baidu.location), which no registry serves.
 * There is no positioning source here (no GPS, cell or Wi-Fi scan, no location server): each
 * start() reports one failed result to every registered listener on the main thread, then the
 * client stops, so a later start() tries again.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationClient {

	private static final String TAG = "LocationClient";
	/** 定位失败（无可用的定位来源） */
	private static final int LOC_TYPE_FAILED = 167;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			started = false;
			BDLocation result = new BDLocation(LOC_TYPE_FAILED, null);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(result);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * The option is kept only for the log line in start(); nothing here reads its mode, coordinate
	 * type or address flag. Baidu's client positions according to these settings.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		Log.w(TAG, "start (" + option + ") in " + context.getPackageName()
				+ ": no positioning source, reporting type " + LOC_TYPE_FAILED);
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
