/*
 * Shows one person's details: avatar, name, office phone, up to three contact relations with call
 * buttons, and a checkbox for a per-person message no-remind setting. The person comes either as a
 * serialized PersonEntity in the launching Intent or, when that is absent, from a network request
 * keyed by the SN extra, whose reply arrives in broadcastHttp. The refresh methods read
 * mPersonEntity and are only called once it is set. One shared click listener opens the dialer,
 * the message composer or the image viewer, and adds or removes the stored no-remind record.
 */
package com.renrarix.xxt.ui.activity.addressbook;

import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.message.MessageNoRemindSet;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.RelationEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.http.request.GetPersonInfoRequest;
import com.renrarix.xxt.http.response.GetPersonInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.util.android.ComponentInteractive;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

/**
 * 学生信息界面
 */
public class StudentInfoActivity extends BaseActivity
{
	/** 人员SN  */
	public static final String EXTRA_SN = "extra_sn";
	
	/** 是否为发送短信 */
	public static final String EXTRA_TYPR_SEND_SMS = "extra_type_send_sms";
	
	/** 人员信息  */
	public static final String EXTRA_STUDENT_INFO = "extra_student_info";

	/** 人员信息  */
	private PersonEntity mPersonEntity;

	/** 人员SN  */
	private String mSN;
	
	/** 是否为类型发送短信 */
	private boolean mIsTypeSendSms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//支持拨打电话
		PermissionManager.choseCallPhone(this);

