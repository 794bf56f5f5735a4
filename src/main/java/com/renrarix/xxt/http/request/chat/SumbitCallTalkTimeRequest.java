/*
 * Builds the SubmitCallTalkTime request on the SSL host type from a token, a room number and two
 * integers.
 */
package com.renrarix.xxt.http.request.chat;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SumbitCallTalkTimeRequest extends HttpRequest
{

	public SumbitCallTalkTimeRequest(Class<? extends BaseEntity> clazz, String token, String roomNum, int msgType, int talkTime)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_SSL;
		mUrl = "SubmitCallTalkTime";
		mParams.put("Token", token);
		mParams.put("RoomNum", roomNum);
		// Integers become decimal strings by concatenation, so a msgType of 2 is sent as "2" and a
		// talk time of 90 as "90".
		mParams.put("MsgType", "" + msgType);
		mParams.put("TalkTime", "" + talkTime);
	}
}
