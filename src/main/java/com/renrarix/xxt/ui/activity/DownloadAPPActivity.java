/*
 * Downloads an updated APK and then installs it. onCreate starts DownloadService with the stored
 * URL. The service's status broadcasts arrive through the broadcastDownloadAPP hook of
 * BaseActivity, which updates the progress bar. On success it shows an install button, and on
 * failure a retry button. Installing on Android 8 and later first checks the unknown-sources
 * permission. If the permission is missing, a dialog leads to the system settings, and
 * onActivityResult runs the install check again on return. The back button is disabled for the
 * whole flow.
 */
package com.renrarix.xxt.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.service.DownloadService;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.io.File;

public class DownloadAPPActivity extends BaseActivity
{
	/**
	 * The status codes are compared in broadcastDownloadAPP. DOWNLOAD_APP_START, or any value not
	 * handled there, changes nothing on screen.
	 */
	public static final int DOWNLOAD_APP_SUCCESS = 0;
	public static final int DOWNLOAD_APP_FAIL = 1;
	public static final int DOWNLOAD_APP_PROGRESS = 2;
	public static final int DOWNLOAD_APP_START = 3;
	
	/**
	 * The request code for the unknown-sources settings screen, matched in onActivityResult.
	 */
	private static final int REQUEST_PERMISSION_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_download_app);
		
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		startDownloadAPP();
	}
	
	/**
	 * No super call, so pressing back does not finish this activity.
	 */
	@Override
	public void onBackPressed() {
		//不支持返回功能
	}
	
	private void startDownloadAPP()
	{
		//显示进度条进度
		findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.download_app_loading);
		
		//启动apk文件下载的后台服务
		Intent intent = new Intent(this, DownloadService.class);
		// The service gets the URL under the key "url". Progress and the final status come back
		// through broadcastDownloadAPP.
		intent.putExtra("url", ShareManager.getDownloadAppUrl(mBaseActivity));
		startService(intent);
	}
	
	/**
	 * On both success and failure the progress area is hidden and one button is shown. The shared
	 * click listener tells the two buttons apart by id.
	 */
	@Override
	protected void broadcastDownloadAPP(int status, int progress)
	{
		//状态，成功：0，失败：1，进度：2
		if (status == DOWNLOAD_APP_SUCCESS)
		{
			findViewById(R.id.ll_progress).setVisibility(View.GONE);
			
			View btn = findViewById(R.id.btn_install);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(mOnClickListener);
			
			((TextView) findViewById(R.id.tv_title)).setText(R.string.download_app_successed);
		}
		else if(status == DOWNLOAD_APP_FAIL)
		{
			findViewById(R.id.ll_progress).setVisibility(View.GONE);
			
			View btn = findViewById(R.id.btn_again);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(mOnClickListener);
			
			((TextView) findViewById(R.id.tv_title)).setText(R.string.download_app_fail);
		}
		else if (status == DOWNLOAD_APP_PROGRESS) 
		{
			refreshView(progress);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns only when the result is not OK and the request is not the permission one. For
		// example, requestCode 1 with RESULT_CANCELED still reaches installProcess, which checks
		// the permission again itself.
		if(resultCode != Activity.RESULT_OK && requestCode != REQUEST_PERMISSION_CODE)
		{
			return;
		}
		// Any other request code with an OK result falls through and does nothing.
		if(requestCode == REQUEST_PERMISSION_CODE)
		{
			installProcess();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_install:
					
					installProcess();
					
					break;
					
				case R.id.btn_again:
					
					findViewById(R.id.btn_again).setVisibility(View.GONE);
					// A retry hides the button and restarts the service with the URL stored now.
					// startDownloadAPP makes the progress area visible again.
					startDownloadAPP();
					
					break;

				default:
					break;
			}
		}
	};

	/**
	 * For example, progress 45 shows "45" followed by the percentage string, and the bar is set to
	 * 45.
	 */
	private void refreshView(int progress)
	{
		((TextView)findViewById(R.id.tv_progress)).setText(progress + getString(R.string.download_percentage));
		((ProgressBar)findViewById(R.id.pb)).setProgress(progress);
	}
	
	/**
	 * 安装操作
	 */
	private void installProcess() {
		boolean haveInstallPermission;
		// Below Android 8 no permission check is made and the file opens at once. From Android 8
		// on, a missing permission shows the dialog and stops here.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//先获取是否有安装未知来源应用的权限
			haveInstallPermission = getPackageManager().canRequestPackageInstalls();
			if(!haveInstallPermission) {//没有权限
				showPermissionDialog();
				return;
			}
		}
		//有权限，开启安装
		openfile();
	}
	
	/**
     * install apk file
     */
    public void openfile() {
        Intent intent;
		//保存路径
		String path = AppInfoUtil.getAppFilePath(this) + "/renrarix/xxt/apk/download/app-release.apk";
        File file = new File(path);
		if(FileUtil.isEmptyFile(path)){
			return;
		}
        intent = new Intent(Intent.ACTION_VIEW);
        // Below Android 7 a file URI is used. From Android 7 on, the platform rejects file URIs
        // shared across apps, so a FileProvider content URI with a read grant is used instead. Its
        // authority must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        } else {
			String authority = "com.renrarix.xxt.fileprovider";
			Uri contentUri = FileProvider.getUriForFile(this, authority, file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // NEW_TASK lets the package installer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
	
	private void startInstallPermissionSettingActivity() {
		// The "package:" URI opens the unknown-sources setting page for this app itself.
		Uri packageURI = Uri.parse("package:" + getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		startActivityForResult(intent, REQUEST_PERMISSION_CODE);
	}
	
	private void showPermissionDialog() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			// The annotation only satisfies lint. The runtime version check below does the actual
			// guarding.
			@RequiresApi(api = Build.VERSION_CODES.O)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startInstallPermissionSettingActivity();
				}
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.permission_err);
		// A null listener on cancel just dismisses the dialog, and no install starts.
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, onClickListener);
		builder.create().show();
	}
}
