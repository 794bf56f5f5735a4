/*
 * Applies a successful token check to local state. saveDataToDB acts only when the task ended
 * without error and the returned PersonEntity has code 0. It fills in the real name from the first
 * main-page record, records the login time and bind flags, installs the person as the current
 * account and copies the feature flags into ShareManager. Unlike LoginResponse, it neither tears
 * down managers nor stores credentials. mRequestType is an int tag that defaults to 0 and is only
 * set and read by callers.
 */
package com.renrarix.xxt.http.response;

import android.content.Context;

import com.renrarix.xxt.data.entity.MainPageInfoEntity;
import com.renrarix.xxt.data.entity.MainPageInfoListEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

public class CheckTokenResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	
	private int mRequestType = 0;
	
	public void setRequestType(int requestType) {
		mRequestType = requestType;
	}
	
	public int getRequestType() {
		return mRequestType;
	}
	
	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		// Any task error leaves every stored setting untouched.
		if (getTaskError() != AsyncTask.TaskError.NONE) {
			return;
		}
		PersonEntity personEntity = (PersonEntity) getBaseEntity();
		
		// Other codes fall through, so nothing is written for them.
		if(personEntity.getCode() == 0){
			MainPageInfoListEntity mainPageInfoListEntity = new MainPageInfoListEntity();
			mainPageInfoListEntity.parseEntity(personEntity.getMainPageUserInfo());
			// Only element 0 is read, so the parsed record list must not be empty here.
			String realName = mainPageInfoListEntity.getMainPageInfoEntity().get(0).getRealName();
			personEntity.setRealName(realName);
			ShareManager.setLoginTimestamp(context, System.currentTimeMillis());
			ShareManager.setForceBind(context, true);
			ShareManager.setForceUnbind(context, false);
			
			GlobalManager.setAccount(context, personEntity);
			ShareManager.setLoginFunList(context, personEntity.getFunList());
			ShareManager.setClientShowSetSMS(context, personEntity.isClientShowSetSMS());	
			ShareManager.setAllowSendAudioChat(context, personEntity.isClientSendAudioChat());
			ShareManager.setAllowSendVideoChat(context, personEntity.isClientSendVideoChat());
			ShareManager.setShowPersonalAdd(context, personEntity.isShowPersonalAdd());
			ShareManager.setAllowSendVideoSms(context, personEntity.isClientSendVideoSms());
		}

	}
}
