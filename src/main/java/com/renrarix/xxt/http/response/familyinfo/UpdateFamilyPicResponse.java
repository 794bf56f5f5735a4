package com.renrarix.xxt.http.response.familyinfo;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class UpdateFamilyPicResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mPicPosition;

	/**
	 * Keeps the position of the photo being uploaded, so the returned TagID goes to that slot.
	 */
	public UpdateFamilyPicResponse(int picPosition) {
		super();
		mPicPosition = picPosition;
	}

	public int getPicPosition() {
		return mPicPosition;
	}
}
