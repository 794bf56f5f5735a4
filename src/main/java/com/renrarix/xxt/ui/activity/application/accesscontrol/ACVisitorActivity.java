/*
 * Records a visitor at the gate: the screen collects the visitor's name, ID number, phone,
 * company, car, reason, host teacher, an avatar and a photo, and can optionally print a slip.
 * Picker screens return their values through onActivityResult, keyed by the request codes.
 * submitVisitorInfo validates the form, then uploads any avatar and photo not yet sent.
 * broadcastHttp stores each returned attachment id and calls submitVisitorInfo again, so the final
 * request goes out once both ids are set. The personImgUrl and IDCardImgUrl fields carry this
 * progress between calls, with 0 meaning "not uploaded yet".
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ywho.api.decode.DecodeWlt;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.http.request.accesscontrol.AddOtherInRequest;
import com.renrarix.xxt.http.request.accesscontrol.UpdateACPicRequest;
import com.renrarix.xxt.http.response.accesscontrol.AddOtherInResponse;
import com.renrarix.xxt.http.response.accesscontrol.UpdateACPicResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.io.BitmapUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.BluetoothPrintActivity;
import com.renrarix.xxt.util.ui.activity.IDCardInfoActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.text.ParseException;

public class ACVisitorActivity extends BaseActivity
{
	public static final String	EXTRA_SENDS	= "extra_sends";
	public static final String	EXTRA_REASON= "extra_reason";
	
	/**
	 * Request codes tell onActivityResult which started screen is returning.
	 */
	public static final int	REQUEST_SELECT_AVATAR	= 1;
	public static final int	REQUEST_SELECT_PHOTO	= 2;
	public static final int	REQUEST_REASON_OPTION	= 3;
	public static final int	REQUEST_SELECT_USER		= 4;
	public static final int	REQUEST_ID_CARD_INFO	= 5;
	
	private SendEntity			sends;
	private String				mAvatarPath;
	private String				mPhotoPath;
	
	/**
	 * Attachment id the server returned for the avatar upload; 0 means the current avatar still
	 * has to be uploaded.
	 */
	private long personImgUrl = 0;
	/**
	 * Attachment id for the image picked in div_photo, not for the avatar; 0 means it still has to
	 * be uploaded.
	 */
	private long IDCardImgUrl = 0;
	/**
	 * These keep the last choice from ReasonActivity so that reopening it starts from that choice.
	 */
	private String mOtherReason = "";
	private long mReasonID = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_visitor);
		
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initViews();
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		
		findViewById(R.id.div_avatar).setOnClickListener(mOnClickListener);
		findViewById(R.id.div_photo).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_reason).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_teacher).setOnClickListener(mOnClickListener);
		
		findViewById(R.id.ib_agree).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_print).setOnClickListener(mOnClickListener);
		
		//添加读身份证拍照按钮
		findViewById(R.id.btn_id_card).setOnClickListener(mOnClickListener);
		
		// setAlpha takes 0 to 255, so 100 leaves the bottom bar's background about 39% opaque.
		findViewById(R.id.tv_bottom).getBackground().setAlpha(100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker leaves every field and upload id as it was.
		if(resultCode != RESULT_OK)
		{
			return;
		}
		
		switch(requestCode)
		{
			case REQUEST_SELECT_AVATAR:
				// Only the first entry of a comma-separated path list is kept; an empty extra
				// gives "", which shows the tv_avatar placeholder again.
				mAvatarPath = data.getStringExtra("extra_path").split("\\,")[0];

				findViewById(R.id.tv_avatar).setVisibility(StringUtil.isEmpty(mAvatarPath) ? View.VISIBLE : View.GONE);
				DynamicImageView ivAvatar = findViewById(R.id.div_avatar);
				addBroadcastView(ivAvatar);
				ivAvatar.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_person_avatar_circle_kid : R.drawable.bg_person_avatar_circle);
				ivAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				ivAvatar.requestImage(mAvatarPath, "");
				
				// Resetting the id makes the next submit upload the newly picked avatar instead of
				// reusing the old attachment.
				personImgUrl = 0;
			
				break;
				
			case REQUEST_SELECT_PHOTO:
				mPhotoPath = data.getStringExtra("extra_path").split("\\,")[0];

				DynamicImageView ivPhoto = findViewById(R.id.div_photo);
				addBroadcastView(ivPhoto);
				// The thumbnail is requested as a square whose sides equal the screen width.
				ivPhoto.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
				ivPhoto.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
				ivPhoto.requestImage(mPhotoPath, "");
				// Resetting the id forces the new photo to be uploaded on the next submit.
				IDCardImgUrl = 0;
				
				break;
				
			case REQUEST_REASON_OPTION:
				String value = data.getStringExtra(ACVisitorActivity.EXTRA_REASON);
				((TextView)findViewById(R.id.tv_memo)).setText(value);
				
				//记录来访事由
				mOtherReason = data.getStringExtra("extra_other_reason");
				mReasonID = data.getLongExtra("extra_reason_option", 0);
				
				break;
				
			case REQUEST_SELECT_USER:
				sends = (SendEntity)data.getSerializableExtra(EXTRA_SENDS);
				
				TextView tvName = findViewById(R.id.tv_teacher_name);
				tvName.setText(sends.getNames());
				
				break;
			
			case REQUEST_ID_CARD_INFO:
				String userInfo = data.getStringExtra("extra_entity");
				// The returned entity is comma-separated, with the name at index 0 and the ID
				// number at index 1.
				String[] user = userInfo.split(",");
				EditText etName = findViewById(R.id.et_name);
				etName.setText(user[0]);
				EditText etCard = findViewById(R.id.et_id_card);
				etCard.setText(user[1]);

				byte[] b = data.getByteArrayExtra("extra_entity_photo");
				// The card's raw photo bytes are turned into a bitmap and saved as a JPEG at
				// quality 100 under a timestamped name, so each read writes a new file.
				Bitmap bitmap = DecodeWlt.hxgc_Wlt2Bmp2(b);
				String fileName = System.currentTimeMillis() + ".jpg";
				String folder = AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/xxt/images/camera/";
				String newAvatarPath = folder + fileName;
				BitmapUtil.saveBitmapFile(bitmap, newAvatarPath, 100);
				
				// The saved card photo replaces any avatar picked earlier and goes through the
				// same display and upload reset as a picked avatar.
				mAvatarPath = newAvatarPath;
				findViewById(R.id.tv_avatar).setVisibility(StringUtil.isEmpty(mAvatarPath) ? View.VISIBLE : View.GONE);
				DynamicImageView ivAvatar1 = findViewById(R.id.div_avatar);
				addBroadcastView(ivAvatar1);
				ivAvatar1.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_person_avatar_circle_kid : R.drawable.bg_person_avatar_circle);
				ivAvatar1.setImageType(ImageTask.ImageType.CIRCLE);
				ivAvatar1.requestImage(mAvatarPath, "");
				
				personImgUrl = 0;
				
				break;
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only the previous-reason extras are sent to ReasonActivity; the other screens get a
			// fresh intent.
			Intent i = null;
			
			switch(v.getId())
			{
				case R.id.btn_back:
					finish();
					
					break;
					
				case R.id.div_avatar:
					i = new Intent(mBaseActivity, SelectPicActivity.class);
					i.putExtra("extra_crop", false);
					startActivityForResult(i, REQUEST_SELECT_AVATAR);
					
					break;
					
				case R.id.div_photo:
					i = new Intent(mBaseActivity, SelectPicActivity.class);
					i.putExtra("extra_crop", false);
					startActivityForResult(i, REQUEST_SELECT_PHOTO);
					
					break;
					
				case R.id.rl_reason:
					i = new Intent(mBaseActivity, ReasonActivity.class);
					i.putExtra("extra_reason_type", ReasonActivity.REASON_TYPE_OTHER);
					i.putExtra("extra_other_reason", mOtherReason);
					i.putExtra("extra_reason_option", mReasonID);
					startActivityForResult(i, REQUEST_REASON_OPTION);
					break;
					
				case R.id.rl_teacher:
					i = new Intent(mBaseActivity, AddressBookActivity.class);
					i.putExtra("extra_type", AddressBookActivity.TYPE_AC_SELECT_TEACHER);
					startActivityForResult(i, REQUEST_SELECT_USER);
					
					break;
					
				case R.id.ib_agree:
					// Both buttons submit; ib_print also prints the visitor slip before the
					// uploads start.
					submitVisitorInfo(false);
					
					break;
					
				case R.id.ib_print:
					submitVisitorInfo(true);
					
					break;
					
				case R.id.btn_id_card:
					Intent intent = new Intent(mBaseActivity, IDCardInfoActivity.class); 
					startActivityForResult(intent, REQUEST_ID_CARD_INFO);
					
					break;
					
			}
		}
	};
	
	/**
	 * Shown when no Bluetooth printer is stored; confirming opens BluetoothPrintActivity to set
	 * one up.
	 */
	private void showPromptDialog()
	{
		DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent it = new Intent(mBaseActivity,BluetoothPrintActivity.class);
				ACVisitorActivity.this.startActivity(it);
			}
		};
		
		
		AlertDialog.Builder maltDlgBuilder = new AlertDialog.Builder(this);
		maltDlgBuilder.setTitle(R.string.msg_alert_title);
		maltDlgBuilder.setMessage(R.string.bluetooth_empty);
		
		maltDlgBuilder.setNegativeButton(R.string.cancel, null);
		maltDlgBuilder.setPositiveButton(R.string.confirm, dlgListener);
		
		AlertDialog malt = maltDlgBuilder.create();
		malt.show();
		
	}
	
	/**
	 * Runs in stages across calls: the first call validates and may print, then returns after
	 * starting the avatar or photo upload. broadcastHttp calls it again with isPrint false once
	 * each upload id arrives, so the slip is printed only once.
	 */
	private void submitVisitorInfo(boolean isPrint)
	{
		String name = ((EditText)findViewById(R.id.et_name)).getText().toString().trim();
		
		if(StringUtil.isEmpty(name))
		{
			NormalUtil.showToast(mBaseActivity, R.string.ac_visitor_name_err);
			
			return;
		}
		
		String teacher = ((TextView)findViewById(R.id.tv_teacher_name)).getText().toString().trim();
		
		if(StringUtil.isEmpty(teacher))
		{
			NormalUtil.showToast(mBaseActivity, R.string.ac_visitor_teacher_err);
			
			return;
		}
		
		boolean regex = false;
		
		EditText etIDCard = findViewById(R.id.et_id_card);
		String idCard = etIDCard.getText().toString().trim();
		
		// An empty ID number is allowed; a non-empty one must validate, and a ParseException
		// leaves regex false, so that number is rejected too.
		if(!StringUtil.isEmpty(idCard))
		{
			try 
			{
				regex = StringUtil.IDCardValidate(etIDCard.getText().toString().trim());
			} 
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			
			if(!regex)
			{
				NormalUtil.showToast(mBaseActivity, R.string.ac_id_card_err);
				
				return;
			}
		}
		
		
		String phone = ((EditText)findViewById(R.id.et_phone)).getText().toString().trim();
		String from = ((EditText)findViewById(R.id.et_company)).getText().toString().trim();
		String carNo = ((TextView)findViewById(R.id.et_car)).getText().toString().trim();
		String memo = ((TextView)findViewById(R.id.tv_memo)).getText().toString().trim();
		
		String mOtherReasonTmp = "";
		String mReasonIDTmp = "";
		
		// tv_memo holds either "id;text" or a single value. For example, "3;parents meeting" gives
		// id "3" and text "parents meeting". With limit -1, "3;" still yields two parts, so the
		// text is "" instead of the index going out of range.
		if(memo.contains(";")){
			mReasonIDTmp = memo.split(";", -1)[0];
			mOtherReasonTmp = memo.split(";", -1)[1];
		}
		else if(mReasonID == 0){
			mOtherReasonTmp = memo;
		}
		else{
			mReasonIDTmp = memo;
		}
		
		if(isPrint)
		{
			// The slip is one ";"-joined string of labelled fields, stamped with the current time
			// as yyyy-MM-dd HH:mm.
			String printContent = "访客姓名："+name+";"+"访客手机："+phone+";"+"身份证号："+idCard+";"+
					"来访单位："+from+";"+"车牌号："+carNo+";"+"事由："+memo+";"+"进校时间："+
					TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")+";"+
					"访问对象："+teacher;
			
			// Submission goes on whether the slip is broadcast or the printer prompt is shown
			// instead.
			if(StringUtil.isEmpty(ShareManager.getBlueToothPrint(mBaseActivity, "")))
			{
				showPromptDialog();
			}
			else
			{
				Intent iPrint = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_BLUETOOTH_PRINT));
				iPrint.putExtra(BroadcastManager.EXTRA_OBJECT, printContent);
				
				mBaseActivity.sendBroadcast(iPrint);
			}
		}
		
		//如果有照片则正常上传,没有照片则不记录personImgUrl返回的id
		if(!StringUtil.isEmpty(mAvatarPath) && personImgUrl == 0)
		{
			upLoadPic(false);
			return;
		}
		else if(!StringUtil.isEmpty(mPhotoPath) && IDCardImgUrl == 0)
		{
			upLoadPic(true);
			return;
		}
		
		// Reached only when every picked image has a nonzero attachment id; an image that was
		// never picked is sent with id 0.
		AddOtherInRequest request = new AddOtherInRequest(BaseEntity.class,GlobalManager.getToken(mBaseActivity),phone, 
				name, idCard, from, sends.getSNs(), mReasonIDTmp,carNo,mOtherReasonTmp,IDCardImgUrl,personImgUrl);
		AddOtherInResponse response = new AddOtherInResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * loadingPhoto selects the div_photo image (true) or the avatar (false), and the same flag
	 * goes into the response so broadcastHttp knows which id field to fill.
	 */
	private void upLoadPic(boolean loadingPhoto)
	{
		String path = loadingPhoto ? mPhotoPath : mAvatarPath;
		
		if(StringUtil.isEmpty(path))
		{
			return;
		}
		
		showLoadingView();
		
		Class<MessageResultEntity> c = MessageResultEntity.class;
		String mSubmitPic;
		try
		{
			mSubmitPic = BitmapUtil.compressBitmap(mBaseActivity, path);
		}
		catch (RuntimeException e)
		{
			// A picked file that can't be decoded as an image is not sent.
			dismissLoadingView();
			return;
		}
		// The compressed payload's length is sent as a decimal string next to the data.
		UpdateACPicRequest request = new UpdateACPicRequest(c,mBaseActivity,mSubmitPic,Integer.toString(mSubmitPic.length()));
		UpdateACPicResponse response = new UpdateACPicResponse(loadingPhoto);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Completes the chain that submitVisitorInfo starts: each successful upload stores its
	 * attachment id and moves to the next step.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof AddOtherInResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				
				// A nonzero server code leaves the screen open with no message, and only the
				// loading view is dismissed.
				if(baseEntity.getCode() == 0)
				{
					// The success toast is shown after finish(), so it still appears as the screen
					// closes.
					ACVisitorActivity.this.finish();
					
					NormalUtil.showToast(mBaseActivity, R.string.ac_visitor_successed);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			dismissLoadingView();
		}
		else if(response instanceof UpdateACPicResponse)
		{
			UpdateACPicResponse updateACPicResponse = (UpdateACPicResponse)response ;
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				MessageResultEntity resp = (MessageResultEntity)response.getBaseEntity();
				
				if(resp.getCode() == 0)
				{
					// After the photo upload the form is submitted. After the avatar upload, the
					// photo is uploaded next if one was picked, otherwise the form is submitted.
					if(updateACPicResponse.isIDCardPhoto()){
						IDCardImgUrl = resp.getAttachId();
						submitVisitorInfo(false);
					}
					else{
						if(!StringUtil.isEmpty(mPhotoPath)){
							personImgUrl = resp.getAttachId();
							upLoadPic(true);	
						}
						else{
							personImgUrl = resp.getAttachId();
							submitVisitorInfo(false);
						}
					}
					
				}
			}
			else
			{
				// A failed upload stops the chain, and its upload id stays 0, so the next submit
				// uploads that image again.
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			dismissLoadingView();
		}
	}
}
