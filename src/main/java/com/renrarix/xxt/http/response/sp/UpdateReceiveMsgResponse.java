/*
 * Carries the subscription ID and receive state that a receive-setting update was sent with, so
 * they can be read back once the response arrives.
 */
package com.renrarix.xxt.http.response.sp;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class UpdateReceiveMsgResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	private int mSpId = 0;// 订阅号ID
	private int mState = 0;// 接收状态

	public UpdateReceiveMsgResponse(int mSpId, int state) {
		this.mSpId = mSpId;
		this.mState = state;
	}

	public int getSpId() {
		return mSpId;
	}

	public int getState() {
		return mState;
	}
}
