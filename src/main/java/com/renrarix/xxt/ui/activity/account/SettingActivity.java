/*
 * Runs the account settings screen: the version label and update check, logout, a push-service
 * switch, an online-SMS switch, a personalization switch and, for guard accounts only, a Bluetooth
 * printer entry. Each tap goes through mOnClickListener. That listener either changes a
 * ShareManager preference at once or starts an HTTP request through HttpManager. Replies arrive in
 * broadcastHttp, which writes the result to ShareManager and then redraws the matching check box
 * from the stored value. The update path runs checkVersion, then broadcastHttp, then
 * showUpdateVersionDialog, then startDownloadNewApp, and the download URL it needs is saved in
 * ShareManager along the way.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.OnlineSmsEntity;
import com.renrarix.xxt.data.entity.VersionEntity;
import com.renrarix.xxt.http.request.CheckVersionRequest;
import com.renrarix.xxt.http.request.GetOnlineSmsRequest;
import com.renrarix.xxt.http.request.SetOnlineSmsRequest;
import com.renrarix.xxt.http.response.CheckVersionResponse;
import com.renrarix.xxt.http.response.GetOnlineSmsResponse;
import com.renrarix.xxt.http.response.SetOnlineSmsResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.DownloadService;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.BluetoothPrintActivity;
import com.igexin.sdk.PushManager;

import java.lang.reflect.Field;

public class SettingActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initViews();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The online-SMS state is fetched from the server every time the screen comes to the
		// front, not only on creation, so a change made elsewhere shows up on return.
		if (ShareManager.isClientShowSetSMS(mBaseActivity, true))
		{
			getOnlineSms();
		}
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_check_version).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_exit).setOnClickListener(mOnClickListener);

		// Guard accounts get no push-service row. Only guard accounts get the Bluetooth button
		// below.
		findViewById(R.id.rl_service_switch).setVisibility(XxtUtil.isGuardAccount(mBaseActivity) ? View.GONE : View.VISIBLE);
		// The row is shown only when the school code is "00001", the user id is "sample_user" or
		// "test", and the device maker's name does not contain "OnePlus".
		findViewById(R.id.rl_individuation_switch)
				.setVisibility(ShareManager.getUserSchoolCode(this).equals("00001") && (ShareManager.getUserId(this).equals("sample_user")
						|| ShareManager.getUserId(this).equals("test")) && (!Build.MANUFACTURER.contains("OnePlus")) ? View.VISIBLE : View.GONE);

		findViewById(R.id.rl_client_sms).setVisibility(ShareManager.isClientShowSetSMS(mBaseActivity, true) ? View.VISIBLE : View.GONE);

		// For other accounts the button keeps the visibility set in the layout and has no click
		// listener.
		View bluetooth = findViewById(R.id.btn_bluetooth);
		if (XxtUtil.isGuardAccount(mBaseActivity))
		{
			bluetooth.setVisibility(View.VISIBLE);
			bluetooth.setOnClickListener(mOnClickListener);
		}

		TextView tv_version_name = findViewById(R.id.tv_version_name);
		tv_version_name.setText(getString(R.string.more_version_name, AppInfoUtil.getVersionName(mBaseActivity)));

		refreshNewVersion();

		CheckBox cb_sms_switch = findViewById(R.id.cb_sms_switch);
		cb_sms_switch.setOnClickListener(mOnClickListener);
		// The SMS preference is stored under the device SN, so each SN keeps its own value. It
		// defaults to on.
		cb_sms_switch.setChecked(ShareManager.getSmsSwitch(mBaseActivity, GlobalManager.getSN(mBaseActivity), true));

		CheckBox cb_service_switch = findViewById(R.id.cb_service_switch);
		cb_service_switch.setOnClickListener(mOnClickListener);
		cb_service_switch.setChecked(ShareManager.getServiceSwitch(mBaseActivity, true));

		CheckBox cb_individuation_switch = findViewById(R.id.cb_individuation_switch);
		cb_individuation_switch.setOnClickListener(mOnClickListener);
		cb_individuation_switch.setChecked(ShareManager.getIndividuationSwitch(mBaseActivity, true));
	}

	private void refreshOnlineSms()
	{
		CheckBox cb_sms_switch = findViewById(R.id.cb_sms_switch);
		cb_sms_switch.setChecked(ShareManager.getSmsSwitch(mBaseActivity, GlobalManager.getSN(mBaseActivity), true));
	}

	private void refreshServiceSwitch()
	{
		CheckBox cb_service_switch = findViewById(R.id.cb_service_switch);
		cb_service_switch.setChecked(ShareManager.getServiceSwitch(mBaseActivity, true));
	}

	private void refreshNewVersion()
	{
		// INVISIBLE rather than GONE keeps the badge's space in the layout, so the row does not
		// shift when the badge appears.
		findViewById(R.id.iv_new_version).setVisibility(GlobalManager.isNewVersion() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The wanted state travels inside the response object. broadcastHttp stores it only after the
	 * server accepts the change, so the box does not move until then.
	 */
	private void setOnlineSms(int onlineSms, boolean pushState)
	{
		SetOnlineSmsRequest request = new SetOnlineSmsRequest(BaseEntity.class, GlobalManager.getToken(SettingActivity.this), onlineSms);
		HttpManager.startRequest(this, request, new SetOnlineSmsResponse(pushState));
	}

	private void getOnlineSms()
	{
		GetOnlineSmsRequest request = new GetOnlineSmsRequest(OnlineSmsEntity.class, GlobalManager.getToken(SettingActivity.this));
		HttpManager.startRequest(this, request, new GetOnlineSmsResponse());
	}

	/**
	 * The loading view shown here is dismissed in broadcastHttp for every CheckVersionResponse,
	 * failed or not. The false flag marks this as a check started from this screen, so the result
	 * dialog is shown.
	 */
	private void checkVersion()
	{
		showLoadingView();

		CheckVersionRequest request = new CheckVersionRequest(VersionEntity.class, GlobalManager.getToken(SettingActivity.this));
		HttpManager.startRequest(this, request, new CheckVersionResponse(false));
	}

	/**
	 * Update type 0 means no update and shows a simple dialog. Type 1 is a forced update with no
	 * cancel and no back-key dismissal. Type 2 is optional and has a cancel button. Any nonzero
	 * type also sets the global new-version flag that refreshNewVersion reads.
	 */
	private void showUpdateVersionDialog(VersionEntity versionEntity)
	{
		final int type = versionEntity.getUpdateType();

		if (type == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.more_check_update);
			builder.setMessage(getString(R.string.more_no_new_version));
			builder.setPositiveButton(R.string.confirm, null);
			builder.create().show();
			return;
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (type == 1)
				{
					// keep the dialog open after the click for forced updates
					try
					{
						// The private mShowing field of the dialog's superclass is cleared through
						// reflection. If that fails, the error is only printed and the download
						// still starts.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				if (type != 0)
				{
					// On Wi-Fi the download starts at once. On any other network the user must
					// confirm in showPromptDialog first.
					if (SystemInfoUtil.isWifiNetWork(SettingActivity.this.getBaseContext()))
					{
						startDownloadNewApp();
					}
					else
					{
						showPromptDialog();
					}
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.more_check_update);
		if (type == 0)
		{
			builder.setMessage(getString(R.string.more_no_new_version));
		}
		else
		{
			builder.setMessage(versionEntity.getMemo());
			GlobalManager.setNewVersion(true);
		}
		builder.setPositiveButton(R.string.confirm, listener);
		if (type == 1)
		{
			builder.setCancelable(false);
		}
		else if (type == 2)
		{
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.cancel, null);
		}
		else if (type == 0)
		{
			builder.setCancelable(true);
		}
		builder.create().show();
	}

	private void showPromptDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startDownloadNewApp();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.more_update_err);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.create().show();
	}

	/**
	 * 开始下载新应用
	 */
	private void startDownloadNewApp()
	{
		// 开启一个服务用作下载新应用
		Intent service = new Intent(mBaseActivity, DownloadService.class);
		// The URL is the one broadcastHttp saved from the last successful version check.
		service.putExtra("url", ShareManager.getDownloadAppUrl(mBaseActivity));
		startService(service);
	}

	private void showLogoutDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Logout happens only on confirm. Cancel just closes the dialog.
				XxtUtil.doLogout(mBaseActivity);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.more_logout_dialog_msg);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * 弹出取消推送消息对话框
	 */
	private void showClosePushDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Nothing changes until the user confirms. Cancel leaves both the preference and
				// the box as they were.
				ShareManager.setServiceSwitch(mBaseActivity, false);
				PushManager.getInstance().turnOffPush(SettingActivity.this);
				refreshServiceSwitch();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.more_push_switch_dialog);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		// Replies are routed by their response class. A reply of any other type is ignored here.
		if (httpResponse instanceof CheckVersionResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				VersionEntity baseEntity = (VersionEntity) httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					// The download URL is saved even when the check runs from home, so a later
					// download can use it.
					ShareManager.setDownloadAppUrl(mBaseActivity, baseEntity.getValue());
					if (!((CheckVersionResponse) httpResponse).isHomeCheck())
					{
						showUpdateVersionDialog(baseEntity);
					}
				}
			}
			// This runs after success and failure alike, so the loading view started in
			// checkVersion never stays up.
			dismissLoadingView();
		}
		else if (httpResponse instanceof SetOnlineSmsResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					SetOnlineSmsResponse response = (SetOnlineSmsResponse) httpResponse;
					// pushState is the value chosen at tap time, taken back from the response, so
					// the box now follows the server-accepted state.
					ShareManager.setSmsSwitch(mBaseActivity, GlobalManager.getSN(mBaseActivity), response.getPushState());
					refreshOnlineSms();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				// Network or task failures show the task's message. Server rejections show the
				// server's reason above.
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
		}
		else if (httpResponse instanceof GetOnlineSmsResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				OnlineSmsEntity baseEntity = (OnlineSmsEntity) httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// Only 1 counts as on. Any other value from the server stores off.
					boolean onlineSms = baseEntity.getOnlineSms() == 1 ? true : false;
					ShareManager.setSmsSwitch(mBaseActivity, GlobalManager.getSN(mBaseActivity), onlineSms);
					refreshOnlineSms();
				}
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_bluetooth:
			{
				Intent intent = new Intent(mBaseActivity, BluetoothPrintActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.btn_back:
			{
				finish();
				break;
			}
			case R.id.rl_check_version:
			{
				checkVersion();
				break;
			}
			case R.id.ib_exit:
			{
				showLogoutDialog();
				break;
			}
			case R.id.cb_service_switch:
			{
				CheckBox cb_service_switch = findViewById(R.id.cb_service_switch);
				// The tap has already flipped the box; it goes back to the stored state read below.
				cb_service_switch.toggle();
				// Example: the service is stored as on and the user taps. The box flips to off,
				// toggle sets it back to on, and isChecked is true, so the confirm dialog opens.
				// Turning on needs no confirmation.
				if (!cb_service_switch.isChecked())
				{
					ShareManager.setServiceSwitch(mBaseActivity, true);
					PushManager.getInstance().turnOnPush(SettingActivity.this);
					refreshServiceSwitch();
				}
				else
				{
					showClosePushDialog();
				}
				break;
			}
			case R.id.cb_sms_switch:
			{
				CheckBox cb_sms_switch = findViewById(R.id.cb_sms_switch);
				// The tap has already flipped the box; it goes back to the stored state read below.
				cb_sms_switch.toggle();
				// The wanted state is the opposite of the restored one. Example: the box was off,
				// so pushState is true and the request sends onlineSms 1.
				boolean pushState = !cb_sms_switch.isChecked();
				int onlineSms = pushState ? 1 : 0;
				setOnlineSms(onlineSms, pushState);
				break;
			}
			case R.id.cb_individuation_switch:
			{
				CheckBox cb_individuation_switch = findViewById(R.id.cb_individuation_switch);
				// The tap has already flipped the box; it goes back to the stored state read below.
				cb_individuation_switch.toggle();
				boolean pushState = !cb_individuation_switch.isChecked();
				// This switch is local only. The inverse value is stored right away and the box is
				// redrawn from the stored preference.
				ShareManager.setIndividuationSwitch(mBaseActivity, pushState);

				cb_individuation_switch.setChecked(ShareManager.getIndividuationSwitch(mBaseActivity, true));
				break;
			}
			}
		}
	};
}
