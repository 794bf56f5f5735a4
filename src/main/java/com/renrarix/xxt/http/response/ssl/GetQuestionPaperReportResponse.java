/*
 * Declares only a serial version ID and relies on HttpResponse for all behaviour.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetQuestionPaperReportResponse extends HttpResponse {

	/**
	 * 老师查看某次作业某个题目的统计结果页
	 */
	private static final long serialVersionUID = 1L;

}
