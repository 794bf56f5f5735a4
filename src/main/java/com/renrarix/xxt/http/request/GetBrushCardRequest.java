/*
 * Describes one page of GetBrushCard records on the SSL host type, limited to the start and end
 * dates held in the activity's BrushCardData.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.ui.activity.application.BrushCardActivity;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetBrushCardRequest extends HttpRequest
{
	public GetBrushCardRequest(Class<? extends BaseEntity> clasz, String token, int pageSize, BrushCardActivity.BrushCardData data)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetBrushCard";

		mParams.put("Token", token);
		mParams.put("PageSize", pageSize + "");
		// Asks for the page after the last one loaded, so a stored index of 2 sends PageIndex 3;
		// data and its baseEntity must be non-null.
		mParams.put("PageIndex", (data.baseEntity.getPageIndex() + 1) + "");
		mParams.put("BeginDate", data.startTime);
		mParams.put("EndDate", data.endTime);
	}
}
