/*
 * Holds three values set once in the constructor and read back through getters: a long book id, an
 * image id string and an int type.
 */
package com.renrarix.xxt.http.response.wrongbook;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetWrongBookResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private long mWrongBookId;

	private String mImageId;

	private int mType;

	/**
	 * The parameter wrongId fills mWrongBookId; no value is checked or changed on the way in.
	 */
	public GetWrongBookResponse(long wrongId, String imageId, int type) {
		super();
		mWrongBookId = wrongId;
		mImageId = imageId;
		mType = type;
	}

	public long getWrongBookId() {
		return mWrongBookId;
	}

	public String getImageId() {
		return mImageId;
	}

	public int getType() {
		return mType;
	}
}
