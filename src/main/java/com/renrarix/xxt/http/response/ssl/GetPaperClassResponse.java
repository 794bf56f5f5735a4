/*
 * Adds no fields or methods beyond its serial version ID; behaviour is inherited.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetPaperClassResponse extends HttpResponse {

	/**
	 * 老师查看自己算法下发过得班级的描述
	 */
	private static final long serialVersionUID = 1L;

}
