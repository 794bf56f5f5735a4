/*
 * Receives app broadcasts that BroadcastManager has turned into Message objects.
 */
package com.renrarix.xxt.util.manager;

import android.os.Message;

public interface BroadcastListener {

	/* 广播通知 */
	public void notifyBroadcast(Message msg);
}
