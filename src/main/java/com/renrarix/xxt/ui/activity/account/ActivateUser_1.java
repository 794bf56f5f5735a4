/*
 * Runs the first screen of account activation. The user enters a mobile number, asks for a
 * verification code, types the code, and then moves on with the students found for that number.
 * Each button validates its input locally, shows the loading view and starts one HttpManager
 * request. The reply comes back through broadcastHttp, which tells the three requests apart by
 * response class. The number is kept in mPhone only after it passes validation, and both the code
 * check and the student lookup send that stored value. So a code must be requested before next is
 * pressed, and editing the phone field later does not change what is sent.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonListEntity;
import com.renrarix.xxt.data.entity.VerificationCodeEntity;
import com.renrarix.xxt.http.request.CheckCodeRequest;
import com.renrarix.xxt.http.request.GetUserByMobileRequest;
import com.renrarix.xxt.http.request.ReacquireCheckCodeRequest;
import com.renrarix.xxt.http.response.CheckCodeResponse;
import com.renrarix.xxt.http.response.GetUserByMobileResponse;
import com.renrarix.xxt.http.response.ReacquireCheckCodeResponse;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class ActivateUser_1 extends BaseActivity {

	/**
	 * Holds the last mobile number that passed validation in doExistMobile. It is reused by the
	 * code check, the student lookup and the intent to ActivateUser_2, and stays null until a code
	 * has been requested.
	 */
	private String mPhone;
	/**
	 * Holds the trimmed code from the last checkCode call. It is assigned before validation, so it
	 * can hold a value that was then rejected.
	 */
	private String mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_1);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_next).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_code).setOnClickListener(mOnClickListener);
	}

	/**
	 * Sends the typed code together with mPhone, not the current phone field. The answer is
	 * handled by the CheckCodeResponse branch of broadcastHttp.
	 */
	private void checkCode() {
		final EditText codeText = findViewById(R.id.edt_code);
		mCode = codeText.getText().toString().trim();
		if (StringUtil.isEmpty(mCode)) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_code_hint);
			return;
		}
		// Codes shorter than four characters are rejected before any request is made: "123" shows
		// the error toast, while "1234" goes on.
		if (mCode.length() < 4) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_code_num_error);
			return;
		}

		showLoadingView();
		CheckCodeRequest request = new CheckCodeRequest(BaseEntity.class, mPhone, mCode);
		CheckCodeResponse response = new CheckCodeResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Validates the phone field and requests a code for it. mPhone is overwritten only after both
	 * checks pass, so a rejected entry keeps the previous number.
	 */
	private void doExistMobile() {
		final EditText phoneEditText = findViewById(R.id.edt_phone);
		String phone = phoneEditText.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			NormalUtil.showToast(mBaseActivity, R.string.phone_hint);
			return;
		}

		if (!StringUtil.isMobilPhoneNumber(this, phone)) {
			NormalUtil.showToast(mBaseActivity, R.string.phone_error);
			return;
		}

		// The loading view is shown only once validation has passed, so an early return leaves
		// nothing to dismiss.
		mPhone = phone;
		showLoadingView();
		ReacquireCheckCodeRequest request = new ReacquireCheckCodeRequest(VerificationCodeEntity.class, mPhone);
		ReacquireCheckCodeResponse response = new ReacquireCheckCodeResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 根据手机号码获取学生信息
	 */
	private void getUserByMobile() {
		GetUserByMobileRequest request = new GetUserByMobileRequest(PersonListEntity.class, mPhone);
		GetUserByMobileResponse response = new GetUserByMobileResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Each branch first splits transport failures (any TaskError other than NONE), which are shown
	 * as a toast, from server answers, where code 0 means success and any other code carries a
	 * reason. Every branch ends with dismissLoadingView except a successful code check.
	 */
	@Override
	protected void broadcastHttp(HttpResponse httpResponse) {
		if (httpResponse instanceof ReacquireCheckCodeResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				VerificationCodeEntity entity = (VerificationCodeEntity) httpResponse.getBaseEntity();
				if (entity.getCode() == 0) {
					showSuccessDialog();
				} else {
					showErrorDialog(entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		} else if (httpResponse instanceof CheckCodeResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = httpResponse.getBaseEntity();
				if (entity.getCode() == 0) {
					getUserByMobile();// 根据手机号码获取学生信息
					// Returning here skips dismissLoadingView, so the loading view stays up
					// through the student lookup and is dismissed in the GetUserByMobileResponse
					// branch.
					return;
				} else {
					NormalUtil.showToast(mBaseActivity, R.string.activate_code_dug);
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		} else if (httpResponse instanceof GetUserByMobileResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				PersonListEntity entity = (PersonListEntity) httpResponse.getBaseEntity();
				if (entity.getCode() == 0) {
					if (entity.getPersons().isEmpty()) {// no students
						// An empty student list ends in an information dialog with a single
						// confirm button that leaves the user on this screen.
						showExitDialog();
					} else {// have students
						Intent intent = new Intent(mBaseActivity, ActivateUser_2.class);
						intent.putExtra(ActivateUser_2.EXTRA_MOBILE, mPhone);
						// The whole PersonListEntity is passed along, so the next step can list
						// the students and pick one without another request.
						intent.putExtra(ActivateUser_2.EXTRA_STUDENTS, entity);
						startActivity(intent);
					}
				} else {
					showErrorDialog(entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_info_successed);
		builder.setPositiveButton(R.string.confirm, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 发送验证短信成功提示窗口
	 */
	private void showSuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_code_successed);
		builder.setPositiveButton(R.string.confirm, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.confirm, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Asks for confirmation before leaving: cancel keeps the screen and confirm finishes the
	 * activity.
	 */
	private void showPromptDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_exit);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, listener);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * One shared handler serves all three buttons, dispatched by view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_code:
				EditText phone = findViewById(R.id.edt_phone);
				// Hides the soft keyboard attached to the phone field before doExistMobile
				// validates it and starts the request.
				NormalUtil.hideSoftInput(mBaseActivity, phone);
				doExistMobile();
				break;
			case R.id.btn_next:
				checkCode();
				break;
			}
		}
	};

	/**
	 * The system back key goes through the same confirmation dialog as the on-screen back button
	 * instead of closing at once.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		EditText phone = findViewById(R.id.edt_phone);
		NormalUtil.hideSoftInput(mBaseActivity, phone);

		showPromptDialog();
	}

	/**
	 * Finishes this screen when BaseActivity reports the activate-exit event, which the later
	 * steps of the flow broadcast.
	 */
	@Override
	protected void broadcastActivateExit(String orgCode) {
		finish();
	}

}
