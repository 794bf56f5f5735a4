/*
 * Receives messages that NormalHandler forwards, so callers need not subclass Handler.
 */
package com.renrarix.xxt.util.io;

import android.os.Message;

public interface HandlerCallback {

	public void handleMessage(Message msg);
}
