/*
 * Response for an unfollow request. After an error-free task with server code 0, it removes the
 * local messages and the last-message entry tied to the sp code of the SpEntity given at
 * construction.
 */
package com.renrarix.xxt.http.response.sp;

import android.content.Context;

import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

public class NoFollowResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private SpEntity mSpEntity;

	public NoFollowResponse(SpEntity se) {
		mSpEntity = se;
	}

	public SpEntity getSpEntity() {
		return mSpEntity;
	}

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		// Any task error leaves local messages in place.
		if (getTaskError() != AsyncTask.TaskError.NONE) {
			return;
		}
		// A nonzero code keeps all local data; on success, messages are matched by the sp code in
		// string form.
		if (getBaseEntity().getCode() == 0) {
			// 成功后删除相应的个人信息
			MessageSet.clearMessages(context, ""+mSpEntity.getSpCode());
			// Unlike the call above, this one takes the sp code itself rather than its string
			// form.
			LastMessageSet.deleteMessage(context, mSpEntity.getSpCode());
		}
	}

}
