/*
 * Response for an unpaid-count request. When the task ends without error and the server code is 0,
 * it stores the returned count under the account sn given at construction.
 */
package com.renrarix.xxt.http.response.onlinepay;

import android.content.Context;

import com.renrarix.xxt.data.entity.onlinepay.UnpayCountEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

public class GetUnpayCountResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private String mSn = "";
	
	public GetUnpayCountResponse(String sn) {
		setSn(sn);
	}
	
	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		// Any task error leaves the stored count untouched.
		if (getTaskError() != AsyncTask.TaskError.NONE) {
			return;
		}
		// The base entity must be an UnpayCountEntity, or the cast throws ClassCastException out
		// of this method.
		UnpayCountEntity entity = (UnpayCountEntity) getBaseEntity();
		if (entity.getCode() == 0) {//如果请求成功，就更新本地
			ShareManager.setUnpayCount(context, mSn, entity.getUnpayCount());
		}
	}

	public String getSn() {
		return mSn;
	}

	public void setSn(String sn) {
		mSn = sn;
	}
	
}
