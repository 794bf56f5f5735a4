/*
 * Shows the account page: name, username, avatar and a new-version badge. Its buttons lead to
 * account switching, services and settings. Profile details are fetched first and their screen
 * opens only after the request succeeds. User data is refreshed in onResume and also in initViews,
 * so the first launch refreshes it twice. The HTTP result arrives through the broadcastHttp hook
 * of BaseActivity. It is filtered by a request-type tag, so only requests made here drive this
 * screen.
 */
package com.renrarix.xxt.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.http.request.UserInfoRequest;
import com.renrarix.xxt.http.response.UserInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.account.AccountSwitchActivity;
import com.renrarix.xxt.ui.activity.account.MoreServiceActivity;
import com.renrarix.xxt.ui.activity.account.SettingActivity;
import com.renrarix.xxt.ui.activity.account.UserInfoActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.renrarix.xxt.util.ui.widget.PersonalScrollView;

public class MoreActivity extends BaseActivity
{
	/**
	 * The request-type tags are carried by UserInfoResponse. broadcastHttp drops any response
	 * whose tag is not TYPE_MORE.
	 */
	public static final int TYPE_HOME = 1;
	public static final int TYPE_MORE = 2;

	private PersonalScrollView personalScrollView;
	private ImageView iv_personal_bg;
	private View line_up;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_more);

		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reads the account every time the screen returns to the front, so changes made on
		// screens opened from here show up.
		refreshUser();
	}

	private void initViews()
	{
		findViewById(R.id.btn_switch).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_info).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_service).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_setting).setOnClickListener(mOnClickListener);

		View back = findViewById(R.id.rl_back);
		// For guard accounts the back row is given new WRAP_CONTENT params with a top margin equal
		// to the status bar height. This replaces whatever layout params the row had before. The
		// back button is made visible only for these accounts.
		if (XxtUtil.isGuardAccount(mBaseActivity))
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(mBaseActivity), 0, 0);
			back.setLayoutParams(layoutParams);
		}

		View btn_back = findViewById(R.id.btn_back);
		if (XxtUtil.isGuardAccount(mBaseActivity))
		{
			btn_back.setVisibility(View.VISIBLE);
			btn_back.setOnClickListener(mOnClickListener);
		}

		refreshUser();
		refreshNewVersion();
		//获取个人信息界面控件
		personalScrollView = findViewById(R.id.personalScrollView);
		iv_personal_bg = findViewById(R.id.iv_personal_bg);
		line_up = findViewById(R.id.line_up);
		//为ScrollView设置背景
		personalScrollView.setImageView(iv_personal_bg);
		//为ScrollView是指上层蒙版
		personalScrollView.setLine_up(line_up);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:

					finish();

					break;

				case R.id.btn_switch: // 切换账号

					Intent intent_acc = new Intent(mBaseActivity, AccountSwitchActivity.class);
					startActivity(intent_acc);

					break;

				case R.id.rl_info: // 个人信息

					// Does not open the profile screen directly. The screen is opened in
					// broadcastHttp once the request succeeds.
					requestUserInfo();

					break;

				case R.id.btn_service: // 贴心服务

					Intent intent = new Intent(mBaseActivity, MoreServiceActivity.class);
					startActivity(intent);

					break;

				case R.id.rl_setting: // 系统设置

					Intent intent_setting = new Intent(mBaseActivity, SettingActivity.class);
					startActivity(intent_setting);

					break;

				default:
					break;
			}
		}
	};

	/**
	 * 刷新用户信息
	 */
	private void refreshUser()
	{
		refreshUserHead();
		
		((TextView) findViewById(R.id.tv_name)).setText(GlobalManager.getAccount(this).getRealName());
		((TextView) findViewById(R.id.tv_username)).setText(getString(R.string.studentinfo_name) + GlobalManager.getAccount(this).getUserName());
	}

	/**
	 * 刷新用户头像
	 */
	private void refreshUserHead()
	{
		DynamicImageView div = findViewById(R.id.div_avatar);
		// The placeholder image depends on whether the account is a kindergarten account.
		div.setDefaultSrcResId(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_avatar_big_kid: R.drawable.bg_avatar_big);
		String remoteUrl = XxtUtil.getAvatarUrl(this, GlobalManager.getSN(mBaseActivity), true);
		addBroadcastView(div);
		div.setImageType(ImageTask.ImageType.CIRCLE);
		div.requestImage(remoteUrl);
	}

	/**
	 * 刷新最新版本标识
	 */
	private void refreshNewVersion()
	{
		// INVISIBLE keeps the badge's space in the layout when there is no new version, unlike
		// GONE.
		findViewById(R.id.iv_new_version).setVisibility(GlobalManager.isNewVersion() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 请求个人信息
	 */
	private void requestUserInfo()
	{
		// The loading view stays up until broadcastHttp receives a UserInfoResponse tagged
		// TYPE_MORE.
		showLoadingView();

		UserInfoRequest request = new UserInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity));
		UserInfoResponse response = new UserInfoResponse(TYPE_MORE);

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof UserInfoResponse)
		{
			if (((UserInfoResponse) response).getRequestType() != TYPE_MORE)
			{
				return;
			}

			// A request-level error shows the task's error message. When the request succeeded,
			// the entity's code decides the outcome: a non-zero code shows its error reason, and 0
			// opens the profile screen.
			if (response.getTaskError() != AsyncTask.TaskError.NONE)
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			else
			{
				PersonEntity entity = (PersonEntity) response.getBaseEntity();
				if (entity.getCode() != 0)
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
				else
				{
					Intent intent = new Intent(mBaseActivity, UserInfoActivity.class);
					// The whole entity is passed as the "extra_person" extra.
					intent.putExtra("extra_person", entity);
					startActivity(intent);
				}
			}

			// Runs on every path past the tag check. A response with a different tag returns
			// earlier and leaves the loading view as it is.
			dismissLoadingView();
		}
	}
}
