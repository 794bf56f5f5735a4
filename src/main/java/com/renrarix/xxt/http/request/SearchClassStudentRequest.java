/*
 * Sets up a student search call to the SearchClassStudent endpoint on the URL_TYPE_SSL host type,
 * sending the token, class SNs and a real-name filter as parameters.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SearchClassStudentRequest extends HttpRequest
{

	public SearchClassStudentRequest(Class<? extends BaseEntity> baseEntityClass, String token, int pageIndex,
			String classSNs, String realName)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_SSL;
		mUrl = "SearchClassStudent";
		
		mParams.put("Token", token);
		// The page size is fixed at ten, and pageIndex becomes decimal text, so 3 is sent as "3".
		mParams.put("PageSize", "10");
		mParams.put("PageIndex", pageIndex + "");
		mParams.put("ClassSNs", classSNs);
		mParams.put("RealName", realName);
	}

}
