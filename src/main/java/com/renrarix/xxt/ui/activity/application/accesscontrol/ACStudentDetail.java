/*
 * Shows one student entry or leave record and, for a teacher, sends the single allowed reply. A
 * record passed in is drawn at once and marked read if unread. Only an id means the record is
 * fetched first, with the action bar hidden until refreshView decides. Every request reports back
 * through broadcastHttp, which redraws on a fetched record and closes the screen once a reply
 * succeeds.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.http.request.accesscontrol.ConfirmStudentInRequest;
import com.renrarix.xxt.http.request.accesscontrol.ConfirmStudentOutRequest;
import com.renrarix.xxt.http.request.accesscontrol.GetStudentOutInInfoRequest;
import com.renrarix.xxt.http.request.accesscontrol.TeacherStudentOutInIsReadRequest;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmStudentInResponse;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmStudentOutResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetStudentOutInInfoResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherStudentOutInIsReadResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

/**
 * 学生出入校详情。
 * From the teacher's list the record comes in EXTRA_ENTITY: it is marked read, and while the
 * teacher has not handled it an entry is acknowledged and a leave is agreed or refused.
 * From the guard's list only the record id comes in EXTRA_PID (with EXTRA_PERSON_TYPE 2); the
 * record is fetched and shown read-only.
 */
public class ACStudentDetail extends BaseActivity
{
	/**
	 * A serialized ApplyInfoEntity; when present, no fetch is made.
	 */
	public static final String EXTRA_ENTITY = "extra_entity";
	/**
	 * Read only when EXTRA_ENTITY is absent; it defaults to 0.
	 */
	public static final String EXTRA_PID = "extra_pid";
	/**
	 * The value 2 hides the action bar in refreshView, whatever the record's state.
	 */
	public static final String EXTRA_PERSON_TYPE = "extra_person_type";
	/**
	 * Chooses entry or leave wording, the time field and the buttons shown; it defaults to
	 * STATE_SRUDENT_IN.
	 */
	public static final String EXTRA_STUDENT_TYPE = "extra_student_type";

	/** EXTRA_PERSON_TYPE of the guard's list */
	private static final int PERSON_TYPE_GUARD = 2;

