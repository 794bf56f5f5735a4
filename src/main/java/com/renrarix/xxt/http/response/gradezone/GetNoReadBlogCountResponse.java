/*
 * After a request finishes, stores the parsed unread list through GZNewSet. The write is skipped
 * when the task reported an error or when the entity's code is not 0.
 */
package com.renrarix.xxt.http.response.gradezone;

import android.content.Context;

import com.renrarix.xxt.data.database.gradezone.GZNewSet;
import com.renrarix.xxt.data.entity.gradezone.GZUnreadListEntity;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

public class GetNoReadBlogCountResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public GetNoReadBlogCountResponse() {
		super();
	}

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		if (getTaskError() != AsyncTask.TaskError.NONE) {
			return;
		}
		// The cast needs the request to have parsed its body into a GZUnreadListEntity; any other
		// entity type throws ClassCastException here.
		GZUnreadListEntity entity = (GZUnreadListEntity) getBaseEntity();
		// The unread blog and comment counts of each class are stored for the badges.
		if (entity.getCode() == 0) {
			GZNewSet.updateGZUnreads(context, entity.getGZUnreads());
		}
	}
}
