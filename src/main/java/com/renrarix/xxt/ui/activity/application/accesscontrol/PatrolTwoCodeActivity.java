/*
 * Shows a QR code for a string passed in the intent and lets the user save it. onCreate reads the
 * title and the code text, sets the title (falling back to a resource when empty), encodes the
 * text into a square bitmap with ScanUtil and puts it in the image view. The save button calls
 * newSavePhoto, which reads the bitmap back from the image view and hands it to SaveImageTask; the
 * result is reported by toasts. SavePhoto instead writes the bitmap to a JPEG under the app file
 * path and asks the media scanner to index it, keeping the path in mNewFilePath.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.SaveImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * 巡更二维码类
 */
public class PatrolTwoCodeActivity extends BaseActivity
{
	
	public static final String  EXTRA_TITLE_NAME = "extra_title_name";
	/**
	 * Under this key the intent carries the plain string to encode into the QR code, not an entity
	 * object.
	 */
	public static final String  EXTRA_ENTITY = "extra_entity";
	
	private String mTitleName;
	private String mCode;
	/**
	 * Set only by SavePhoto's file branch; the media scan step then reads it.
	 */
	private String mNewFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_two_code);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		mTitleName = getIntent().getStringExtra(EXTRA_TITLE_NAME);
		mCode = getIntent().getStringExtra(EXTRA_ENTITY);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_save).setOnClickListener(mOnClickListener);
		
		TextView titleName = findViewById(R.id.tv_title);
		if (StringUtil.isEmpty(mTitleName))
		{
			titleName.setText(R.string.ac_patrol_two_code);
		}
		else
		{
			titleName.setText(mTitleName);
		}
		
		// The same dimension is used for width and height, so the code is square.
		int width = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size200);
		Bitmap bitmap = null;
		
		try
		{
			// If encoding throws WriterException, bitmap stays null and the image view is given a
			// null bitmap, so it shows nothing.
			bitmap = ScanUtil.buildBitmap(mCode, HmsScan.QRCODE_SCAN_TYPE, width, width,new HmsBuildBitmapOption.Creator().create());
		}
		catch (WriterException e)
		{
			e.printStackTrace();
		}
		
		ImageView imageView = findViewById(R.id.iv_photo);
		imageView.setImageBitmap(bitmap);
	}
	
	private void newSavePhoto()
	{
		ImageView imageView = findViewById(R.id.iv_photo);
		// Casts to BitmapDrawable because initViews filled the view with setImageBitmap.
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		if (imageView == null)
		{
			return;
		}
		SaveImageTask saveImageTask = new SaveImageTask(mBaseActivity, bitmap);
		saveImageTask.setOnDataFinishedListener(new SaveImageTask.OnDataFinishedListener()
		{
			
			@Override
			public void onDataSuccessfully(Object result)
			{
				// The task's result is turned into text; an empty string counts as failure, and
				// any other value is inserted into the success message.
				if (!StringUtil.isEmpty(String.valueOf(result)))
				{
					NormalUtil.showToast(mBaseActivity, getString(R.string.web_iamge_save_success, String.valueOf(result)));
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, R.string.web_iamge_save_fail);
				}
				
			}
			
			@Override
			public void onDataFailed()
			{
				NormalUtil.showToast(mBaseActivity, R.string.web_iamge_save_fail);
			}
		});
		// Runs asynchronously; the listener above posts the outcome.
		saveImageTask.execute();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int viewId = v.getId();
			switch (viewId)
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_save:
					newSavePhoto();
					break;
				default:
					break;
			}
			
		}
	};


	private void SavePhoto()
	{
		ImageView imageView = findViewById(R.id.iv_photo);
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		if (imageView == null)
		{
			return;
		}
		// Saves only when there is a bitmap and the storage is mounted; with storage mounted but
		// no bitmap, no message is shown.
		if (bitmap != null && SystemInfoUtil.isSDCardMounted())
		{
			// On devices whose manufacturer string contains the checked name, the bitmap goes
			// through MediaStore instead of a file, and mNewFilePath is not updated by this call.
			if (android.os.Build.MANUFACTURER.contains("Meizu"))
			{
				MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
			}
			else
			{
				File dirFile = new File(AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/xxt/images/camera/");
				if (!dirFile.exists())
				{
					// mkdir creates only the last folder, so its parent folders must already
					// exist.
					dirFile.mkdir();
				}
				// The name is the current time in milliseconds, so each save gets a new file.
				mNewFilePath = AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/xxt/images/camera/"
						+ System.currentTimeMillis() + ".jpg";
				File myCaptureFile = new File(mNewFilePath);
				FileOutputStream bos;
				try
				{
					myCaptureFile.createNewFile();
					bos = new FileOutputStream(myCaptureFile);
					// Written as JPEG at quality 50.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
					bos.flush();
					bos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
			}
			// From KITKAT on, only the new file is scanned; earlier versions broadcast a
			// media-mounted intent for the whole external storage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				MediaScannerConnection.scanFile(mBaseActivity, new String[]
				{
					mNewFilePath
				}, null, null);
			}
			else
			{
				getBaseContext().sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
								+ Environment.getExternalStorageDirectory())));
			}
			
			// Shown after either branch, including when an IOException was caught above.
			NormalUtil.showToast(mBaseActivity, R.string.view_image_save_successed);
		}
		else if (!SystemInfoUtil.isSDCardMounted())
		{
			NormalUtil.showToast(mBaseActivity, R.string.view_image_sdcard_error);
		}
		
	}
}
