/*
 * Response for a location attendance submission that holds the AttendRecordEntity passed at
 * construction. getAttendRecord returns that same reference and setAttendRecord replaces it.
 */
package com.renrarix.xxt.http.response.register;

import com.renrarix.xxt.data.entity.register.AttendRecordEntity;
import com.renrarix.xxt.util.network.http.HttpResponse;

public class SubmitLocationAttendenceResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private AttendRecordEntity attend;

	public SubmitLocationAttendenceResponse(AttendRecordEntity attend) {
		this.attend = attend;
	}

	public AttendRecordEntity getAttendRecord() {
		return attend;
	}

	public void setAttendRecord(AttendRecordEntity attend) {
		this.attend = attend;
	}

}
