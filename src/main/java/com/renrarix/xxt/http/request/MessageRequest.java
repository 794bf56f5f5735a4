/*
 * Builds a GetMessage call that resumes from the last message stored for the current user: it
 * parses that message from ShareManager, takes its batch number and ID, and picks the other
 * party's SN. If parsing throws JSONException, the defaults of batch 0, ID 0 and an empty SN are
 * sent instead.
 */
package com.renrarix.xxt.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

import org.json.JSONException;

/**
 * 短信请求接口，请求时传递Token、BatchNumber、对方SN和最后一条短信ID
 * 
 */
public class MessageRequest extends HttpRequest
{
	public MessageRequest(Class<? extends BaseEntity> clasz, Context context)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		MessageEntity entity = new MessageEntity();

		long batchNumber = 0;
		long msgID = 0;
		String sn = "";

		try
		{
			entity.parseEntity(ShareManager.getLastMessage(GlobalManager.getSN(context), context));
			batchNumber = entity.getBatchNumber();
			msgID = entity.getID();
			// If the current user sent the stored message, the other party is its receiver;
			// otherwise it is its sender.
			sn = (TextUtils.equals(entity.getSenderSN(), GlobalManager.getSN(context)) ? entity.getReceiverSN() : entity.getSenderSN());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		mUrl = "GetMessage";

		mParams.put("Token", GlobalManager.getToken(context));
		mParams.put("BatchNumber", batchNumber + "");
		mParams.put("SN", sn);
		mParams.put("MsgID", msgID + "");
	}
}
