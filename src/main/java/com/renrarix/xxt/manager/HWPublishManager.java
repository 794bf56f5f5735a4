/*
 * Hands a stored homework entry to a background PublishHWTask, checking PublishNewHWSet every 15
 * seconds. The task is started in the constructor, start posts the first check, and each handled
 * message checks and then queues the next check. onDestory stops the cycle and interrupts the
 * task.
 */
package com.renrarix.xxt.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.xxt.asynctask.PublishHWTask;
import com.renrarix.xxt.data.database.homework.PublishNewHWSet;
import com.renrarix.xxt.data.entity.homework.HomeworkEntity;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;

public class HWPublishManager implements HandlerCallback {

	public static final int MSG_CHECK_HW_PUBLISH = 1;

	private Context mContext;

	private NormalHandler<HandlerCallback> mHandler;

	private PublishHWTask mPublishHWTask;

	public HWPublishManager(Context context) {
		super();
		mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		mPublishHWTask = new PublishHWTask(context);
		mPublishHWTask.start();
	}

	public void start() {
		// Any waiting check is removed first so repeated start calls do not create parallel
		// polling loops.
		mHandler.removeMessages(MSG_CHECK_HW_PUBLISH);
		mHandler.sendEmptyMessage(MSG_CHECK_HW_PUBLISH);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_CHECK_HW_PUBLISH) {
			checkPublish();
			mHandler.removeMessages(MSG_CHECK_HW_PUBLISH);
			// The loop keeps itself going by posting the next check 15000 ms later after every
			// run.
			mHandler.sendEmptyMessageDelayed(MSG_CHECK_HW_PUBLISH, 15000);
		}
	}

	private void checkPublish() {
		HomeworkEntity homeworkEntity = PublishNewHWSet.getHomeworkEntity(mContext);
		// No stored homework means the task receives nothing this round.
		if (homeworkEntity == null) {
			return;
		}
		mPublishHWTask.setHomeworkEntity(homeworkEntity);
	}

	public void onDestory() {
		mHandler.removeMessages(MSG_CHECK_HW_PUBLISH);
		mPublishHWTask.interrupt();
	}
}
