// Stand-in for the outside SDK (Tencent map search, com.tencent.lbssearch.httpresponse.HttpResponseListener):
// this API is not served here; TencentSearch answers from a small data file. The reply of a search request.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener
{
	void onSuccess (int statusCode, BaseObject object);

	void onFailure (int statusCode, String responseString, Throwable throwable);
}
