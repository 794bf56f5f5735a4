/*
 * Subclass of HttpResponse that adds no fields or behaviour of its own.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DeletePersonResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
}
