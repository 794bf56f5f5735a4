package com.renrarix.xxt.http.response.gradezone;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetBlogsResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private boolean mPerson;

	private String mSN;

	private long mNewId;

	/**
	 * person: a user space rather than a class; sN: that user's SN or the class MsgSN; newId: -1
	 * for the first page.
	 */
	public GetBlogsResponse(boolean person, String sN, long newId) {
		super();
		mPerson = person;
		mSN = sN;
		mNewId = newId;
	}

	public boolean isPerson() {
		return mPerson;
	}

	public String getSN() {
		return mSN;
	}

	public long getNewId() {
		return mNewId;
	}
}
