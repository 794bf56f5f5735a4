/*
 * Declares only a serial version ID; all behaviour comes from HttpResponse.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetStudentPaperResponse extends HttpResponse {

	/**
	 * 学生查看需要答题的准备列表（依班级栏目分页返回）
	 */
	private static final long serialVersionUID = 1L;

}
