/*
 * Carries the PersonEntity passed to its constructor and hands back that same reference from
 * getPersonEntity; there is no setter to replace it.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.util.network.http.HttpResponse;

public class ChangePersonResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private PersonEntity mPersonEntity;
	
	public ChangePersonResponse(PersonEntity pe) {
		mPersonEntity = pe;
	}
	
	public PersonEntity getPersonEntity() {
		return mPersonEntity;
	}
}
