/*
 * Pairs an int state with a wrong-book id kept as a String; both are fixed at construction and
 * read back through getters, and neither is checked or converted.
 */
package com.renrarix.xxt.http.response.wrongbook;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * 更新上传图片后就收到的id
 */
public class UpdateBookIdResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mState;

	private String mWrongBookId;

	public UpdateBookIdResponse(int state, String wrongBookId) {
		super();
		mState = state;
		mWrongBookId = wrongBookId;
	}

	public int getState() {
		return mState;
	}

	public String getWrongBookId() {
		return mWrongBookId;
	}
}
