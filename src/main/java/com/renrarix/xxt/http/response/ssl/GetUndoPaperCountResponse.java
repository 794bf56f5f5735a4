/*
 * Adds nothing beyond a serial version ID; behaviour is inherited.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetUndoPaperCountResponse extends HttpResponse {

	/**
	 * 获取未完成的准备数目
	 */
	private static final long serialVersionUID = 1L;

}
