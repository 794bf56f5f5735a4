/*
 * Declares only a serial version ID; it relies on HttpResponse for the rest.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class SetEFQuestionResponse extends HttpResponse {

	/**
	 * 给课后题目添加收藏
	 */
	private static final long serialVersionUID = 1L;

}
