/*
 * Handler that forwards each message to a callback it holds only weakly, so queued messages do not
 * keep the callback alive; once the callback is collected, messages are dropped.
 */
package com.renrarix.xxt.util.io;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class NormalHandler<T extends HandlerCallback> extends Handler {

	private WeakReference<T> mCallObect;
	
	public NormalHandler(T t){
		this.mCallObect = new WeakReference<T>(t);
	}
	
	@Override
	public void handleMessage(Message msg) {
		HandlerCallback callback = mCallObect.get();
		if(callback != null && msg != null){
			callback.handleMessage(msg);
		}
	}

	
}
