/*
 * Shows one gate reservation, fetched again each time the screen opens. onCreate reads the id,
 * requestGetApplyInfo sends it, and broadcastHttp stores the returned entity in mApplyInfo and
 * calls refreshViews to fill the labels. The apply state decides which time labels and which of
 * the enter and leave buttons appear. Those buttons post confirm requests keyed by the entity's
 * apply id, and the screen closes once the server answers code 0. Print builds a receipt string
 * from mApplyInfo and the shown labels, then broadcasts it, or offers printer setup when no
 * printer address is saved.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.http.request.accesscontrol.ConfirmApplyEnterRequest;
import com.renrarix.xxt.http.request.accesscontrol.ConfirmApplyLeaveRequest;
import com.renrarix.xxt.http.request.accesscontrol.GetApplyInfoRequest;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmApplyEnterResponse;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmApplyLeaveResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetApplyInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.ComponentInteractive;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

//门卫预约详情，每次进入实时请求
public class GuardReserveDetailActivity extends BaseActivity
{
	/**
	 * Intent extra key; the value read with it is a long reservation id, not an entity.
	 */
	public static final String EXTRA_ENTITY = "extra_entity";

	/**
	 * Starts as an empty entity so the field is not null before the first response. A successful
	 * load replaces it as a whole.
	 */
	private ApplyInfoEntity mApplyInfo = new ApplyInfoEntity();
	/**
	 * Reservation id taken from the intent. It is 0 when the extra is missing, and that 0 is still
	 * sent in the request.
	 */
	private long mID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PermissionManager.choseCallPhone(this);
		setContentView(R.layout.activity_guard_reserve_detail);
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		// The request starts before the listeners are set. Its result comes back later through
		// broadcastHttp.
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		Intent intent = getIntent();
		mID = intent.getLongExtra(EXTRA_ENTITY, 0);
		//请求http
		requestGetApplyInfo();
	}

	/**
	 * Only back, the phone icon and print are wired here. btn_in and btn_out get their listener in
	 * refreshViews, so they do nothing until a load succeeds.
	 */
	private void initViews()
	{
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(mOnClickListener);

		View iv_stu_phone = findViewById(R.id.iv_stu_phone);
		iv_stu_phone.setOnClickListener(mOnClickListener);

		View btn_print = findViewById(R.id.btn_print);
		btn_print.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					finish();
					break;
				}
				case R.id.btn_in:
				{
					requestConfirmApplyEnter();
					break;
				}
				case R.id.btn_out:
				{
					requestConfirmApplyLeave();
					break;
				}
				case R.id.iv_stu_phone:
				{
					TextView tv_stu_phone = findViewById(R.id.tv_stu_phone);
					String value = "";
					// Relies on the phone label holding a full-width colon; the text after it is
					// the comma-joined number list built in refreshViews. The -1 limit keeps a
					// trailing empty part, so a label ending in the colon gives an empty value and
					// no call.
					if (!StringUtil.isEmpty(mApplyInfo.getParentMobile()))
					{
						value = tv_stu_phone.getText().toString().trim();
						value = value.split("：", -1)[1];
					}
					if (!StringUtil.isEmpty(value))
					{
						// Only the first number is dialled, e.g. "a,b" dials "a".
						ComponentInteractive.launchPhone(mBaseActivity, value.split(",")[0]);
					}
					break;
				}
				case R.id.btn_print:
				{
					//小票
					TextView tv_stu_date = findViewById(R.id.tv_stu_date);
					TextView tv_time = findViewById(R.id.tv_time);
					String date = tv_stu_date.getText().toString().trim();
					// Keeps the text after the first full-width colon. When there is none, indexOf
					// gives -1, so +1 is 0 and the whole text is kept, as with the plain begin-end
					// time of an untreated reservation.
					date = date.substring(date.indexOf("：") + 1);
					String time = tv_time.getText().toString().trim();
					time = time.substring(time.indexOf("：") + 1);

					TextView tv_stu_phone = findViewById(R.id.tv_stu_phone);
					String value = "";
					if (!StringUtil.isEmpty(mApplyInfo.getParentMobile()))
					{
						value = tv_stu_phone.getText().toString().trim();
						value = value.split("：", -1)[1];
					}

					// The receipt is semicolon-separated label：value pairs and goes out as
					// EXTRA_OBJECT of the print broadcast.
					String printInfo = "学生班级：" + mApplyInfo.getGrade() + ";学生姓名：" + mApplyInfo.getPersonName() +
							";家长手机：" + value + ";预约时间：" + date + " " + time + ";事由：" + mApplyInfo.getReason() +
							";进校时间：" + mApplyInfo.getEnterTime() + ";预约教师：" + mApplyInfo.getTeacherName();

					//判断是否有绑定的打印机
					String address = ShareManager.getBlueToothPrint(mBaseActivity, "");
					// With no saved address the prompt opens and nothing is broadcast. The user
					// has to tap print again after binding.
					if (StringUtil.isEmpty(address))
					{
						showPromptDialog();
						return;
					}
					// Printing is left to whatever receives this broadcast; the activity neither
					// waits for nor handles a result.
					Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_BLUETOOTH_PRINT));
					intent.putExtra(BroadcastManager.EXTRA_OBJECT, printInfo);
					sendBroadcast(intent);
					break;
				}
			}
		}
	};

	/**
	 * Runs only after a successful GetApplyInfo response. It rebuilds every label from mApplyInfo.
	 */
	private void refreshViews()
	{
		int defaultAvatarResId = XxtUtil.getDefaultAvatarResid(mBaseActivity, mApplyInfo.getPersonSN());
		DynamicImageView div_avatar = findViewById(R.id.div_avatar);
		div_avatar.setBackgroundResource(defaultAvatarResId);

		String avatarUrl = XxtUtil.getAvatarUrl(mBaseActivity, mApplyInfo.getPersonSN(), true);
		addBroadcastView(div_avatar);
		div_avatar.setImageType(ImageTask.ImageType.CIRCLE);
		div_avatar.requestImage(avatarUrl);

		TextView tv_name = findViewById(R.id.tv_name);
		String name = mApplyInfo.getPersonName();
		tv_name.setText(name);

		TextView tv_class = findViewById(R.id.tv_class);
		String grade = mApplyInfo.getGrade();
		tv_class.setText(getString(R.string.ac_apply_class, grade));

		TextView tv_teacher_name = findViewById(R.id.tv_teacher_name);
		String teacherName = mApplyInfo.getTeacherName();
		tv_teacher_name.setText(getString(R.string.ac_apply_teacher_name, teacherName));

		TextView tv_stu_note = findViewById(R.id.tv_stu_note);
		String note = mApplyInfo.getReason();
		tv_stu_note.setText(getString(R.string.ac_apply_note, note));

		TextView tv_stu_phone = findViewById(R.id.tv_stu_phone);
		// Parent mobiles are ';'-separated entries, each keeping only the part before its first
		// comma, then joined with commas: "A,x;B,y" becomes "A,B".
		String[] phones = mApplyInfo.getParentMobile().split(";");
		String ret = "";
		for (int i = 0; i < phones.length; i++)
		{
			if (i == phones.length - 1)
			{
				ret += phones[i].split(",")[0];
			}
			else
			{
				ret += phones[i].split(",")[0] + ",";
			}
		}
		tv_stu_phone.setText(getString(R.string.ac_apply_phone, ret));

		TextView tv_state = findViewById(R.id.tv_state);

		TextView tv_stu_date = findViewById(R.id.tv_stu_date);
		// Keeps only the part before the first space, e.g. "D T" shows "D".
		String date = mApplyInfo.getApplyDate().split(" ")[0];
		tv_stu_date.setText(getString(R.string.ac_apply_date, date));

		Button btn_in = findViewById(R.id.btn_in);
		btn_in.setOnClickListener(mOnClickListener);

		//进校后才显示出校按钮
		Button btn_out = findViewById(R.id.btn_out);
		btn_out.setOnClickListener(mOnClickListener);

		// Buttons are only ever made VISIBLE here, never hidden, so in the other states the
		// layout's own visibility applies. A state matching no case leaves tv_state untouched.
		int state = mApplyInfo.getApplyState();
		switch (state)
		{
			case ApplyInfoEntity.STATE_APPLY_CANCEL://撤销
				tv_state.setText(R.string.ac_apply_cancel);
				break;
			// Unlike the later cases, this shows the requested begin and end raw, without the
			// ac_apply_time format, and with no full-width colon.
			case ApplyInfoEntity.STATE_APPLY_UNTREATED://未完成

				tv_state.setText(R.string.ac_title_not_finish);
				TextView tv_time = findViewById(R.id.tv_time);
				String begin = mApplyInfo.getBeginTime();
				String end = mApplyInfo.getEndTime();
				tv_time.setText(begin + "-" + end);
				break;
			case ApplyInfoEntity.STATE_APPLY_AGREE://已通过
				tv_state.setText(R.string.ac_t_apply_agree);

				TextView tv_time1 = findViewById(R.id.tv_time);
				String begin1 = mApplyInfo.getConfirmedBeginTime();
				String end1 = mApplyInfo.getConfirmedEndTime();
				tv_time1.setText(getString(R.string.ac_apply_time, begin1 + "-" + end1));
				btn_in.setVisibility(View.VISIBLE);
				break;
			case ApplyInfoEntity.STATE_APPLY_REFUSE://拒绝
				tv_state.setText(R.string.ac_t_apply_refuse);
				break;
			case ApplyInfoEntity.STATE_APPLY_ENTER://进校

				tv_state.setText(R.string.ac_apply_enter);
				TextView tv_time3 = findViewById(R.id.tv_time);
				String begin3 = mApplyInfo.getConfirmedBeginTime();
				String end3 = mApplyInfo.getConfirmedEndTime();
				tv_time3.setText(getString(R.string.ac_apply_time, begin3 + "-" + end3));

				TextView tv_in_time = findViewById(R.id.tv_in_time);
				tv_in_time.setVisibility(View.VISIBLE);
				tv_in_time.setText(getString(R.string.ac_apply_time_in, mApplyInfo.getEnterTime()));

				//这个时候可以出校
				btn_out.setVisibility(View.VISIBLE);
				break;
			case ApplyInfoEntity.STATE_APPLY_OUT://出校，有进校和出校时间，结束
				tv_state.setText(R.string.ac_apply_out);

				TextView tv_time4 = findViewById(R.id.tv_time);
				String begin4 = mApplyInfo.getConfirmedBeginTime();
				String end4 = mApplyInfo.getConfirmedEndTime();
				tv_time4.setText(getString(R.string.ac_apply_time, begin4 + "-" + end4));

				TextView tv_in_time4 = findViewById(R.id.tv_in_time);
				tv_in_time4.setVisibility(View.VISIBLE);
				tv_in_time4.setText(getString(R.string.ac_apply_time_in, mApplyInfo.getEnterTime()));
				TextView tv_out_time = findViewById(R.id.tv_out_time);
				tv_out_time.setVisibility(View.VISIBLE);
				tv_out_time.setText(getString(R.string.ac_apply_time_out, mApplyInfo.getLeaveTime()));
				break;
		}

	}

	/**
	 * The loading view shown here is dismissed in broadcastHttp whatever the outcome.
	 */
	private void requestGetApplyInfo()
	{
		showLoadingView();
		GetApplyInfoRequest request = new GetApplyInfoRequest(ApplyInfoEntity.class, GlobalManager.getToken(mBaseActivity), mID);
		GetApplyInfoResponse response = new GetApplyInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestConfirmApplyEnter()
	{
		showLoadingView();
		// Uses the apply id from the loaded entity, not mID, so it depends on a prior successful
		// load.
		ConfirmApplyEnterRequest request = new ConfirmApplyEnterRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID());
		ConfirmApplyEnterResponse response = new ConfirmApplyEnterResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestConfirmApplyLeave()
	{
		showLoadingView();
		ConfirmApplyLeaveRequest request = new ConfirmApplyLeaveRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID());
		ConfirmApplyLeaveResponse response = new ConfirmApplyLeaveResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Code 0 means success; any other code shows the server's errReason. Each branch ends by
		// dismissing the loading view.
		if (response instanceof GetApplyInfoResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				ApplyInfoEntity entity = (ApplyInfoEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					mApplyInfo = entity;
					refreshViews();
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
		else if (response instanceof ConfirmApplyEnterResponse ||
				response instanceof ConfirmApplyLeaveResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// A confirmed enter or leave closes the screen rather than reloading it.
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
	}

	/**
	 * Confirm opens BluetoothPrintActivity to bind a printer; cancel only dismisses the dialog.
	 */
	private void showPromptDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(mBaseActivity, BluetoothPrintActivity.class);
				startActivity(intent);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.bluetooth_empty);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.create().show();
	}
}
