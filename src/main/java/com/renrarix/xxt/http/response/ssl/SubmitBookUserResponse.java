/*
 * Declares only a serial version ID and inherits all behaviour from HttpResponse.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class SubmitBookUserResponse extends HttpResponse {

	/**
	 * 提交课本用户信息
	 */
	private static final long serialVersionUID = 1L;

}
