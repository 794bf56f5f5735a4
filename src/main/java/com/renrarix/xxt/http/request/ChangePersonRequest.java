/*
 * Describes the EditContact call on the DCS host type, which rewrites the contact identified by id
 * with each field given.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class ChangePersonRequest extends HttpRequest
{
	public ChangePersonRequest(Class<? extends BaseEntity> clasz, String token, String id, String realName, String mobile, String tel, String qq, String msn,
			String email, String homePage, String address, String memo)
	{
		mBaseEntityClass = clasz;
		mHostAddressType = URL_TYPE_DCS;

		mUrl = "EditContact";

		mParams.put("Token", token);
		// Only id is put as it is; the other fields are joined to an empty string, so a null among
		// them is sent as the text null.
		mParams.put("id", id);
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
