/*
 * Describes the NMC2 call on the SSL host type, sending only the lower-case key sn, with
 * mNeedHeadInfo cleared and no token.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 检查新短信数量接口
 * 
 */
public class NewMessageCountRequest extends HttpRequest
{
	public NewMessageCountRequest(Class<? extends BaseEntity> clasz, String sn)
	{
		mBaseEntityClass = clasz;
		mHostAddressType = URL_TYPE_SSL;
		mUrl = "NMC2";
		mNeedHeadInfo = false;
		mParams.put("sn", sn);
	}
}
