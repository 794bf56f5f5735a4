// Stand-in for the outside SDK (Tencent map search, com.tencent.lbssearch.httpresponse.BaseObject): this
// API is not served here; TencentSearch answers from a small data file. Base of the search results.
package com.tencent.lbssearch.httpresponse;

public class BaseObject
{
}
