package com.renrarix.xxt.http.response.sp;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetMsgHistoryResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

}
