// Stand-in for the outside SDK (Tencent map search, com.tencent.lbssearch.httpresponse.BaseObject): this
// API is not served here, and the web service is not rebuilt. Base of the search results.
package com.tencent.lbssearch.httpresponse;

public class BaseObject
{
}
