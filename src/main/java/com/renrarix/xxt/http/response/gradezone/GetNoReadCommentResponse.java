package com.renrarix.xxt.http.response.gradezone;

import android.content.Context;

import com.renrarix.xxt.data.database.gradezone.GZNewSet;
import com.renrarix.xxt.data.entity.gradezone.GZCommentEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewListEntity;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

public class GetNoReadCommentResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mClassID;

	/**
	 * Keeps the class whose unread comments were asked for; saveDataToDB marks them read there.
	 */
	public GetNoReadCommentResponse(int classID) {
		super();
		mClassID = classID;
	}

	public int getClassID() {
		return mClassID;
	}

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		if (getTaskError() != AsyncTask.TaskError.NONE) {
			return;
		}
		GZNewListEntity entity = (GZNewListEntity) getBaseEntity();
		if (entity.getCode() != 0) {
			return;
		}
		// The newest comment id received becomes the last one read of this class.
		long maxCommentId = 0;
		for (GZNewEntity gzNewEntity : entity.getGZNews()) {
			for (GZCommentEntity comment : gzNewEntity.getComments()) {
				if (comment.getId() > maxCommentId) {
					maxCommentId = comment.getId();
				}
			}
		}
		if (maxCommentId > 0) {
			GZNewSet.updateGZNewComment(context, mClassID, maxCommentId);
		}
	}
}
