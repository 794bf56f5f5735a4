/*
 * Runs the second activation step. It lists the students found for the verified number and acts on
 * the one the user has checked. If that student already has a user name, it starts a
 * GetMobilePasswordRequest, and on success a dialog's confirm broadcasts the activate-exit action.
 * Otherwise the student and the number are forwarded to ActivateUser_3. Both values come from
 * intent extras written by ActivateUser_1 and are read before the list is filled.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.PersonListEntity;
import com.renrarix.xxt.http.request.GetMobilePasswordRequest;
import com.renrarix.xxt.http.response.GetMobilePasswordResponse;
import com.renrarix.xxt.ui.adapter.StudentInfoAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class ActivateUser_2 extends BaseActivity {

	/**
	 * These are the intent keys under which ActivateUser_1 passes the verified number and the
	 * PersonListEntity of students.
	 */
	public static final String EXTRA_MOBILE = "extra_mobile";
	public static final String EXTRA_STUDENTS = "extra_students";

	private String mPhone;
	private PersonListEntity mEntity;
	private StudentInfoAdapter mStudentInfoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_3);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		// initDatas must run first, because initViews reads mEntity to fill the adapter.
		initDatas();
		initViews();
	}

	private void initDatas() {
		mPhone = getIntent().getStringExtra(EXTRA_MOBILE);
		mEntity = (PersonListEntity) getIntent().getSerializableExtra(EXTRA_STUDENTS);
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

		ListView studentsListView = findViewById(R.id.lv_student);
		View headView = mLayoutInflater.inflate(R.layout.item_activate_head, null);
		// The header and footer are added before setAdapter is called.
		studentsListView.addHeaderView(headView);
		View footView = mLayoutInflater.inflate(R.layout.item_activate_foot, null);
		studentsListView.addFooterView(footView);

		// The next and comeback buttons live in the footer view, so they are looked up there
		// rather than in the activity layout and scroll with the list.
		footView.findViewById(R.id.btn_comeback).setOnClickListener(mOnClickListener);
		footView.findViewById(R.id.btn_next).setOnClickListener(mOnClickListener);

		mStudentInfoAdapter = new StudentInfoAdapter(mBaseActivity);
		studentsListView.setAdapter(mStudentInfoAdapter);
		mStudentInfoAdapter.setStudentInfo(mEntity.getPersons());
	}

	/**
	 * Returns the first person whose checked flag is set, or null when none is. If several are
	 * checked, the earliest in list order wins.
	 */
	private PersonEntity getCheckPerson() {
		PersonEntity person = null;
		for (PersonEntity entity : mEntity.getPersons()) {
			if (entity.isChecked()) {
				person = entity;
				break;
			}
		}

		return person;
	}

	private void next() {
		PersonEntity checkPerson = getCheckPerson();
		if (checkPerson == null) {
			NormalUtil.showToast(mBaseActivity, R.string.addressbook_checked_none);
		} else {
			// A non-empty user name sends the request for that existing account. An empty one
			// opens ActivateUser_3 with the number and the chosen student so credentials can be
			// set.
			if (!StringUtil.isEmpty(checkPerson.getUserName())) {
				requestGetMobilePassword(checkPerson.getOrgCode(), checkPerson.getUserID());
			} else {
				Intent intent = new Intent(mBaseActivity, ActivateUser_3.class);
				intent.putExtra(ActivateUser_3.EXTRA_MOBILE, mPhone);
				intent.putExtra(ActivateUser_3.EXTRA_STUDENT, checkPerson);
				startActivity(intent);
			}
		}
	}

	private void requestGetMobilePassword(String orgCode, String userId) {
		GetMobilePasswordRequest request = new GetMobilePasswordRequest(BaseEntity.class, orgCode, userId, mPhone);
		GetMobilePasswordResponse response = new GetMobilePasswordResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Only GetMobilePasswordResponse is handled. Code 0 leads to the exit dialog, while any other
	 * code shows a fixed error toast rather than the server's reason.
	 */
	@Override
	protected void broadcastHttp(HttpResponse httpResponse) {
		if (httpResponse instanceof GetMobilePasswordResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = httpResponse.getBaseEntity();
				if (entity.getCode() == 0) {
					showExitDialog();
				} else {
					NormalUtil.showToast(mBaseActivity, R.string.activate_info_error);
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}

	/**
	 * This dialog has no cancel button, and confirming sends the exit broadcast instead of
	 * finishing directly.
	 */
	private void showExitDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				backToLogin();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.activate_info_successed);
		builder.setPositiveButton(R.string.confirm, listener);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showPromptDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				backToLogin();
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
	 * Sends the ACTION_ACTIVATE_EXIT broadcast with no org code extra.
	 */
	private void backToLogin() {
		Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_ACTIVATE_EXIT));
		sendBroadcast(intent);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				showPromptDialog();
				break;
			case R.id.btn_next:
				next();
				break;
			// The footer's comeback button only finishes this step and returns to ActivateUser_1
			// without the exit broadcast.
			case R.id.btn_comeback:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Finishes this screen on the activate-exit callback, whether this step or ActivateUser_3
	 * raised it.
	 */
	@Override
	protected void broadcastActivateExit(String orgCode) {
		finish();
	}

}
