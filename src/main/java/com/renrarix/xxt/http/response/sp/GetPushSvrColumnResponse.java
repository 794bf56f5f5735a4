/*
 * Response for an sp column request. After an error-free task with server code 0, it caches the
 * column list as a JSON string keyed by the sp id given at construction.
 */
package com.renrarix.xxt.http.response.sp;

import android.content.Context;

import com.renrarix.xxt.data.entity.sp.SpColumnListEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

public class GetPushSvrColumnResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private int mSpId = 0;

	public GetPushSvrColumnResponse(int spId) {
		mSpId = spId;
	}
	
	public int getSpId() {
		return mSpId;
	}
	
	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		// On any task error nothing is cached, and earlier data stays.
		if (getTaskError() != AsyncTask.TaskError.NONE) {
			return;
		}
		SpColumnListEntity entity = (SpColumnListEntity) getBaseEntity();
		if (entity.getCode() == 0) {
			ShareManager.setSpItemColumn(context, mSpId, entity.getJsonString());
		}
	}
	
}
