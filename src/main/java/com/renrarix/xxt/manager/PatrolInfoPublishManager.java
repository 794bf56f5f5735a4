/*
 * Checks PatrolInfoSet every 15 seconds for a stored patrol record and passes any record found to
 * a PublishPatrolInfoTask running in the background. The constructor starts that task; start
 * begins the message loop, and handleMessage checks and then reschedules itself. onDestory removes
 * the pending message and interrupts the task, which ends both.
 */
package com.renrarix.xxt.manager;

import android.content.Context;
import android.os.Message;

import com.renrarix.xxt.asynctask.PublishPatrolInfoTask;
import com.renrarix.xxt.data.database.patrol.PatrolInfoSet;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;

public class PatrolInfoPublishManager implements HandlerCallback {

	public static final int MSG_CHECK_PATROL_PUBLISH = 1;

	private Context mContext;

	private NormalHandler<HandlerCallback> mHandler;

	private PublishPatrolInfoTask mPublishPatrolInfoTask;

	public PatrolInfoPublishManager(Context context) {
		super();
		mContext = context;
		mHandler = new NormalHandler<HandlerCallback>(this);
		mPublishPatrolInfoTask = new PublishPatrolInfoTask(context);
		mPublishPatrolInfoTask.start();
	}

	public void start() {
		// Dropping a pending check before sending one keeps exactly one polling loop, however
		// often start is called.
		mHandler.removeMessages(MSG_CHECK_PATROL_PUBLISH);
		mHandler.sendEmptyMessage(MSG_CHECK_PATROL_PUBLISH);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_CHECK_PATROL_PUBLISH) {
			checkPublish();
			mHandler.removeMessages(MSG_CHECK_PATROL_PUBLISH);
			// Queues the next check 15000 ms ahead after every run, found or not.
			mHandler.sendEmptyMessageDelayed(MSG_CHECK_PATROL_PUBLISH, 15000);
		}
	}

	private void checkPublish() {
		PatrolInfoEntity patrolInfoEntity = PatrolInfoSet.getPatrolInfoEntity(mContext);
		// A null record leaves the task untouched until the next check.
		if (patrolInfoEntity == null) {
			return;
		}
		mPublishPatrolInfoTask.setPatrolInfoEntity(patrolInfoEntity);
	}

	public void onDestory() {
		// With the message removed first, no further check runs after the task is interrupted.
		mHandler.removeMessages(MSG_CHECK_PATROL_PUBLISH);
		mPublishPatrolInfoTask.interrupt();
	}
}
