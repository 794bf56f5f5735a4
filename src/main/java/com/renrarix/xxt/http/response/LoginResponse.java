/*
 * Completes a login. The constructor keeps the school code, user name and password that were sent.
 * saveDataToDB runs only when the task had no error and the returned PersonEntity has code 0. It
 * derives the real name from the first main-page record and tears down the HTTP, download and
 * global managers. It blanks the stored account and TCP connection info, installs the person as
 * the account and writes the feature, binding, check-code and password-type settings. Last, it
 * records the credentials together with the person's getSN value in HHAccountSet.
 */
package com.renrarix.xxt.http.response;

import android.content.Context;

import com.renrarix.xxt.data.database.HHAccountSet;
import com.renrarix.xxt.data.entity.MainPageInfoEntity;
import com.renrarix.xxt.data.entity.MainPageInfoListEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.network.downloads.FileDownloadManager;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

public class LoginResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private String mSchoolCode;
	private String mUserName;
	private String mPassWord;

	public LoginResponse(String schoolCode, String userName, String passWord) {
		mSchoolCode = schoolCode;
		mUserName = userName;
		mPassWord = passWord;
	}

	public String getSchoolCode() {
		return mSchoolCode;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getPassWord() {
		return mPassWord;
	}

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		if (getTaskError() != AsyncTask.TaskError.NONE) {
			return;
		}
		PersonEntity personEntity = (PersonEntity) getBaseEntity();
		if(personEntity.getCode() == 0){
			MainPageInfoListEntity mainPageInfoListEntity = new MainPageInfoListEntity();
			mainPageInfoListEntity.parseEntity(personEntity.getMainPageUserInfo());
			// Only element 0 is read, so at least one main-page record must have been parsed.
			String realName = mainPageInfoListEntity.getMainPageInfoEntity().get(0).getRealName();
			personEntity.setRealName(realName);
			// Teardown and the two blank writes run before GlobalManager.setAccount below, so the
			// new account is installed after the earlier session state is cleared.
			HttpManager.destory();
			FileDownloadManager.destory();
			GlobalManager.destory();
			ShareManager.setAccount(context, "");
			ShareManager.setTcpConnectionInfo(context, "");
			ShareManager.setLoginTimestamp(context, System.currentTimeMillis());
			ShareManager.setForceBind(context, true);
			ShareManager.setForceUnbind(context, false);
			GlobalManager.setAccount(context, personEntity);
			ShareManager.setLoginFunList(context, personEntity.getFunList());
			// The stored credentials come from the constructor arguments, not from the server's
			// reply.
			ShareManager.setUserInfo(context, mSchoolCode, mUserName, mPassWord);
			ShareManager.setClientShowSetSMS(context, personEntity.isClientShowSetSMS());
			ShareManager.setShowPersonalAdd(context, personEntity.isShowPersonalAdd());
			ShareManager.setAllowSendVideoSms(context, personEntity.isClientSendVideoSms());
			ShareManager.setAllowSendAudioChat(context, personEntity.isClientSendAudioChat());
			ShareManager.setAllowSendVideoChat(context, personEntity.isClientSendVideoChat());
			ShareManager.setBindingMobile(context, personEntity.getMobile());
			ShareManager.setNeedCheckCode(context, personEntity.getSmsCheckCode());
			ShareManager.setRevisePsw(context, personEntity.getPasswordType());
			// Last step, reached only if every call above returned without throwing.
			HHAccountSet.insertAccount(context, mSchoolCode, mUserName, mPassWord, personEntity.getSN());
		}
	}
}
