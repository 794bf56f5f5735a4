/*
 * Shows a pager of boot pages and, when the pager adapter reports a skip, moves the user to the
 * next screen and closes itself. onCreate reads the launch extras before it builds the views: the
 * token flag, an optional shared image URL and a skip type. The skip listener then picks the
 * screen. It sends a guard account with a token to the guard home, any other account with a token
 * to the regular home, and a user with no token to login. The image URL and skip type are passed
 * on only to the last two.
 */
package com.renrarix.xxt.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.account.LoginActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.xxt.ui.adapter.BootPagerAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class BootPagerActivity extends BaseActivity
{

	public static final String EXTRA_TOKEN_OK = "extra_token_ok";
	public static String SHARE_IMAGE_URL = "share_image_url";

	private boolean mTokenOk;

	private int mAppSkipType = 0;
	private String shareImageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is absent. The value is passed on unchanged to the home or
		// login screen.
		mAppSkipType = getIntent().getIntExtra("extra_app_skip_type", 0);
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			NormalUtil.setFullScreen(mBaseActivity);
		}
		setContentView(R.layout.activity_bootpager);
		initData();
		initViews();
	}

	private void initData()
	{
		// Marks the first start as done as soon as the pager opens, before the user skips or not.
		ShareManager.setFirstStart(mBaseActivity, false);

		mTokenOk = getIntent().getBooleanExtra(EXTRA_TOKEN_OK, false);
		// This is null when the extra is absent. skip() passes it on only when StringUtil.isEmpty
		// reports it non-empty.
		shareImageUrl = getIntent().getStringExtra(SHARE_IMAGE_URL);
	}

	private void initViews()
	{
		ViewPager vp = findViewById(R.id.vp);

		BootPagerAdapter adapter = new BootPagerAdapter(mBaseActivity);
		adapter.setOnSkipListener(mOnSkipListener);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
	}

	private void skip()
	{
		if (mTokenOk)
		{
			// A guard account gets neither the image URL nor the skip type, unlike the other two
			// routes.
			if (XxtUtil.isGuardAccount(mBaseActivity))
			{
				Intent intent = new Intent(mBaseActivity, GuardHomeActivity.class);
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(mBaseActivity, HomeActivity.class);
				if (!StringUtil.isEmpty(shareImageUrl))
				{
					intent.putExtra(HomeActivity.SHARE_IMAGE_URL, shareImageUrl);
				}
				intent.putExtra("extra_app_skip_type", mAppSkipType);
				startActivity(intent);
			}
		}
		else
		{
			Intent intent = new Intent(mBaseActivity, LoginActivity.class);
			if (!StringUtil.isEmpty(shareImageUrl))
			{
				intent.putExtra(LoginActivity.SHARE_IMAGE_URL, shareImageUrl);
			}
			intent.putExtra("extra_app_skip_type", mAppSkipType);
			startActivity(intent);
		}
		// Finishing here removes the pager from the back stack on all three routes.
		finish();
	}

	/**
	 * Field initializers run at construction, so this listener already exists when onCreate calls
	 * initViews and hands it to the adapter.
	 */
	private BootPagerAdapter.OnSkipListener mOnSkipListener = new BootPagerAdapter.OnSkipListener() {

		@Override
		public void onSkip()
		{
			skip();
		}
	};

}
