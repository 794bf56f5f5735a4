package com.renrarix.xxt.ui.activity;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.VersionEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.http.request.CheckVersionRequest;
import com.renrarix.xxt.http.response.CheckVersionResponse;
import com.renrarix.xxt.http.response.sp.GetMySchoolResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.TCPManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.account.LoginActivity;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.xxt.ui.activity.message.MessageActivity;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

/**
 * The logged-in host of the four tab screens: home page, messages, address book and more. They
 * run inside it (LocalActivityManager), above its tab bar, and keep their state between visits.
 * Splash, BootPager, Login and AccountSwitch start it; notifications start it with
 * extra_notification, a shared image arrives as SHARE_IMAGE_URL, and the My School shortcut as
 * extra_app_skip_type 1. While it lives it keeps MessageService running and drives the TCP link,
 * whose new-message notices fetch messages. It also takes the My School answers that the home page
 * asks for (XxtUtil.requestGetMySchool) and, once after login, the version check's download URL.
 */
public class HomeActivity extends BaseActivity implements TCPManager.TCPListener
{
	public static String SHARE_IMAGE_URL = "share_image_url";

	private LocalActivityManager mLocalActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(null);

		findViewById(R.id.rb_home_page).setOnClickListener(mOnClickListener);
		findViewById(R.id.rb_message).setOnClickListener(mOnClickListener);
		findViewById(R.id.rb_address_book).setOnClickListener(mOnClickListener);
		findViewById(R.id.rb_more).setOnClickListener(mOnClickListener);

		if (!AppInfoUtil.isServiceRunning(this, MessageService.class.getName()))
		{
			startService(new Intent(this, MessageService.class));
		}
		TCPManager tcpManager = TCPManager.getInstance();
		tcpManager.setContext(getApplicationContext());
		tcpManager.setTCPListener(this);
		registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		tcpManager.timeChanged();

		openTab(getIntent());
		CheckVersionRequest request = new CheckVersionRequest(VersionEntity.class, GlobalManager.getToken(this));
		HttpManager.startRequest(this, request, new CheckVersionResponse(true));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	/** Back is the shown tab's: the messages and address book tabs go to the phone's home screen. */
	@Override
	public void onBackPressed()
	{
		mLocalActivityManager.getCurrentActivity().onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		mLocalActivityManager.dispatchDestroy(isFinishing());
		unregisterReceiver(mTimeTickReceiver);
		TCPManager.getInstance().setTCPListener(null);
		TCPManager.getInstance().onDestory();
		super.onDestroy();
	}

	/** A new-message notice from the TCP link: MessageService fetches messages on broadcast 8. */
	@Override
	public void getMessage(boolean isShowDialog)
	{
		sendBroadcast(new Intent(BroadcastManager.getFullAction(this, BroadcastManager.ACTION_TIME_LINK)));
	}

	@Override
	public void timeChanged()
	{
	}

	/** Each minute the TCP link is checked: connected, bound, or its heartbeat sent. */
	private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			TCPManager.getInstance().timeChanged();
		}
	};

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		openTab(intent);
	}

	/**
	 * A shared image goes on to the address book's share flow, a notification to the messages;
	 * otherwise the home page opens.
	 */
	private void openTab(Intent intent)
	{
		String shareImageUrl = intent.getStringExtra(SHARE_IMAGE_URL);
		if (!StringUtil.isEmpty(shareImageUrl))
		{
			if (mLocalActivityManager.getCurrentActivity() == null)
			{
				showTab(R.id.rb_home_page);
			}
			Intent share = new Intent(mBaseActivity, AddressBookActivity.class);
			share.putExtra(AddressBookActivity.SHARE_IMAGE_URL, shareImageUrl);
			startActivity(share);
		}
		else if (intent.getBooleanExtra("extra_notification", false))
		{
			showTab(R.id.rb_message);
		}
		else
		{
			showTab(R.id.rb_home_page);
			if (intent.getIntExtra(SplashActivity.EXTRA_APP_SKIP_TYPE, 0) == 1)
			{
				XxtUtil.requestGetMySchool(this);
			}
		}
	}

	/** Shows the tab's screen in the content area; a screen shown before comes back as it was left. */
	private void showTab(int id)
	{
		Class<?> cls;
		switch (id)
		{
			case R.id.rb_message:
				cls = MessageActivity.class;
				break;
			case R.id.rb_address_book:
				cls = AddressBookActivity.class;
				break;
			case R.id.rb_more:
				cls = MoreActivity.class;
				break;
			default:
				cls = HomePageActivity.class;
				break;
		}
		((RadioButton) findViewById(id)).setChecked(true);
		View tab = mLocalActivityManager.startActivity(cls.getName(), new Intent(mBaseActivity, cls)).getDecorView();
		FrameLayout content = findViewById(R.id.fl_content);
		content.removeAllViews();
		content.addView(tab, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Logout (bus 5) closes every screen; the app goes back to the login screen, as the guard's home does. */
	@Override
	protected void broadcastLogout()
	{
		startActivity(new Intent(mBaseActivity, LoginActivity.class));
		finish();
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetMySchoolResponse && !((GetMySchoolResponse) response).isAppActivityStart())
		{
			if (response.getTaskError() != AsyncTask.TaskError.NONE)
			{
				NormalUtil.showToast(this, response.getTaskErrorMessage());
				return;
			}
			SpEntity spEntity = (SpEntity) response.getBaseEntity();
			if (spEntity.getCode() == 0)
			{
				Intent intent = new Intent(this, spEntity.isFollow() ? SPHomeActivity.class : SPDetailsActivity.class);
				intent.putExtra("extra_sp", spEntity);
				startActivity(intent);
			}
			else
			{
				new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(spEntity.getErrReason())
						.setNegativeButton(R.string.confirm, null).show();
			}
		}
		else if (response instanceof CheckVersionResponse && ((CheckVersionResponse) response).isHomeCheck()
				&& response.getTaskError() == AsyncTask.TaskError.NONE && response.getBaseEntity().getCode() == 0)
		{
			ShareManager.setDownloadAppUrl(this, ((VersionEntity) response.getBaseEntity()).getValue());
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showTab(v.getId());
		}
	};
}
