/*
 * Shows one visitor application fetched by an id passed in the launching intent, and lets the user
 * approve it, read the full reason, enlarge the ID card photo or print a summary. onCreate reads
 * the id, wires the click listener and starts the detail request. broadcastHttp receives the
 * result, replaces mApplyInfo and calls refreshView to fill every field. The approve action sends
 * a second request keyed by the loaded application id, and a successful reply closes the screen.
 * Printing goes out as a broadcast only when a Bluetooth printer has been saved; otherwise a
 * dialog offers to open the printer setup screen.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.http.request.accesscontrol.GetOtherOutInInfoRequest;
import com.renrarix.xxt.http.request.accesscontrol.OtherOutRequest;
import com.renrarix.xxt.http.response.accesscontrol.GetOtherOutInInfoResponse;
import com.renrarix.xxt.http.response.accesscontrol.OtherOutResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

public class ACVisitorDetailActivity extends BaseActivity
{
	/**
	 * Read with getLongExtra, so the caller must put a long id under this key, not an entity
	 * object.
	 */
	public static final String EXTRA_ENTITY = "extra_entity";
	
	/**
	 * Id of the application to load, sent as-is in the detail request; it is 0 when the launching
	 * intent lacks the extra.
	 */
	private long mPID;
	
	/**
	 * Starts as an empty entity so the print and photo handlers have an object to read before the
	 * detail request succeeds. A code-0 reply replaces it wholesale with the server entity.
	 */
	private ApplyInfoEntity mApplyInfo = new ApplyInfoEntity();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ac_visitor_detail);
		
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		// Order matters here: initViews starts the request that uses mPID, so the id must be read
		// first.
		initDatas();
		
		initViews();
	}
	
	private void initDatas()
	{
		Intent intent;
		
		intent = getIntent();
		mPID = intent.getLongExtra(EXTRA_ENTITY, 0);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_agree).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_reason).setOnClickListener(mOnClickListener);
		findViewById(R.id.div_photo).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_print).setOnClickListener(mOnClickListener);
		
		requestGetOtherOutInInfo();
	}
	
	private void refreshView()
	{
		// State 3 hides the approve button, and every other state keeps it visible.
		findViewById(R.id.ib_agree).setVisibility(mApplyInfo.getApplyState() == 3 ? View.GONE : View.VISIBLE);
		
		TextView tvNote = findViewById(R.id.tv_teacher_name_note);
		TextView tvMemo = findViewById(R.id.tv_memo);
		
		tvMemo.setVisibility(StringUtil.isEmpty(mApplyInfo.getAppleMemo()) ? View.GONE : View.VISIBLE);
		tvMemo.setText(mApplyInfo.getAppleMemo());
		
		// States 0, 1 and 2 fill the note with the teacher name in the wait, agree and refuse
		// strings, and state 3 uses a fixed text. Any other value leaves the note as the layout
		// set it.
		if( mApplyInfo.getApplyState() == 1 )
		{
			tvNote.setText(getString(R.string.ac_visitor_teacher_agree, mApplyInfo.getTeacherName()));
		}
		else if( mApplyInfo.getApplyState() == 2 )
		{
			tvNote.setText(getString(R.string.ac_visitor_teacher_refuse, mApplyInfo.getTeacherName()));
		}
		else if( mApplyInfo.getApplyState() == 0 )
		{
			tvNote.setText(getString(R.string.ac_visitor_teacher_wait, mApplyInfo.getTeacherName()));
		}
		else if( mApplyInfo.getApplyState() == 3 )
		{
			tvNote.setText(R.string.ac_apply_out);
		}
		
		((TextView) findViewById(R.id.tv_phone)).setText(mApplyInfo.getMobile());
		((TextView) findViewById(R.id.tv_name)).setText(mApplyInfo.getPersonName());
		((TextView) findViewById(R.id.tv_id_card)).setText(mApplyInfo.getIDCard());
		((TextView) findViewById(R.id.tv_company)).setText(mApplyInfo.getWorkAdd());
		((TextView) findViewById(R.id.tv_teacher_name)).setText(mApplyInfo.getTeacherName());
		
		// The two reasons are joined with ';' only when both are non-empty, so "A" and "B" give
		// "A;B". With only the other reason set, that alone is shown; otherwise the main reason is
		// used even if it is empty.
		String sReason = "";
		
		if( !StringUtil.isEmpty(mApplyInfo.getReason()) && !StringUtil.isEmpty(mApplyInfo.getOtherReason()) )
		{
			sReason = mApplyInfo.getReason() + ";" + mApplyInfo.getOtherReason();
		}
		else if( !StringUtil.isEmpty(mApplyInfo.getOtherReason()) )
		{
			sReason = mApplyInfo.getOtherReason();
		}
		else
		{
			sReason = mApplyInfo.getReason();
		}
		
		((TextView) findViewById(R.id.tv_teacher_reason)).setText(sReason);
		
		((TextView) findViewById(R.id.tv_car)).setText(mApplyInfo.getCarInfo());
		
		// Avatar and ID photo are each registered with addBroadcastView before requestImage, and
		// both URLs use the same size argument 33, differing only in the last flag.
		DynamicImageView divAvatar = findViewById(R.id.div_avatar);
		
		divAvatar.setBackgroundResource(XxtUtil.isKindergarten(this.mBaseActivity) ? R.drawable.bg_person_avatar_circle_kid : R.drawable.bg_person_avatar_circle);
		divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		mBaseActivity.addBroadcastView(divAvatar);
		divAvatar.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getPersonImgUrl(), 33, true));
		
		DynamicImageView divPhoto = findViewById(R.id.div_photo);
		
		// The thumbnail is requested at 300 by 300, and the photo click handler opens the full
		// image separately.
		divPhoto.setThumbnailWidth(300);
		divPhoto.setThumbnailHeight(300);
		divPhoto.setBackgroundResource(R.drawable.bg_album);
		divPhoto.setImageType(ImageTask.ImageType.ROUND);
		mBaseActivity.addBroadcastView(divPhoto);
		divPhoto.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getIDCardUrl(), 33, false));
	}
	
	private void requestOtherOut()
	{
		// Approves with the application id taken from the loaded entity, so it relies on the
		// detail request having succeeded. The loading view is dismissed in broadcastHttp.
		showLoadingView();
		
		OtherOutRequest request = new OtherOutRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mApplyInfo.getApplyID());
		OtherOutResponse response = new OtherOutResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	private void requestGetOtherOutInInfo()
	{
		showLoadingView();
		
		GetOtherOutInInfoRequest request = new GetOtherOutInInfoRequest(ApplyInfoEntity.class, GlobalManager.getToken(mBaseActivity), mPID);
		GetOtherOutInInfoResponse response = new GetOtherOutInInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Tells the two responses apart by class. On failure each branch toasts the task error message
	 * or the server's errReason, and each branch dismisses the loading view whatever the outcome.
	 */
	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		if( httpResponse instanceof GetOtherOutInInfoResponse )
		{
			if( httpResponse.getTaskError() == AsyncTask.TaskError.NONE )
			{
				ApplyInfoEntity applyInfo = (ApplyInfoEntity) httpResponse.getBaseEntity();
				
				// Code 0 means success, and only then is the shown entity replaced, so a failed
				// reply keeps the previous data.
				if( applyInfo.getCode() == 0 )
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
		else if( httpResponse instanceof OtherOutResponse )
		{
			if( httpResponse.getTaskError() == AsyncTask.TaskError.NONE )
			{
				BaseEntity baseInfo = httpResponse.getBaseEntity();
				
				if( baseInfo.getCode() == 0 )
				{
					NormalUtil.showToast(mBaseActivity, R.string.ac_teacher_successed);
					
					// Closing after a successful approval returns to the previous screen without
					// reloading the detail here.
					finish();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseInfo.getErrReason());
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
		public void onClick(View v)
		{
			switch( v.getId() )
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.ib_agree:
					requestOtherOut();
					break;
				case R.id.rl_reason:
				{
					TextView tvReason = findViewById(R.id.tv_teacher_reason);
					// Passes the reason text exactly as refreshView displayed it, trimmed, rather
					// than reading the entity again.
					String sReason = tvReason.getText().toString().trim();
					
					Intent intent = new Intent(mBaseActivity, ReasonDetailActivity.class);
					intent.putExtra("extra_entity", sReason);
					startActivity(intent);
				}
					break;
				case R.id.div_photo:
				{
					// Rebuilds the same URL the thumbnail used and passes it as the single value
					// of extra_urls.
					String sImagePath = XxtUtil.getGZImageUrl(mBaseActivity, mApplyInfo.getIDCardUrl(), 33, false);
					
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", sImagePath);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
					break;
				case R.id.ib_print:
				{
					// Builds a semicolon-separated label and value text for the printer. Unlike
					// the screen, the two reasons are always joined by a space, even when one of
					// them is empty.
					String sContent = "访客姓名：" + mApplyInfo.getPersonName() + ";访客手机：" + mApplyInfo.getMobile() + ";身份证号：" + mApplyInfo.getIDCard() + ";来访单位：" + mApplyInfo.getWorkAdd() + ";车牌号：" + mApplyInfo.getCarInfo() + ";事由：" + mApplyInfo.getReason() + " " + mApplyInfo.getOtherReason() + ";进校时间：" + mApplyInfo.getEnterTime() + ";访问对象：" + mApplyInfo.getTeacherName();
					
					// A non-empty saved Bluetooth printer value counts as a configured printer.
					// Without one, the dialog is shown and nothing is printed.
					boolean isBluetooth = !StringUtil.isEmpty(ShareManager.getBlueToothPrint(mBaseActivity, ""));
					
					if( !isBluetooth )
					{
						showPromptDialog();
						
						return;
					}
					
					// The print text is handed off with sendBroadcast, so this screen does not
					// wait for any print result.
					Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_BLUETOOTH_PRINT));
					
					intent.putExtra(BroadcastManager.EXTRA_OBJECT, sContent);
					
					mBaseActivity.sendBroadcast(intent);
				}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Cancel only dismisses the dialog. Confirm opens the Bluetooth printer screen, after which
	 * the user must press print again.
	 */
	private void showPromptDialog()
	{
		DialogInterface.OnClickListener clickListenter = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(mBaseActivity, BluetoothPrintActivity.class);
				
				startActivity(intent);
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.bluetooth_empty);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, clickListenter);
		builder.create().show();
	}
}
