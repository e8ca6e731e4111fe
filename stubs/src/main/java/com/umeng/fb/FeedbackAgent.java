/*
 * Stand-in for Umeng's FeedbackAgent (com.umeng.fb), which no registry serves. No feedback service
 * is reachable here: both calls say so in the log.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
		Log.w(TAG, "sync from " + context.getClass().getSimpleName() + ": no feedback service reachable");
	}

	public void startFeedbackActivity() {
		Log.w(TAG, "startFeedbackActivity from " + context.getClass().getSimpleName()
				+ ": no feedback service reachable");
	}
}
