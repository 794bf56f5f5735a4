/*
 * After a successful user-info update, copies the changed field into the stored account and the
 * shared preferences. The fields default to empty strings and are filled through setters.
 * saveDataToDB reads them only after a clean response whose PersonEntity has code 0.
 */
package com.renrarix.xxt.http.response;

import android.content.Context;

import com.renrarix.xxt.data.database.HHAccountSet;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;

public class UpdateUserInfoResponse extends HttpResponse
{

	private static final long serialVersionUID = 1L;
	
	private String mBindPhone = "";
	private String mPasscode = "";
	private String mSign = "";
	private String mUserNmae = "";
	public String getBindPhone()
	{
		return mBindPhone;
	}
	public void setBindPhone(String bindPhone)
	{
		this.mBindPhone = bindPhone;
	}
	public String getPasscode()
	{
		return mPasscode;
	}
	public void setPasscode(String passcode)
	{
		this.mPasscode = passcode;
	}
	public String getSign()
	{
		return mSign;
	}
	public void setSign(String sign)
	{
		this.mSign = sign;
	}
	public String getUserNmae()
	{
		return mUserNmae;
	}
	public void setUserNmae(String userNmae)
	{
		this.mUserNmae = userNmae;
	}
	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception
	{
		if(getTaskError() != AsyncTask.TaskError.NONE)
		{
			return;
		}
		PersonEntity entity = (PersonEntity)getBaseEntity();
		if(entity.getCode() == 0)
		{
			// Only one change is applied: a non-empty passcode wins and any user name is ignored;
			// the field not being changed is passed to updateCurAccountInfo as an empty string.
			if(!StringUtil.isEmpty(mPasscode))
			{
				HHAccountSet.updateCurAccountInfo(context, ShareManager.getUserSchoolCode(context), ShareManager.getUserId(context), "", mPasscode);
				ShareManager.setPassWord(context, mPasscode);
			}
			else if(!StringUtil.isEmpty(mUserNmae))
			{
				// The account row is looked up with the user ID read before setUserId replaces it
				// with the new name, so this call must stay ahead of that one.
				HHAccountSet.updateCurAccountInfo(context, ShareManager.getUserSchoolCode(context), ShareManager.getUserId(context), mUserNmae,"");
				ShareManager.setUserId(context, mUserNmae);
			}
		}
	}
}
