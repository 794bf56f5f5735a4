/*
 * Remembers the type, category, area code and search text a subscription search was sent with, so
 * callers can check through the equals overloads whether a result belongs to the current query.
 */
package com.renrarix.xxt.http.response.sp;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class PushSvrSearchResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	private int mSpType = 0;
	private int mSpCategoryId = 0;
	private String mAreaCode = "";
	private String mSearchString = "";

	public PushSvrSearchResponse(int type, int homeCategoryId, String areaCode,String search) {
		mSpType = type;
		mSpCategoryId = homeCategoryId;
		mAreaCode = areaCode;
		mSearchString = search;
	}

	public String getSearchString() {
		return mSearchString;
	}

	public boolean equals(int type, int spCategoryId, String areaCode,String search) {
		if ((mSpType == type) && (mSpCategoryId == spCategoryId)
				&& (mAreaCode.equals(areaCode))
				&& (mSearchString.equals(search))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same test without the category ID; Strings are compared with equals on the stored values, so
	 * a null argument simply yields false.
	 */
	public boolean equals(int type, String areaCode,String search) {
		if ((mSpType == type) && (mAreaCode.equals(areaCode))
				&& (mSearchString.equals(search))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the spCategoryId
	 */
	public int getSpCategoryId() {
		return mSpCategoryId;
	}

}
