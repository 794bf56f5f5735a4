/*
 * Shows the app version with the contact data that the caller passes in EXTRA_INFO. initDatas runs
 * before initViews because both the text views and the phone-row click read mAboutInfo.
 */
package com.renrarix.xxt.ui.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.AboutInfoEntity;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.ComponentInteractive;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

/**
 * 关于我们：版本号、客服电话和客服QQ。The contact data comes in "extra_info" from
 * MoreServiceActivity; tapping the phone number dials it.
 */
public class AboutActivity extends BaseActivity
{
	public static final String EXTRA_INFO = "extra_info";

	/**
	 * Replaced in initDatas by the entity from the intent, so this instance only exists until
	 * onCreate reads the extra.
	 */
	private AboutInfoEntity mAboutInfo = new AboutInfoEntity();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		// The caller must put an AboutInfoEntity under EXTRA_INFO, since initViews reads its
		// getters straight away.
		mAboutInfo = (AboutInfoEntity) getIntent().getSerializableExtra(EXTRA_INFO);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_tel).setOnClickListener(mOnClickListener);

		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.more_version_name, AppInfoUtil.getVersionName(mBaseActivity)));
		((TextView) findViewById(R.id.tv_tel)).setText(mAboutInfo.getTel());
		((TextView) findViewById(R.id.tv_sqq)).setText(mAboutInfo.getSQQ());
		((TextView) findViewById(R.id.tv_tqq)).setText(mAboutInfo.getTQQ());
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
				case R.id.rl_tel:
					// With no number the tap does nothing, so the dialer never opens with an empty
					// number.
					if (!StringUtil.isEmpty(mAboutInfo.getTel()))
					{
						ComponentInteractive.launchPhone(mBaseActivity, mAboutInfo.getTel());
					}
					break;
				default:
					break;
			}
		}
	};
}
