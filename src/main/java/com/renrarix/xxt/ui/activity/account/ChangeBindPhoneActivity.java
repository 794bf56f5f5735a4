/*
 * Changes the user's bound phone number after checking the old passcode against the PersonEntity
 * passed in the launching Intent. Whether a check code is needed comes from
 * ShareManager.needCheckCode; when it is, the code row is shown, and the code typed in it is
 * required and sent with the update. The code request goes to the mobile currently stored by
 * ShareManager. broadcastHttp handles the update and code-request replies. On a successful update
 * it saves the returned mobile, then closes the screen.
 */
package com.renrarix.xxt.ui.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.VerificationCodeEntity;
import com.renrarix.xxt.http.request.ReacquireCheckCodeRequest;
import com.renrarix.xxt.http.request.UpdateUserInfoRequest;
import com.renrarix.xxt.http.response.ReacquireCheckCodeResponse;
import com.renrarix.xxt.http.response.UpdateUserInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.CountDownTimerButton;

public class ChangeBindPhoneActivity extends BaseActivity
{
	public static final String EXTRA_PERSON = "extra_person";

	/**
	 * Read from EXTRA_PERSON in initData; changeBindPhone compares its password with the typed old
	 * passcode.
	 */
	private PersonEntity mPersonEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bind_phone);
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		// initData runs before initViews, so mPersonEntity is set before any click listener is
		// attached.
		initData();
		initViews();
	}

	private void initData()
	{
		mPersonEntity = (PersonEntity) getIntent().getSerializableExtra(EXTRA_PERSON);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

		findViewById(R.id.btn_complete).setOnClickListener(mOnClickListener);

		// The code row is visible only when needCheckCode is true; changeBindPhone reads the same
		// flag again before validating and sending the code.
		findViewById(R.id.rl_code).setVisibility(
		        ShareManager.needCheckCode(mBaseActivity) ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_code).setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					finish();
					break;
				}
				case R.id.btn_code:
				{
					getCode();
					break;
				}
				case R.id.btn_complete:
					changeBindPhone();
					break;
			}
		};
	};

	private void getCode()
	{
		showLoadingView();

		// The code goes to the mobile stored in ShareManager, not to the new number typed on this
		// screen.
		ReacquireCheckCodeRequest request = new ReacquireCheckCodeRequest(
		        VerificationCodeEntity.class, ShareManager.getBindingMobile(mBaseActivity));
		ReacquireCheckCodeResponse response = new ReacquireCheckCodeResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void changeBindPhone()
	{
		EditText editText = findViewById(R.id.et_old);
		String oldPasscode = editText.getText().toString().trim();
		if (StringUtil.isEmpty(oldPasscode))
		{
			NormalUtil.showToast(mBaseActivity, R.string.change_passcode_old_hint);
			return;
		}

		// The old passcode is checked locally against the passed entity; on a mismatch no request
		// is sent.
		if (!oldPasscode.equals(mPersonEntity.getPassword()))
		{
			NormalUtil.showToast(mBaseActivity, R.string.change_passcode_err2);
			return;
		}

		editText = findViewById(R.id.et_bind_phone);
		String bindPhone = editText.getText().toString().trim();
		if (StringUtil.isEmpty(bindPhone))
		{
			NormalUtil.showToast(mBaseActivity, R.string.change_bind_phone_hint);
			return;
		}
		if (!StringUtil.isMobilPhoneNumber(this, bindPhone)) {
			NormalUtil.showToast(mBaseActivity, R.string.phone_error);
			return;
		}
		// The code field is always read, but it is required and attached only when needCheckCode
		// is true.
		String checkCode = ((EditText) findViewById(R.id.edt_code)).getText().toString().trim();
		if (ShareManager.needCheckCode(mBaseActivity)) {
			if (StringUtil.isEmpty(checkCode)) {
				NormalUtil.showToast(mBaseActivity, R.string.inputorgcode);
				return;
			}
		}
		showLoadingView();
		UpdateUserInfoRequest request = new UpdateUserInfoRequest(PersonEntity.class,
		        GlobalManager.getToken(mBaseActivity));
		request.updatePhone(bindPhone);
		if (ShareManager.needCheckCode(mBaseActivity)) {
			request.setCheckCode(checkCode);
		}
		UpdateUserInfoResponse response = new UpdateUserInfoResponse();
		response.setBindPhone(bindPhone);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof UpdateUserInfoResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonEntity entity = (PersonEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// Stores the mobile from the server's reply entity, so later code requests go
					// to the new number.
					ShareManager.setBindingMobile(mBaseActivity, entity.getMobile());
					NormalUtil.showToast(mBaseActivity, R.string.change_bind_phone_success);
					finish();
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
		else if (response instanceof ReacquireCheckCodeResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				VerificationCodeEntity entity = (VerificationCodeEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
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
			// The loading view is dismissed on every outcome of the code request: success, server
			// error or task error.
			dismissLoadingView();
		}
	}

}
