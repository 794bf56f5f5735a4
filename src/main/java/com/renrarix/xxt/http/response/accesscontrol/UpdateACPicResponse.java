/*
 * HttpResponse subclass holding one boolean flag fixed by its constructor and read back through
 * isIDCardPhoto; no setter changes it.
 */
package com.renrarix.xxt.http.response.accesscontrol;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class UpdateACPicResponse extends HttpResponse
{

	private boolean isIDCardPhoto = false;
	private static final long serialVersionUID = 1L;
	
	
	public UpdateACPicResponse(boolean isIdCardPhoto)
	{
		super();
		isIDCardPhoto = isIdCardPhoto;
	}

	public boolean isIDCardPhoto()
	{
		return isIDCardPhoto;
	}

	

}
