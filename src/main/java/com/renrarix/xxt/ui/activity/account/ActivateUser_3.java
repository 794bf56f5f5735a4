/*
 * Runs the last activation step. The user picks a user name and password for the student chosen in
 * ActivateUser_2 and submits them with the verified number. activate checks the fields in order
 * and stops at the first failure with a toast, then sends an ActivateRequest built from the
 * student's org code and SN. On success, a dialog's confirm broadcasts the activate-exit action
 * carrying that org code. Abandoning the flow sends the same broadcast with an empty org code,
 * while the comeback button just finishes this screen.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.http.request.ActivateRequest;
import com.renrarix.xxt.http.response.ActivateResponse;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class ActivateUser_3 extends BaseActivity {

	/**
	 * These keys are read in initDatas; ActivateUser_2 writes the number and the checked
	 * PersonEntity under them.
	 */
	public static final String EXTRA_MOBILE = "extra_mobile";
	public static final String EXTRA_STUDENT = "extra_student";

	/**
	 * The chosen student supplies the org code and SN for the request and the org code for the
	 * success broadcast.
	 */
	private PersonEntity mPerson;
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_4);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
	}

	private void initDatas() {
		mPhone = getIntent().getStringExtra(EXTRA_MOBILE);
		mPerson = (PersonEntity) getIntent().getSerializableExtra(EXTRA_STUDENT);
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_comeback).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_complete).setOnClickListener(mOnClickListener);
	}

	/**
	 * Checks run in order (name, password length, password content, repeat match) and return on
	 * the first failure, so only one toast is ever shown.
	 */
	private void activate() {
		final EditText userNameEditText = findViewById(R.id.et_name);
		String userName = userNameEditText.getText().toString().trim();
		if (StringUtil.isEmpty(userName)) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_name_hint);
			return;
		}

		// 只能输入数字和字母
		if (!StringUtil.hasNumOrLetter(userName)) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_username_ischinese);
			return;
		}

		final EditText pwdEditText = findViewById(R.id.et_password);
		String password = pwdEditText.getText().toString().trim();
		// Length is counted after trimming: "abc1234" has 7 characters and is rejected, while
		// "abc12345" goes on to the content check.
		if (StringUtil.isEmpty(password) || password.length() < 8) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_password_hint);
			return;
		}

		if (!StringUtil.hasNumAndLetter(password)) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_password_err);
			return;
		}

		final EditText pwdAgainEditText = findViewById(R.id.et_password_again);
		// The repeat is trimmed the same way, so differences only in leading or trailing spaces
		// still match.
		String passwordAgain = pwdAgainEditText.getText().toString().trim();
		// The comparison is case-sensitive, so "Abc12345" and "abc12345" do not match.
		if (!passwordAgain.equals(password)) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_passcode_error);
			return;
		}

		// The loading view appears only after every check has passed and is dismissed in
		// broadcastHttp.
		showLoadingView();
		// The trimmed password is sent as typed.
		ActivateRequest request = new ActivateRequest(BaseEntity.class, mPerson.getOrgCode(), mPerson.getSN(), userName, password, mPhone);
		ActivateResponse response = new ActivateResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Code 0 shows the success dialog, any other code toasts the server's reason, and transport
	 * failures toast the task error message. The loading view is dismissed in all three cases.
	 */
	@Override
	protected void broadcastHttp(HttpResponse httpResponse) {
		if (httpResponse instanceof ActivateResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = httpResponse.getBaseEntity();
				if (entity.getCode() == 0) {
					showSuccessDialog();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}

	/**
	 * This dialog has only a confirm button, which sends the exit broadcast with the student's org
	 * code.
	 */
	private void showSuccessDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				backToLogin(mPerson.getOrgCode());
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_successed);
		builder.setPositiveButton(R.string.confirm, listener);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Confirming sends the exit broadcast with an empty org code, while cancel keeps the user on
	 * this step.
	 */
	private void showPromptDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				backToLogin("");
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
	 * Puts orgCode under EXTRA_OBJECT in the ACTION_ACTIVATE_EXIT broadcast; an empty string is
	 * used when the flow is abandoned.
	 */
	private void backToLogin(String orgCode) {
		Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_ACTIVATE_EXIT));
		intent.putExtra(BroadcastManager.EXTRA_OBJECT, orgCode);
		sendBroadcast(intent);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				EditText password = findViewById(R.id.et_name);
				// The name field takes focus before the soft input is hidden with it, and then the
				// exit prompt is shown.
				password.requestFocus();
				NormalUtil.hideSoftInput(mBaseActivity, password);
				showPromptDialog();
				break;
			case R.id.btn_comeback:
				finish();
				break;
			case R.id.btn_complete:
				activate();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Finishes this screen on the activate-exit callback, including the one raised by its own
	 * dialogs.
	 */
	@Override
	protected void broadcastActivateExit(String orgCode) {
		finish();
	}
}
