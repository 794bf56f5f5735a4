package com.renrarix.xxt.http.response;

import android.content.Context;

import com.renrarix.xxt.data.entity.ServerInfoEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

public class GetSchoolServerInfoResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values that callers store in mType through setType.
	 */
	public static int TYPY_LOGIN = 0;
	public static int TYPY_SWITCH = 1;
	public static int TYPY_SWITCH_LOGIN = 2;
	
	private int mType;
	private String mSchoolCode = "";
	private String mUserName = "";
	private String mPasscode = "";
	private String mPhone = "";

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getSchoolCode() {
		return mSchoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		mSchoolCode = schoolCode;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getPasscode() {
		return mPasscode;
	}

	public void setPasscode(String passCode) {
		mPasscode = passCode;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		if (getTaskError() != AsyncTask.TaskError.NONE) {
			return;
		}
		ServerInfoEntity serverInfoEntity = (ServerInfoEntity) getBaseEntity();
		// A non-zero code leaves the previously stored addresses in place.
		if(serverInfoEntity.getCode() == 0){
			ShareManager.setHttpHostAddress(context, "http://"+serverInfoEntity.getSvrUrl());
			ShareManager.setTcpHostAddress(context, serverInfoEntity.getAllortUrl());
			ShareManager.setTcpPort(context, serverInfoEntity.getAllortPort());
		}

	}
}