		setContentView(R.layout.activity_student_info);

		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		// initDatas may call refreshViews at once, which looks up views, so it must run after
		// setContentView; initViews only attaches listeners and does not depend on the data.
		initDatas();
		initViews();
	}

	// 初始化数据
	private void initDatas()
	{
		mPersonEntity = (PersonEntity) getIntent().getSerializableExtra(
				EXTRA_STUDENT_INFO);
		mSN = getIntent().getStringExtra(EXTRA_SN);

		mIsTypeSendSms = getIntent().getBooleanExtra(EXTRA_TYPR_SEND_SMS, false);
		
		// With no entity in the Intent the screen stays empty until broadcastHttp receives the
		// reply and calls refreshViews.
		if (mPersonEntity == null)
		{
			requestPersonInfo(mSN);
		}
		else
		{
			refreshViews();
		}
	}

	// 初始化View
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.iv_office_tel).setOnClickListener(mOnClickListener);
		findViewById(R.id.iv_user1_call).setOnClickListener(mOnClickListener);
		findViewById(R.id.iv_user2_call).setOnClickListener(mOnClickListener);
		findViewById(R.id.iv_user3_call).setOnClickListener(mOnClickListener);
		findViewById(R.id.div_user_logo).setOnClickListener(mOnClickListener);
		
		View view = findViewById(R.id.ib_send_sms);
		// INVISIBLE hides the send button but keeps its layout space, so when the screen was
		// opened for sending SMS the header layout does not shift.
		view.setVisibility(mIsTypeSendSms ? View.INVISIBLE : View.VISIBLE);
		view.setOnClickListener(mOnClickListener);
		
		findViewById(R.id.cb_sms_noremind)
			.setOnClickListener(mOnClickListener);
	}

	// 获取到数据后刷新界面View
	private void refreshViews()
	{
		refreshUserHead();
		refreshUsername();
		refreshOfficeTel();

		List<RelationEntity> relations = mPersonEntity.getRelations();
		// 按联系人数量依次向下刷新（有意贯穿）
		switch (relations.size())
		{
		// Example: with two relations execution enters at case 2, fills rows 2 and 1 and shows
		// their call icons, and row 3 is not touched; a count of zero or above three matches no
		// case and fills no row.
		case 3:
			refreshUser(R.id.rl_user3, 2);
			findViewById(R.id.iv_user3_call)
					.setVisibility(View.VISIBLE);
		case 2:
			refreshUser(R.id.rl_user2, 1);
			findViewById(R.id.iv_user2_call)
					.setVisibility(View.VISIBLE);
		case 1:
			refreshUser(R.id.rl_user1, 0);
			findViewById(R.id.iv_user1_call)
					.setVisibility(View.VISIBLE);
		default:
			break;
		}

		refreshMessageNoRemind();
	}

	/**
	 * The checkbox is always driven from the stored records, never from its own click state.
	 */
	private void refreshMessageNoRemind()
	{
		((CheckBox) findViewById(R.id.cb_sms_noremind)).setChecked((MessageNoRemindSet
				.isExist(mBaseActivity, mPersonEntity.getSN())));
	}

	// 刷新办公电话
	private void refreshOfficeTel()
	{
		// The row is hidden when the tel is empty, but the text is still set so the view never
		// keeps stale content.
		findViewById(R.id.rl_user).setVisibility(
				StringUtil.isEmpty(mPersonEntity.getTel()) ? View.GONE
						: View.VISIBLE);
		((TextView) findViewById(R.id.tv_office_tel))
				.setText(mPersonEntity.getTel());
	}

	// 刷新人员头像
	private void refreshUserHead()
	{
		DynamicImageView imageView = findViewById(R.id.div_user_logo);
		int headResId = XxtUtil.getDefaultAvatarResid(mBaseActivity,
				mPersonEntity.getSN());
		// The default avatar is set as the background so something shows until requestImage
		// delivers the remote image.
		imageView.setBackgroundResource(headResId);
		String url = XxtUtil.getAvatarUrl(this, mPersonEntity.getSN(), true);
		addBroadcastView(imageView);

		imageView.setReload(true);
		imageView.setImageType(ImageTask.ImageType.CIRCLE);
		imageView.requestImage(url);
	}

	// 刷新姓名
	private void refreshUsername()
	{
		((TextView) findViewById(R.id.tv_name)).setText(mPersonEntity
				.getRealName());
	}

	// 刷新联系人信息
	private void refreshUser(int resId, int index)
	{
		RelationEntity relationEntity = mPersonEntity.getRelations()
				.get(index);
		RelativeLayout layout = findViewById(resId);
		// Each contact row must have its label TextView as child 0 and its number TextView as
		// child 1.
		TextView textView = (TextView) layout.getChildAt(0);

		// Takes the characters at positions 5 and 6 of the trimmed SN, so it needs an SN of at
		// least 7 characters or substring throws; when they are "01" the label is the fixed phone
		// string instead of the relation header.
		if ("01".equals(mPersonEntity.getSN().trim()
				.substring(5, 7)))
		{
			textView.setText(R.string.studentinfo_phone);
		}
		else
		{
			textView.setText(relationEntity.getHeader());
		}

		textView = (TextView) layout.getChildAt(1);
		// Only the displayed number is masked; the call buttons dial the unmasked mobile.
		textView.setText(XxtUtil.getHidePhoneNumber(relationEntity.getMobile()));
	}

	// 请求人员信息
	private void requestPersonInfo(String sn)
	{
		showLoadingView();

		// The token from GlobalManager accompanies the SN, and PersonEntity.class is passed so the
		// reply can be typed as a PersonEntity.
		GetPersonInfoRequest request = new GetPersonInfoRequest(
				PersonEntity.class, GlobalManager.getToken(mBaseActivity), sn);
		GetPersonInfoResponse response = new GetPersonInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		// Replies of other types are ignored here.
		if (httpResponse instanceof GetPersonInfoResponse)
		{
			// A transport failure shows the task error message, while a reply with a nonzero code
			// shows the server's errReason; mPersonEntity stays null in both cases.
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					mPersonEntity = (PersonEntity) baseEntity;
					refreshViews();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity,
							baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity,
						httpResponse.getTaskErrorMessage());
			}

			// Dismissed on every outcome to balance showLoadingView in requestPersonInfo.
			dismissLoadingView();
		}
	}

	// 显示免打扰设置提示窗口
	private void showNoRemindDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The record is stored only on confirm; cancel stores nothing.
				MessageNoRemindSet.insertMessageNoRemind(mBaseActivity,
						mPersonEntity.getSN());

				refreshMessageNoRemind();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.studentinfo_noremind_dialog_msg);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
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

			case R.id.ib_send_sms:
				// These null checks cover clicks made before the network reply has set the entity.
				if (mPersonEntity == null)
					return;

				SendEntity sendEntity = new SendEntity();
				sendEntity.setSNs(mPersonEntity.getSN());
				sendEntity.setNames(mPersonEntity.getRealName());

				Intent intent = new Intent(mBaseActivity,
						SendMessageActivity.class);
				intent.putExtra("extra_sends", sendEntity);
				startActivity(intent);
				break;

			case R.id.iv_office_tel:
				if (mPersonEntity == null)
					return;

				String tel = mPersonEntity.getTel();
				ComponentInteractive.launchPhone(mBaseActivity, tel);
				break;

			// These cases index the relations without a null check; refreshViews makes each call
			// icon visible only when that relation index exists.
			case R.id.iv_user1_call:
				tel = mPersonEntity.getRelations().get(0).getMobile();
				ComponentInteractive.launchPhone(mBaseActivity, tel);

				break;

			case R.id.iv_user2_call:
				tel = mPersonEntity.getRelations().get(1).getMobile();
				ComponentInteractive.launchPhone(mBaseActivity, tel);
				break;

			case R.id.iv_user3_call:
				tel = mPersonEntity.getRelations().get(2).getMobile();
				ComponentInteractive.launchPhone(mBaseActivity, tel);
				break;

			case R.id.div_user_logo:
				if (mPersonEntity == null)
					return;

				// Passes false where the header avatar passes true.
				String url = XxtUtil.getAvatarUrl(mBaseActivity,
						mPersonEntity.getSN(), false);
				int headResId = XxtUtil.getDefaultAvatarResid(mBaseActivity,
						mPersonEntity.getSN());

				Intent showIntent = new Intent(mBaseActivity,
						ViewImageActivity.class);
				showIntent.putExtra("extra_urls", url);
				showIntent.putExtra("extra_default_resid",
						headResId);
				showIntent.putExtra("extra_reload", true);
				mBaseActivity.startActivity(showIntent);
				break;

			case R.id.cb_sms_noremind:
				if (mPersonEntity == null)
					return;

				CheckBox checkBox = findViewById(R.id.cb_sms_noremind);
				// isChecked already reflects the toggle this click made.
				boolean checked = checkBox.isChecked();
				if (checked)
				{
					// The dialog does not change the checkbox; the refresh below resets it from
					// the stored records, so it shows unchecked until the user confirms and the
					// dialog listener refreshes it again.
					showNoRemindDialog();
				}
				else
				{
					MessageNoRemindSet.deleteMessageNoRemind(mBaseActivity,
							mPersonEntity.getSN());
				}

				// Resyncs the checkbox with the database after either branch, so it matches what
				// is stored.
				refreshMessageNoRemind();
				break;

			default:
				break;
			}
		}
	};
}
