package com.renrarix.xxt.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.TCPManager;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.ui.activity.message.MessageActivity;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

/**
 * The logged-in host of the four tab screens: home page, messages, address book and more.
 * Splash, BootPager, Login and AccountSwitch start it; notifications start it with
 * extra_notification, and a shared image arrives as SHARE_IMAGE_URL. While it lives it keeps
 * MessageService running and drives the TCP link, whose new-message notices fetch messages.
 */
public class HomeActivity extends BaseActivity implements TCPManager.TCPListener
{
	public static String SHARE_IMAGE_URL = "share_image_url";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		StatusBarUtil.setTopViewPandding(mBaseActivity);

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
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mTimeTickReceiver);
		TCPManager.getInstance().setTCPListener(null);
		TCPManager.getInstance().onDestory();
		super.onDestroy();
	}

	/** A new-message notice from the TCP link: MessageService fetches messages on broadcast 8. */
	@Override
	public void getMessage(boolean isShowDialog)
	{
		sendBroadcast(new Intent(BroadcastManager.getFullAction(this, 8)));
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
		}
	}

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
		Intent intent = new Intent(mBaseActivity, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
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
