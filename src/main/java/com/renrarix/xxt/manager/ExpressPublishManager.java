/*
 * Polls local storage for a queued express entry every 15 seconds and hands it to a background
 * publishing task. The constructor creates and starts the task; start posts the first check, and
 * each handled check reads PublishExpressSet and then schedules the next one. onDestory ends the
 * polling and interrupts the task.
 */
package com.renrarix.xxt.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.xxt.asynctask.PublishExpressTask;
import com.renrarix.xxt.data.database.acexpress.PublishExpressSet;
import com.renrarix.xxt.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;

public class ExpressPublishManager implements HandlerCallback {

	public static final int MSG_CHECK_EXPRESS_PUBLISH = 1;

	private Context mContext;

	private NormalHandler<HandlerCallback> mHandler;

	private PublishExpressTask mPublishExpressTask;

	public ExpressPublishManager(Context context) {
		super();
		mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		mPublishExpressTask = new PublishExpressTask(context);
		mPublishExpressTask.start();
	}

	public void start() {
		// Removing any pending check first keeps a single polling chain even when start is called
		// more than once.
		mHandler.removeMessages(MSG_CHECK_EXPRESS_PUBLISH);
		mHandler.sendEmptyMessage(MSG_CHECK_EXPRESS_PUBLISH);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_CHECK_EXPRESS_PUBLISH) {
			checkPublish();
			mHandler.removeMessages(MSG_CHECK_EXPRESS_PUBLISH);
			// The next check runs 15000 ms (15 seconds) after this one, whether or not an entry
			// was found.
			mHandler.sendEmptyMessageDelayed(MSG_CHECK_EXPRESS_PUBLISH, 15000);
		}
	}

	private void checkPublish() {
		ExpressEntity expressEntity = PublishExpressSet.getExpressEntity(mContext);
		// With nothing stored, the task is not touched this round.
		if (expressEntity == null) {
			return;
		}
		mPublishExpressTask.setExpressEntity(expressEntity);
	}

	public void onDestory() {
		// Cancelling the pending check stops the loop, so no later check reaches the interrupted
		// task.
		mHandler.removeMessages(MSG_CHECK_EXPRESS_PUBLISH);
		mPublishExpressTask.interrupt();
	}
}
