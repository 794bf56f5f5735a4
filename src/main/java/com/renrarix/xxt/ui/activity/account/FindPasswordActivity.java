/*
 * Asks the server to reset a password from an organization code and a mobile number. A code passed
 * in the launching intent is filled in ahead of time, and focus moves to the phone field. Input is
 * checked before the request is sent. A success reply opens a dialog whose button closes the
 * screen, and any other reply shows a toast; either way the loading view is then hidden.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.xxt.R;
import com.renrarix.xxt.http.request.FindPasswordRequest;
import com.renrarix.xxt.http.response.FindPasswordResponse;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class FindPasswordActivity extends BaseActivity 
{	
	public static final String EXTRA_CODE = "extra_code";
	
	/**
	 * Null when the intent carries no code extra, as getStringExtra returns null for a missing
	 * key.
	 */
	private String mSchoolCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
	}
	
	private void initDatas()
	{
		Intent intent = getIntent();
		mSchoolCode = intent.getStringExtra(EXTRA_CODE);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_accesspw).setOnClickListener(mOnClickListener);
		
		if (!StringUtil.isEmpty(mSchoolCode))
		{
			EditText ediCode = findViewById(R.id.edt_orgcode);
			ediCode.setText(mSchoolCode);
			EditText ediPhone = findViewById(R.id.edt_phone);
			ediPhone.requestFocus();
		}
	}

	private void findPassword()
	{
		EditText ediCode = findViewById(R.id.edt_orgcode);
		String strCode = ediCode.getText().toString().trim();
		if (StringUtil.isEmpty(strCode))
		{
			NormalUtil.showToast(mBaseActivity, R.string.orgcode_hint);
			return;
		}
		
		EditText ediPhone = findViewById(R.id.edt_phone);
		String strPhone = ediPhone.getText().toString().trim();
		if (StringUtil.isEmpty(strPhone))
		{
			NormalUtil.showToast(mBaseActivity, R.string.phone_hint);
			return;
		}
		
		// The format check runs only after the empty check, so a blank field gets the hint toast
		// rather than the format error.
		if(!StringUtil.isMobilPhoneNumber(mBaseActivity, strPhone))
		{
			NormalUtil.showToast(mBaseActivity, R.string.phone_error);
			return;
		}
		
		showLoadingView();
		
		FindPasswordRequest request = new FindPasswordRequest(BaseEntity.class, strCode, strPhone);
		FindPasswordResponse response = new FindPasswordResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof FindPasswordResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if(baseEntity.getCode() == 0)
				{
					showPromptDialog();
				}
				else
				{
					// Any nonzero server code shows the same fixed message instead of the server's
					// own error reason.
					NormalUtil.showToast(mBaseActivity, R.string.findpassword_error);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}
	
	/**
	 * Only the positive button finishes the activity. The dialog keeps AlertDialog's default of
	 * being cancellable, so dismissing it with back leaves this screen open.
	 */
	private void showPromptDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.findpassword_successed);
		builder.setPositiveButton(R.string.confirm, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.ib_accesspw:
					findPassword();
					break;
			}
		}
	};
}