	/**
	 * Null until a record is passed in; initViews swaps in an empty entity while the fetch runs so
	 * refreshView and the clicks have an object to read.
	 */
	private ApplyInfoEntity mApplyInfo;
	private long mPID;
	private int mPersonType;
	// 1 入校, 2 离校
	private int mStudentType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_student_detail);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		mApplyInfo = (ApplyInfoEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
		mPID = getIntent().getLongExtra(EXTRA_PID, 0);
		mPersonType = getIntent().getIntExtra(EXTRA_PERSON_TYPE, 0);
		mStudentType = getIntent().getIntExtra(EXTRA_STUDENT_TYPE, ApplyInfoEntity.STATE_SRUDENT_IN);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_know).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_agree).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_refuse).setOnClickListener(mOnClickListener);

		// Without a passed record the bottom bar stays hidden and nothing is drawn until
		// GetStudentOutInInfoResponse arrives and calls refreshView.
		if (mApplyInfo == null)
		{
			mApplyInfo = new ApplyInfoEntity();
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			requestStudentOutInInfo();
			return;
		}
		refreshView();
		// A teacher-side record still unread is marked read on open. A fetched record skips this,
		// because it returns before this check.
		if (mApplyInfo.getTeacherIsRead() == 0)
		{
			requestIsRead();
		}
	}

	/**
	 * Called both on open and after a fetch, so every view's state, including visibility, is set
	 * here rather than in initViews.
	 */
	private void refreshView()
	{
		((TextView) findViewById(R.id.tv_name)).setText(mApplyInfo.getStudentName());
		((TextView) findViewById(R.id.tv_class)).setText(getString(R.string.ac_apply_class, mApplyInfo.getGrade()));
		((TextView) findViewById(R.id.tv_state)).setText(mStudentType == ApplyInfoEntity.STATE_SRUDENT_IN ? R.string.ac_apply_enter : R.string.ac_apply_out);
		((TextView) findViewById(R.id.tv_time)).setText(mStudentType == ApplyInfoEntity.STATE_SRUDENT_IN ? mApplyInfo.getEnterTime() : mApplyInfo.getLeaveTime());

		// Both reason parts joined with ";" when both are there, as on the visitor screens.
		String reason;
		// For example, reason "Sick" and other reason "Fever" give "Sick;Fever". Only "Fever"
		// gives "Fever", and otherwise the plain reason is shown even if it is empty.
		if (!StringUtil.isEmpty(mApplyInfo.getReason()) && !StringUtil.isEmpty(mApplyInfo.getOtherReason()))
		{
			reason = mApplyInfo.getReason() + ";" + mApplyInfo.getOtherReason();
		}
		else if (!StringUtil.isEmpty(mApplyInfo.getOtherReason()))
		{
			reason = mApplyInfo.getOtherReason();
		}
		else
		{
			reason = mApplyInfo.getReason();
		}
		((TextView) findViewById(R.id.tv_reason)).setText(getString(R.string.ac_apply_note, reason));

		TextView tvMemo = findViewById(R.id.tv_memo);
		// The memo line takes no space when the record has no memo.
		tvMemo.setVisibility(StringUtil.isEmpty(mApplyInfo.getAppleMemo()) ? View.GONE : View.VISIBLE);
		tvMemo.setText(mApplyInfo.getAppleMemo());

		DynamicImageView divAvatar = findViewById(R.id.div_avatar);
		// The default avatar shows behind the image until the requested one loads;
		// addBroadcastView lets the download result reach this view.
		divAvatar.setBackgroundResource(XxtUtil.getDefaultAvatarResid(mBaseActivity, mApplyInfo.getStudentSn()));
		addBroadcastView(divAvatar);
		divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		divAvatar.requestImage(XxtUtil.getAvatarUrl(mBaseActivity, mApplyInfo.getStudentSn(), true));

		// The photo taken at the gate, when there is one.
		DynamicImageView divPhoto = findViewById(R.id.div_photo);
		// Hidden and never requested when the record has no gate photo URL.
		divPhoto.setVisibility(StringUtil.isEmpty(mApplyInfo.getStudentImgUrl()) ? View.GONE : View.VISIBLE);
		if (!StringUtil.isEmpty(mApplyInfo.getStudentImgUrl()))
		{
			// The photo is requested as a 300 by 300 thumbnail.
			divPhoto.setThumbnailWidth(300);
			divPhoto.setThumbnailHeight(300);
			divPhoto.setBackgroundResource(R.drawable.bg_album);
			addBroadcastView(divPhoto);
			divPhoto.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getStudentImgUrl(), 33, false));
		}

		// Only the teacher handles a record, and only once: an entry is acknowledged, a leave is
		// agreed or refused.
		boolean untreated = mPersonType != PERSON_TYPE_GUARD && mApplyInfo.getTeacherState() == 0;
		// For example, a teacher opening an unhandled leave sees agree and refuse. A guard, or a
		// teacher with teacherState other than 0, sees no bar.
		findViewById(R.id.ll_bottom).setVisibility(untreated ? View.VISIBLE : View.GONE);
		boolean in = mStudentType == ApplyInfoEntity.STATE_SRUDENT_IN;
		findViewById(R.id.ib_know).setVisibility(in ? View.VISIBLE : View.GONE);
		findViewById(R.id.ib_agree).setVisibility(in ? View.GONE : View.VISIBLE);
		findViewById(R.id.ib_refuse).setVisibility(in ? View.GONE : View.VISIBLE);
	}

	/**
	 * The loading view stays until broadcastHttp handles the reply, which dismisses it on success
	 * or failure alike.
	 */
	private void requestStudentOutInInfo()
	{
		showLoadingView();
		GetStudentOutInInfoRequest request = new GetStudentOutInInfoRequest(ApplyInfoEntity.class, GlobalManager.getToken(mBaseActivity), mPID);
		GetStudentOutInInfoResponse response = new GetStudentOutInInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Sent without a loading view; broadcastHttp has no branch for its response, so the screen
	 * does not wait on it.
	 */
	private void requestIsRead()
	{
		TeacherStudentOutInIsReadRequest request = new TeacherStudentOutInIsReadRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mApplyInfo.getApplyID());
		TeacherStudentOutInIsReadResponse response = new TeacherStudentOutInIsReadResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestConfirmIn()
	{
		showLoadingView();
		// Acknowledging an entry sends the apply id with an empty message.
		ConfirmStudentInRequest request = new ConfirmStudentInRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID(), "");
		ConfirmStudentInResponse response = new ConfirmStudentInResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * state 1 agrees, 2 refuses with msg as the reason.
	 */
	private void requestConfirmOut(int state, String msg)
	{
		// Agree sends state 1 with an empty message; refuse comes through showRefuseDialog with
		// state 2 and a non-empty reason.
		showLoadingView();
		ConfirmStudentOutRequest request = new ConfirmStudentOutRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID(), state,
				msg);
		ConfirmStudentOutResponse response = new ConfirmStudentOutResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * The reason is typed into an EditText placed in an AlertDialog.
	 */
	private void showRefuseDialog()
	{
		final EditText et = new EditText(mBaseActivity);
		et.setHint(R.string.ac_teacher_reason_err);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// An empty or blank reason only shows a toast; the dialog still closes, so the
				// teacher must tap refuse again.
				String msg = et.getText().toString().trim();
				if (StringUtil.isEmpty(msg))
				{
					NormalUtil.showToast(mBaseActivity, R.string.ac_teacher_reason_err);
					return;
				}
				requestConfirmOut(2, msg);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(R.string.ac_student_refuse_title);
		builder.setView(et);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		// A fetched record replaces mApplyInfo only when its code is 0. An error keeps the empty
		// entity and the hidden bar, and shows the server or task message.
		if (httpResponse instanceof GetStudentOutInInfoResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				ApplyInfoEntity applyInfo = (ApplyInfoEntity) httpResponse.getBaseEntity();
				if (applyInfo.getCode() == 0)
				{
					mApplyInfo = applyInfo;
					refreshView();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, applyInfo.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (httpResponse instanceof ConfirmStudentInResponse || httpResponse instanceof ConfirmStudentOutResponse)
		{
			// Entry and leave replies are handled alike: code 0 shows the success toast and closes
			// the screen, and anything else leaves it open for another try.
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					NormalUtil.showToast(mBaseActivity, R.string.ac_apply_treated_successed);
					finish();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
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
				case R.id.ib_know:
					requestConfirmIn();
					break;
				case R.id.ib_agree:
					// Agreeing needs no reason, so it goes out directly with an empty message.
					requestConfirmOut(1, "");
					break;
				case R.id.ib_refuse:
					showRefuseDialog();
					break;
				default:
					break;
			}
		}
	};
}
