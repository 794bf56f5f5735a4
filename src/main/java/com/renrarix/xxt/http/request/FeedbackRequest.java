/*
 * Describes the SetFeedback call on the DCS host type; its keys are message, Title and a
 * lower-case token, unlike the Token key used by most requests here.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 输入意见反馈
 * 
 */
public class FeedbackRequest extends HttpRequest
{
	public FeedbackRequest(Class<? extends BaseEntity> clasz, String token, String msg, String msgTitle)
	{
		mBaseEntityClass = clasz;
		mHostAddressType = URL_TYPE_DCS;

		mUrl = "SetFeedback";

		mParams.put("message", msg);
		mParams.put("Title", msgTitle);
		mParams.put("token", token);
	}
}
