/*
 * Declares only a serial version ID; everything else comes from HttpResponse.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetPaperDetailReportResponse extends HttpResponse {

	/**
	 * 老师查看某个班级某次作业的某个学生的统计结果页
	 */
	private static final long serialVersionUID = 1L;

}
