/*
 * Describes the AddContact call on the DCS host type, carrying the token and each contact field of
 * a new entry.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class AddPersonRequest extends HttpRequest
{
	public AddPersonRequest(Class<? extends BaseEntity> clasz, String token, String realName, String mobile, String tel, String qq, String msn, String email,
			String homePage, String address, String memo)
	{
		mBaseEntityClass = clasz;
		mHostAddressType = URL_TYPE_DCS;

		mUrl = "AddContact";

		mParams.put("Token", token);
		// Each field is joined to an empty string, so a null argument is sent as the four-letter
		// text null rather than as a null value.
		mParams.put("realName", "" + realName);
		mParams.put("mobile", "" + mobile);
		mParams.put("tel", "" + tel);
		mParams.put("qq", "" + qq);
		mParams.put("msn", "" + msn);
		mParams.put("email", "" + email);
		mParams.put("homepage", "" + homePage);
		mParams.put("address", "" + address);
		mParams.put("memo", "" + memo);
	}
}
