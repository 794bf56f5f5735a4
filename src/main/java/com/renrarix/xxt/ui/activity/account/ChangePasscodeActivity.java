/*
 * Lets a signed-in user change their password. The old password typed in is checked on the device
 * against a value taken from the launching intent's person entity, or from stored preferences when
 * there is none, and the new password is then sent in an update request that carries the session
 * token. When the stored setting calls for a check code, a code row is shown, and its button sends
 * a separate request, built with the bound mobile number, to fetch a code. Replies to both
 * requests arrive in broadcastHttp, which tells the two response types apart, shows a toast or a
 * dialog, and hides the loading view shown before each request. A successful change ends in a
 * dialog whose only button logs the user out.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.VerificationCodeEntity;
import com.renrarix.xxt.http.request.ReacquireCheckCodeRequest;
import com.renrarix.xxt.http.request.UpdateUserInfoRequest;
import com.renrarix.xxt.http.response.ReacquireCheckCodeResponse;
import com.renrarix.xxt.http.response.UpdateUserInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.CountDownTimerButton;

public class ChangePasscodeActivity extends BaseActivity
{
	public static final String EXTRA_PERSON = "extra_person";
	
	private PersonEntity mPersonEntity;
	/**
	 * Expected old password for the check in changePasscode; initData replaces this empty default
	 * before any click can reach that check.
	 */
	private String mOldPsw = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passcode);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initData();
		initViews();
	}
	
	private void initData()
	{
		Intent intent = getIntent();
		mPersonEntity = (PersonEntity)intent.getSerializableExtra(ChangePasscodeActivity.EXTRA_PERSON);
		// Without a passed person entity, the password kept in preferences becomes the value the
		// typed old password must equal.
		mOldPsw = mPersonEntity != null ? mPersonEntity.getPassword() : ShareManager.getPassWord(mBaseActivity);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_complete).setOnClickListener(mOnClickListener);
		// The row's visibility and the checks in changePasscode each read needCheckCode
		// separately, so they agree only while that setting stays the same during this screen.
		findViewById(R.id.rl_code).setVisibility(ShareManager.needCheckCode(mBaseActivity) ? View.VISIBLE : View.GONE);
		
		CountDownTimerButton btnCode = findViewById(R.id.btn_code);
		btnCode.setOnClickListener(mOnClickListener);
	}
	
	private void getCode()
	{
		showLoadingView();
		
		ReacquireCheckCodeRequest rcRequest = new ReacquireCheckCodeRequest(VerificationCodeEntity.class, ShareManager.getBindingMobile(mBaseActivity));
		ReacquireCheckCodeResponse rcResponse = new ReacquireCheckCodeResponse();
		HttpManager.startRequest(mBaseActivity, rcRequest, rcResponse);
	}
	
	/**
	 * Checks run in a fixed order and the first failure shows its toast and returns before any
	 * request: old empty, old wrong, new and confirm differ, new equals old, code missing. For
	 * example, with a stored old password "abc", the entries "abc", "xyz", "xyz" reach the
	 * request, while "abc", "abc", "abc" stop at the new-equals-old check.
	 */
	private void changePasscode()
	{
		EditText etOld = findViewById(R.id.et_old);
		EditText etNew = findViewById(R.id.et_new);
		EditText etNewConfirm = findViewById(R.id.et_new_confirm);
		
		// Trimming means leading and trailing spaces are never part of a compared or sent
		// password.
		String oldPsw = etOld.getText().toString().trim();
		if(StringUtil.isEmpty(oldPsw))
		{
			NormalUtil.showToast(mBaseActivity, R.string.change_passcode_old_hint);
			return;
		}
		
		if(!oldPsw.equals(mOldPsw))
		{
			NormalUtil.showToast(mBaseActivity, R.string.change_passcode_err2);
			return;
		}
		
		String newPsw = etNew.getText().toString().trim();
		String newPswConfirm = etNewConfirm.getText().toString().trim();
		if(!newPsw.equals(newPswConfirm))
		{
			NormalUtil.showToast(mBaseActivity, R.string.change_passcode_err1);
			return;
		}
		
		if(oldPsw.equals(newPsw))
		{
			NormalUtil.showToast(mBaseActivity, R.string.change_passcode_err3);
			return;
		}
		
		EditText ediCode = findViewById(R.id.edt_code);
		String strCode = ediCode.getText().toString().trim();
		if(ShareManager.needCheckCode(mBaseActivity) && StringUtil.isEmpty(strCode))
		{
			NormalUtil.showToast(mBaseActivity, R.string.inputorgcode);
			return;
		}
		
		showLoadingView();
		
		UpdateUserInfoRequest uuiRequest = new UpdateUserInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity));
		uuiRequest.updatePassword(newPsw);
		if(ShareManager.needCheckCode(mBaseActivity))
			uuiRequest.setCheckCode(strCode);
		
		UpdateUserInfoResponse uuiResponse = new UpdateUserInfoResponse();
		uuiResponse.setPasscode(newPsw);
		HttpManager.startRequest(mBaseActivity, uuiRequest, uuiResponse);
	}
	
	/**
	 * The dialog cannot be cancelled, so its confirm button is the only way out, and that button
	 * both dismisses it and logs the user out.
	 */
	private void showUpdatePsw(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is set after show(), because the dialog fills its window with its own
		// content when it is first shown and would replace anything set earlier.
		window.setContentView(R.layout.item_dialog_confirm);
		TextView tvMessage = window.findViewById(R.id.tv_message);
		tvMessage.setText(msg);
		Button btnConfirm = window.findViewById(R.id.btn_confirm);
		// after the password change the user has to log in again
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				XxtUtil.doLogout(mBaseActivity);
			}
		});
	}
	
	/**
	 * A task error of NONE means the request itself completed, and only then is the server's code
	 * read, with 0 meaning success. Each handled branch ends by hiding the loading view, and
	 * responses of other types are ignored here.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof UpdateUserInfoResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if(entity.getCode() == 0)
					showUpdatePsw(getString(R.string.change_passcode_success));
				else
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
			}
			else
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			dismissLoadingView();
		}
		else if(response instanceof ReacquireCheckCodeResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				// The cast matches the entity class passed to the code request in getCode.
				VerificationCodeEntity entity = (VerificationCodeEntity)response.getBaseEntity();
				
				if(entity.getCode() == 0)
				{
					NormalUtil.showToast(mBaseActivity, R.string.activate_code_successed);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			dismissLoadingView();
		}
	}
	
	private View.OnClickListener mOnClickListener  = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_complete:
					changePasscode();
					break;
				case R.id.btn_code:
					getCode();
					break;
			}
		}
	};
}
