/*
 * Stand-in for the Facebook Android SDK 3 RequestBatch: runs its requests' callbacks, then the
 * batch callbacks, on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
	private final Request[] requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(Request... requests) {
		this.requests = requests;
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests)
					request.complete();
				for (Callback callback : callbacks)
					callback.onBatchCompleted(RequestBatch.this);
			}
		});
	}

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}
}
