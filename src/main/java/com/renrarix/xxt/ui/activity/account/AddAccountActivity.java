/*
 * Lets a user sign in to an extra account by school code, username and password. login() checks
 * the three fields and asks for the school's server info; broadcastHttp then chains a LoginRequest
 * from the values kept on that response object. A login reply with code 0 and no token opens a
 * check-code dialog, whose Confirm button repeats the login with phone and code; a reply with a
 * token closes the screen. The loading view stays up from login() until the matching reply reaches
 * broadcastHttp. The school code can also be picked in SchoolCodeActivity and arrives through
 * onActivityResult.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.ServerInfoEntity;
import com.renrarix.xxt.data.entity.VerificationCodeEntity;
import com.renrarix.xxt.http.request.GetSchoolServerInfoRequest;
import com.renrarix.xxt.http.request.LoginRequest;
import com.renrarix.xxt.http.request.ReacquireCheckCodeRequest;
import com.renrarix.xxt.http.response.GetSchoolServerInfoResponse;
import com.renrarix.xxt.http.response.LoginResponse;
import com.renrarix.xxt.http.response.ReacquireCheckCodeResponse;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.CountDownTimerButton;

public class AddAccountActivity extends BaseActivity
{
	/**
	 * Request code for SchoolCodeActivity; onActivityResult only acts on this value.
	 */
	private static final int REQUEST_SCHOOL_CODE = 1;

	/**
	 * Key under which the picked school code comes back in the result Intent.
	 */
	public static final String EXTRA_SCHOOL_CODE = "extra_school_code";

	/**
	 * Shows a field's clear button only while the field has focus and holds text, and can warn
	 * when focus leaves a field whose length is not exactly 5.
	 */
	public class LoginOnFocusChangeListener implements View.OnFocusChangeListener
	{

		private int mClearBtnId;
		private boolean mShowToast = true;

		public LoginOnFocusChangeListener(int clearBtnId, boolean showToast)
		{
			mClearBtnId = clearBtnId;
			mShowToast = showToast;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			// Uses the activity's findViewById, so the button id must exist in this activity's
			// layout.
			Button btn = findViewById(mClearBtnId);
			EditText et = (EditText) view;
			if (hasFocus && !StringUtil.isEmpty(et.getText().toString()))
			{
				btn.setVisibility(View.VISIBLE);
			}
			else
			{
				// Only the school code field is built with showToast true; leaving it with "abc",
				// or empty (length 0), shows the error toast, while "12345" does not.
				if (mShowToast)
				{
					if (!hasFocus)
					{
						if (et.getText().toString().length() != 5)
						{
							NormalUtil.showToast(mBaseActivity,
							        R.string.login_school_code_error);
						}
					}
				}
				btn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * EditText编辑监听
	 */
	public class LoginTextWatcher implements TextWatcher
	{
		private int mClearBtnId;

		public LoginTextWatcher(int clearBtnId)
		{
			mClearBtnId = clearBtnId;
		}

		@Override
		public void afterTextChanged(Editable editable)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{

		}

		/**
		 * Runs on every edit, so the clear button appears with the first character and hides when
		 * the field is emptied, whatever the focus state.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			View btn = findViewById(mClearBtnId);
			if (!StringUtil.isEmpty(s.toString()))
			{
				btn.setVisibility(View.VISIBLE);
			}
			else
			{
				btn.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initViews();
	}

	/**
	 * One listener serves every clickable view registered in initViews and dispatches on the view
	 * id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					AddAccountActivity.this.finish();
					break;
				}
				// 确定登录
				case R.id.btn_confirm:
					login();
					break;
				case R.id.button_clear1:
					clear(R.id.et_school_code);
					break;
				case R.id.button_clear2:
					clear(R.id.et_username);
					break;
				case R.id.button_clear3:
					clear(R.id.et_passcode);
					break;
				// Focusability is set before requestFocus because requestFocus has no effect on a
				// view that is not focusable.
				case R.id.rl_school_code:
				{
					EditText editText = findViewById(R.id.et_school_code);
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					break;
				}
				case R.id.rl_username:
				{
					EditText editText = findViewById(R.id.et_username);
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					break;
				}
				case R.id.rl_passcode:
				{
					EditText editText = findViewById(R.id.et_passcode);
					editText.setFocusable(true);
					editText.setFocusableInTouchMode(true);
					editText.requestFocus();
					break;
				}
				// 获取学校号
				case R.id.btn_school_code_search:
				{
					// The picked code comes back in onActivityResult under REQUEST_SCHOOL_CODE.
					Intent intent = new Intent(mBaseActivity, SchoolCodeActivity.class);
					startActivityForResult(intent, REQUEST_SCHOOL_CODE);
					break;
				}
				default:
					break;
			}
		}
	};

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_confirm).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_school_code).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_username).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_passcode).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_clear1).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_clear2).setOnClickListener(mOnClickListener);
		findViewById(R.id.button_clear3).setOnClickListener(mOnClickListener);

		// 搜索
		ImageButton imageButton = findViewById(R.id.btn_school_code_search);
		imageButton.setOnClickListener(mOnClickListener);

		EditText schoolCodeText = findViewById(R.id.et_school_code);
		// The school code field is the only one passing true, so only it warns on focus loss.
		schoolCodeText.setOnFocusChangeListener(new LoginOnFocusChangeListener(R.id.button_clear1,
		        true));
		schoolCodeText.addTextChangedListener(new LoginTextWatcher(R.id.button_clear1));

		EditText usernameText = findViewById(R.id.et_username);
		usernameText.setOnFocusChangeListener(new LoginOnFocusChangeListener(R.id.button_clear2,
		        false));
		usernameText.addTextChangedListener(new LoginTextWatcher(R.id.button_clear2));

		EditText passcodeText = findViewById(R.id.et_passcode);
		passcodeText.setOnFocusChangeListener(new LoginOnFocusChangeListener(R.id.button_clear3,
		        false));
		passcodeText.addTextChangedListener(new LoginTextWatcher(R.id.button_clear3));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// -1 is Activity.RESULT_OK; a cancelled pick leaves the fields as they are, and data is
		// not read at all.
		if (resultCode != -1)
		{
			return;
		}

		switch (requestCode)
		{
			case REQUEST_SCHOOL_CODE:
			{
				String school = data.getStringExtra(EXTRA_SCHOOL_CODE);
				EditText editText = findViewById(R.id.et_school_code);
				editText.setText(school);

				// A new school makes the earlier username and password moot, so both are cleared
				// and the cursor moves to the username.
				editText = findViewById(R.id.et_username);
				editText.setText("");
				editText.requestFocus();

				editText = findViewById(R.id.et_passcode);
				editText.setText("");
				break;
			}
		}
	}

	/**
	 * 登陆
	 */
	private void login()
	{
		EditText editText = findViewById(R.id.et_school_code);
		// The trimmed values are what gets validated and sent.
		String school = editText.getText().toString().trim();

		if (StringUtil.isEmpty(school))
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_school_code_empty);
			return;
		}
		else if (school.length() < 5)
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_school_code_error);
			return;
		}

		editText = findViewById(R.id.et_username);
		String name = editText.getText().toString().trim();

		if (StringUtil.isEmpty(name))
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_username_empty);
			return;
		}

		editText = findViewById(R.id.et_passcode);
		String passcode = editText.getText().toString().trim();

		// A passcode under 6 characters, e.g. "12345", gets the same toast as an empty one.
		if (StringUtil.isEmpty(passcode) || passcode.length() < 6)
		{
			NormalUtil.showToast(mBaseActivity, R.string.login_passcode_empty);
			return;
		}

		// The loading view is dismissed in broadcastHttp, after the chained login or on a
		// server-info failure.
		showLoadingView();

		GetSchoolServerInfoRequest request = new GetSchoolServerInfoRequest(
		        ServerInfoEntity.class, school);
		// The response object carries the credentials and the TYPY_SWITCH_LOGIN tag, which
		// broadcastHttp needs to build the follow-up LoginRequest.
		GetSchoolServerInfoResponse response = new GetSchoolServerInfoResponse();
		response.setType(GetSchoolServerInfoResponse.TYPY_SWITCH_LOGIN);
		response.setSchoolCode(school);
		response.setUserName(name);
		response.setPasscode(passcode);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Empties the field and focuses it; the text watcher then hides its clear button.
	 */
	public void clear(int layoutID)
	{
		EditText editText = findViewById(layoutID);
		editText.setText("");
		editText.requestFocus();
	}

	/**
	 * Opens a non-cancelable dialog for a phone number and check code. When the server sent a
	 * mobile, it is filled in and locked. Confirm sends the login again with these values, and
	 * Cancel closes the dialog without a request.
	 */
	private void showCheckCodeDialog(final String orgcode, final String name, final String psw,
	        String mobile)
	{
		final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
		dialog.setCancelable(false);
		dialog.setView(new EditText(mBaseActivity));
		dialog.show();
		// The custom layout goes onto the dialog's window after show(), so the views are found
		// through that window.
		final Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.util_check_code_dialog);
		final EditText etPhone = window.findViewById(R.id.et_phone);
		final EditText etCode = window.findViewById(R.id.et_code);
		// The phone field is editable only when no mobile came from the server.
		etPhone.setEnabled(StringUtil.isEmpty(mobile));
		if (!StringUtil.isEmpty(mobile))
		{
			etPhone.setText(mobile);
		}
		CountDownTimerButton accquire = (CountDownTimerButton) window
		        .findViewById(R.id.btn_code);
		// Requests a code for whatever phone is in the field; the reply is handled in the
		// ReacquireCheckCodeResponse branch of broadcastHttp, which also dismisses the loading
		// view.
		accquire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = ((EditText) window.findViewById(R.id.et_phone))
				        .getText().toString().trim();
				if (StringUtil.isEmpty(phone)) {
					NormalUtil.showToast(mBaseActivity, R.string.login_phone_empty);
					return;
				}
				showLoadingView();

				ReacquireCheckCodeRequest request = new ReacquireCheckCodeRequest(VerificationCodeEntity.class, phone);
				ReacquireCheckCodeResponse response = new ReacquireCheckCodeResponse();
				HttpManager.startRequest(mBaseActivity, request, response);
			}
		});

		Button ok = window.findViewById(R.id.btn_confirm);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String phone = etPhone.getText().toString().trim();
				String code = etCode.getText().toString().trim();
				if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(code))
				{
					NormalUtil.showToast(mBaseActivity, R.string.login_phone_and_code_empty);
					return;
				}

				// The dialog closes before the request; if that login again returns no token,
				// broadcastHttp builds a fresh dialog.
				dialog.dismiss();
				showLoadingView();

				LoginRequest request = new LoginRequest(PersonEntity.class, orgcode, name, psw,
				        phone, code);
				// Keeping org code, name and password on the response lets a later dialog reuse
				// them.
				LoginResponse response = new LoginResponse(orgcode, name, psw);
				HttpManager.startRequest(mBaseActivity, request, response);
			}
		});

		Button cancel = window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Each reply type gets its own branch, and each branch dismisses the loading view it
		// belongs to.
		if (response instanceof LoginResponse)
		{
			LoginResponse loginResponse = (LoginResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonEntity entity = (PersonEntity) response.getBaseEntity();
				// Code 0 with an empty token means a check code is still needed; a non-empty token
				// ends the screen. A task error or non-zero code only dismisses the loading view
				// here.
				if (entity.getCode() == 0)
				{
					if (StringUtil.isEmpty(entity.getToken()))
					{
						showCheckCodeDialog(loginResponse.getSchoolCode(), loginResponse.getUserName(),
						        loginResponse.getPassWord(), entity.getMobile());
					}
					else
					{
						finish();
					}
				}
			}
			dismissLoadingView();
		}
		else if (response instanceof GetSchoolServerInfoResponse)
		{
			GetSchoolServerInfoResponse stResponse = (GetSchoolServerInfoResponse) response;
			// A reply of this class with any other type is ignored, including its loading view.
			if (stResponse.getType() != GetSchoolServerInfoResponse.TYPY_SWITCH_LOGIN)
			{
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// The first attempt sends empty phone and code; the loading view stays up
					// until the LoginResponse arrives.
					LoginRequest request = new LoginRequest(PersonEntity.class,
					        stResponse.getSchoolCode(), stResponse.getUserName(),
					        stResponse.getPasscode(), "", "");
					LoginResponse loginResponse = new LoginResponse(stResponse.getSchoolCode(),
					        stResponse.getUserName(), stResponse.getPasscode());
					HttpManager.startRequest(mBaseActivity, request, loginResponse);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					dismissLoadingView();
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				dismissLoadingView();
			}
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
			dismissLoadingView();
		}
	}

	/**
	 * Fills in the given school code and moves the cursor to the username; an empty code leaves
	 * the fields untouched.
	 */
	@Override
	protected void broadcastActivateExit(String schoolCode)
	{
		if (!StringUtil.isEmpty(schoolCode))
		{
			EditText editText = findViewById(R.id.et_school_code);
			editText.setText(schoolCode);
			editText = findViewById(R.id.et_username);
			editText.requestFocus();
		}
	}

}
