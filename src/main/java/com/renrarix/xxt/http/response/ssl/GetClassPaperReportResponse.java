/*
 * Declares nothing beyond its serial version ID; all behaviour comes from HttpResponse.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetClassPaperReportResponse extends HttpResponse {

	/**
	 * 老师查看某个班级某次准备的统计结果页
	 */
	private static final long serialVersionUID = 1L;

}
