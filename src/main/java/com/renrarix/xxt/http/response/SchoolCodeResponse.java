/*
 * Keeps a search string alongside the inherited HttpResponse data. It is set at construction and
 * can be replaced through its setter, so code handling the response can read it back.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class SchoolCodeResponse extends HttpResponse
{

	private static final long serialVersionUID = 1L;
	
	private String mSearchString;
	
	public SchoolCodeResponse(String searchString)
	{
		this.mSearchString = searchString;
	}
	
	public String getSearchString()
	{
		return mSearchString;
	}

	public void setSearchString(String searchString)
	{
		this.mSearchString = searchString;
	}


}
