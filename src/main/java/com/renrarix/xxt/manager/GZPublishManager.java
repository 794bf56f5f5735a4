/*
 * Checks every 15 seconds for a stored grade-zone post from PublishNewSet and passes any it finds
 * to a PublishNewTask. The task starts when the manager is constructed; start sends the first
 * check message, and handleMessage reschedules itself after each check. onDestory cancels the
 * pending message and interrupts the task.
 */
package com.renrarix.xxt.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.xxt.asynctask.PublishNewTask;
import com.renrarix.xxt.data.database.gradezone.PublishNewSet;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;

public class GZPublishManager implements HandlerCallback {

	public static final int MSG_CHECK_GZ_PUBLISH = 1;

	private Context mContext;

	private NormalHandler<HandlerCallback> mHandler;

	private PublishNewTask mPublishNewTask;

	public GZPublishManager(Context context) {
		super();
		mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		mPublishNewTask = new PublishNewTask(context);
		mPublishNewTask.start();
	}

	public void start() {
		// Clearing a queued message before sending keeps only one check chain alive.
		mHandler.removeMessages(MSG_CHECK_GZ_PUBLISH);
		mHandler.sendEmptyMessage(MSG_CHECK_GZ_PUBLISH);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_CHECK_GZ_PUBLISH) {
			checkPublish();
			mHandler.removeMessages(MSG_CHECK_GZ_PUBLISH);
			// Rescheduling happens after every check, so polling continues until onDestory removes
			// the message.
			mHandler.sendEmptyMessageDelayed(MSG_CHECK_GZ_PUBLISH, 15000);
		}
	}

	private void checkPublish() {
		GZNewEntity gzNewEntity = PublishNewSet.getGZNewEntity(mContext);
		// A null result means nothing is waiting, and the task is left as it is.
		if (gzNewEntity == null) {
			return;
		}
		mPublishNewTask.setGZNewEntity(gzNewEntity);
	}

	public void onDestory() {
		mHandler.removeMessages(MSG_CHECK_GZ_PUBLISH);
		mPublishNewTask.interrupt();
	}
}
