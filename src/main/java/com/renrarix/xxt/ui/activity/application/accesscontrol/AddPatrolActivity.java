/*
 * Shows one patrol point in one of three modes (add, view or edit) and sends it to the server. The
 * intent supplies the point and the mode, and refreshViews sets the title, buttons, input state
 * and photo from them; it runs again when the edit button switches view mode to edit. Submitting
 * checks the name and code, and if a newly picked photo has not yet been uploaded, it first
 * uploads that photo on a background thread. The upload reply stores the returned attachment id
 * and calls submitPatrol again, which this time sends the add or update request. All replies
 * arrive in broadcastHttp, which closes the screen after a successful add or update.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolPointEntity;
import com.renrarix.xxt.http.request.accesscontrol.AddPatrolPointRequest;
import com.renrarix.xxt.http.request.accesscontrol.UpdateACPicRequest;
import com.renrarix.xxt.http.request.accesscontrol.UpdatePatrolPointRequest;
import com.renrarix.xxt.http.response.accesscontrol.AddPatrolPointResponse;
import com.renrarix.xxt.http.response.accesscontrol.UpdateACPicResponse;
import com.renrarix.xxt.http.response.accesscontrol.UpdatePatrolPointResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.io.BitmapUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.activity.Write2NfcActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

/**
 * 巡更-添加巡更点
 */
public class AddPatrolActivity extends BaseActivity
{
	/**添加巡更点的类型*/
	public static final int PATROL_TYPE_ADD = 1;
	/**查看巡更点的类型*/
	public static final int PATROL_TYPE_SEE = 2;
	/**修改巡更点的类型*/
	public static final int PATROL_TYPE_EDIT = 3;
	/**实体*/
	public static final String EXTRA_ENTITY = "extra_entity";
	/**巡更类型*/
	public static final String EXTRA_PATROL_TYPE = "extra_patrol_type";
	/**选择照片*/
	public static final int REQUEST_SELECT_PHOTO = 1;
	/**填写原因*/
	public static final int REQUEST_REASON = 2;

	/**巡更点实体类*/
	private PatrolPointEntity mPatrolPoint = new PatrolPointEntity();
	/**类型，参考[PATROL_TYPE_*]*/
	private int mType;
	/**
	 * mPhotoPath is the local file picked for upload and stays empty until a photo is chosen;
	 * mReason holds the text returned by the reason screen.
	 */
	private String mPhotoPath, mReason;
	/**图片地址*/
	private String IDCardImgUrl = "";

	/**NFC适配器*/
	private NfcAdapter nfcAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_patrol);

		StatusBarUtil.setTopViewPandding(this.mBaseActivity);

		initDatas();
		initViews();
	}

	private void initDatas()
	{
		// mPatrolPoint is null when the intent carries no entity, and refreshViews checks for that
		// before filling the fields. Without a mode extra the screen opens in add mode.
		mPatrolPoint = (PatrolPointEntity)getIntent().getSerializableExtra(EXTRA_ENTITY);
		mType = getIntent().getIntExtra(EXTRA_PATROL_TYPE, PATROL_TYPE_ADD);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_edit).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_submit).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_save).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_look).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_nfc).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_change_photo).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_reason).setOnClickListener(mOnClickListener);



		refreshViews();
	}

	/**
	 * Runs on creation and again after edit switches the mode, so every visibility is set
	 * explicitly for each mode rather than taken from the layout.
	 */
	private void refreshViews()
	{
		/** 标题栏 **/
		TextView tvTitle = findViewById(R.id.tv_title);

		if(mType == PATROL_TYPE_ADD)
		{
			tvTitle.setText(R.string.ac_add_patrol);
		}
		else if(mType == PATROL_TYPE_SEE)
		{
			tvTitle.setText(R.string.ac_see_patrol);
		}
		else if(mType == PATROL_TYPE_EDIT)
		{
			tvTitle.setText(R.string.ac_edit_patrol);
		}

		View btnEdit = findViewById(R.id.btn_edit);
		btnEdit.setVisibility(mType == PATROL_TYPE_SEE? View.VISIBLE : View.INVISIBLE);

		View btnCP = findViewById(R.id.btn_change_photo);
		btnCP.setVisibility(mType == PATROL_TYPE_EDIT? View.VISIBLE : View.INVISIBLE);

		View dynPhoto = findViewById(R.id.div_photo);
		// Only add and view modes get a photo tap listener here. Once set, the listener stays
		// after a switch to edit, but the click handler does nothing in edit mode, where the
		// change-photo button is used instead.
		if(mType == PATROL_TYPE_ADD || mType == PATROL_TYPE_SEE)
		{
			dynPhoto.setOnClickListener(mOnClickListener);
		}

		View btnP = findViewById(R.id.btn_photo);
		btnP.setVisibility(mType == PATROL_TYPE_ADD? View.VISIBLE : View.GONE);
		btnP.setOnClickListener(mOnClickListener);

		findViewById(R.id.ib_submit).setVisibility(mType == PATROL_TYPE_ADD ? View.VISIBLE : View.GONE);

		findViewById(R.id.ib_save).setVisibility(mType == PATROL_TYPE_EDIT ? View.VISIBLE : View.GONE);

		findViewById(R.id.ll_bottom).setVisibility(mType == PATROL_TYPE_SEE ? View.VISIBLE : View.GONE);

		/** 信息 **/
		EditText etName = findViewById(R.id.et_name);
		EditText etCode = findViewById(R.id.et_code);
		TextView tvReason = findViewById(R.id.tv_reason);

		/*******		查看类型时，禁用输入框		******/
		if(mType == PATROL_TYPE_SEE)
		{
			etName.setEnabled(false);
			etCode.setEnabled(false);

			etName.requestFocus();
			NormalUtil.hideSoftInput(this.mBaseActivity, etName);
		}
		else
		{
			etName.setEnabled(true);
			etCode.setEnabled(true);

			etName.requestFocus();
			NormalUtil.showSoftInput(this.mBaseActivity, etName);
		}

		if(mPatrolPoint != null)
		{
			etName.setText(mPatrolPoint.getPatrolName());
			etCode.setText(mPatrolPoint.getPatrolCode());
			tvReason.setText(mPatrolPoint.getPatrolMemo());

			{
				/** 照片 **/
				DynamicImageView div = findViewById(R.id.div_photo);
				// Thumbnails are requested at 300 by 300, the same size used after a new photo is
				// picked.
				float size = 300;

				div.setThumbnailWidth(size);
				div.setThumbnailHeight(size);
				div.setBackgroundResource(R.drawable.bg_album);
				div.setImageType(ImageTask.ImageType.ROUND);

				this.mBaseActivity.addBroadcastView(div);

				String url = XxtUtil.getGZImageUrl(this.mBaseActivity, mPatrolPoint.getImg(), 33, false);
				div.requestImage(url);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed pick leaves the current photo and reason unchanged, and data is
		// read only after this check.
		if(resultCode
				!= RESULT_OK)
		{
			return;
		}

		switch(requestCode)
		{
			case REQUEST_SELECT_PHOTO://照片
			{
				String path = data.getStringExtra("extra_path");

				// Only the first of possibly several comma-separated paths is kept; for example
				// "a.jpg,b.jpg" gives "a.jpg".
				String[] items = path.split("\\,");

				mPhotoPath = items[0];

				DynamicImageView div = findViewById(R.id.div_photo);
				addBroadcastView(div);

				div.setThumbnailHeight(300);
				div.setThumbnailWidth(300);

				div.requestImage(mPhotoPath, "");

				// Clearing the previous upload id makes submitPatrol upload this new photo before
				// saving.
				IDCardImgUrl = "";

				findViewById(R.id.btn_photo).setVisibility(View.GONE);//隐藏照相按钮
				break;
			}
			case REQUEST_REASON:
			{
				mReason = data.getStringExtra("extra_entity");

				TextView tvReason = findViewById(R.id.tv_reason);
				tvReason.setText(mReason);
				break;
			}
		}
	}

	/**
	 * Runs on a worker thread started by submitPatrol and compresses the picked file before
	 * sending it. The reply comes back through broadcastHttp as an UpdateACPicResponse, which
	 * resumes the submit.
	 */
	private Runnable upLoadPic = new Runnable()
	{
		@Override
		public void run()
		{
			//判断是否修改图片
			if(!StringUtil.isEmpty(mPhotoPath))
			{
				String photoPath;
				try
				{
					photoPath = BitmapUtil.compressBitmap(AddPatrolActivity.this.mBaseActivity, mPhotoPath);
				}
				catch (RuntimeException e)
				{
					// A photo that can't be decoded as an image is not sent.
					runOnUiThread(AddPatrolActivity.this::dismissLoadingView);
					return;
				}
				UpdateACPicRequest getAccountRequest = new UpdateACPicRequest(MessageResultEntity.class, AddPatrolActivity.this.mBaseActivity, photoPath, photoPath.length() + "");

				UpdateACPicResponse response = new UpdateACPicResponse(false);

				HttpManager.startRequest(AddPatrolActivity.this.mBaseActivity, getAccountRequest, response);
			}
		}
	};

	/**提交巡更点
	 * @param add   true:添加     false:修改*/
	private void submitPatrol(boolean add)
	{
		EditText etName = findViewById(R.id.et_name);
		String patrolName = etName.getText().toString().trim();
		if(StringUtil.isEmpty(patrolName))
		{
			NormalUtil.showToast(this.mBaseActivity, R.string.ac_patrol_name_err);
			return;
		}

		EditText etCode = findViewById(R.id.et_code);
		String patrolCode = etCode.getText().toString().trim();
		if(StringUtil.isEmpty(patrolCode))
		{
			NormalUtil.showToast(this.mBaseActivity, R.string.ac_patrol_code_err);
			return;
		}

		showLoadingView();

		if(!StringUtil.isEmpty(mPhotoPath) && StringUtil.isEmpty(IDCardImgUrl))
		{
			//每次上传使用新线程，线程不能重复启动
			new Thread(upLoadPic).start();
			return;
		}

		// The memo is read from the displayed text, so it holds either the entity's memo or the
		// reason returned by the reason screen.
		TextView tvReason = findViewById(R.id.tv_reason);
		String patrolMemo = tvReason.getText().toString().trim();

		if(add)
		{//添加
			AddPatrolPointRequest getAccountRequest = new AddPatrolPointRequest(BaseEntity.class, GlobalManager.getToken(this.mBaseActivity)
					, patrolName, patrolCode, patrolMemo, IDCardImgUrl);

			AddPatrolPointResponse response = new AddPatrolPointResponse();

			HttpManager.startRequest(AddPatrolActivity.this.mBaseActivity, getAccountRequest, response);
		}
		else
		{//修改
			// Without a new upload, edit keeps the point's existing image id instead of sending an
			// empty one.
			if(StringUtil.isEmpty(IDCardImgUrl))
			{
				IDCardImgUrl = mPatrolPoint.getImg();//原来的IMG
			}
			//修改
			UpdatePatrolPointRequest updatePatrolPointRequest = new UpdatePatrolPointRequest(BaseEntity.class, GlobalManager.getToken(this.mBaseActivity)
					, mPatrolPoint.getPatrolID(), patrolName, patrolCode, patrolMemo, IDCardImgUrl);

			UpdatePatrolPointResponse response = new UpdatePatrolPointResponse();

			HttpManager.startRequest(AddPatrolActivity.this.mBaseActivity, updatePatrolPointRequest, response);
		}
	}

	/*******		http 方法		*********/
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// A reply with a non-zero code shows no message, but it still removes the loading view and
		// keeps the screen open for another try.
		if(response instanceof AddPatrolPointResponse)
		{//添加
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();

				if(baseEntity.getCode() == 0)
				{
					NormalUtil.showToast(this.mBaseActivity, R.string.ac_add_patrol_success);
					//关闭界面
					finish();
				}
			}
			else
			{
				NormalUtil.showToast(this.mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
		else if(response instanceof UpdatePatrolPointResponse)
		{//修改
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();

				if(baseEntity.getCode() == 0)
				{
					NormalUtil.showToast(this.mBaseActivity, R.string.ac_update_patrol_success);
					//关闭界面
					finish();
				}
			}
			else
			{
				NormalUtil.showToast(this.mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
		else if(response instanceof UpdateACPicResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				MessageResultEntity base = (MessageResultEntity)response.getBaseEntity();

				if(base.getCode() == 0)
				{
					// The attachment id becomes the image value of the patrol request. Returning
					// below keeps the loading view up until that second request replies.
					IDCardImgUrl = base.getAttachId() + "";

					//判断是添加还是修改
					if(mType == PATROL_TYPE_ADD)
					{
						submitPatrol(true);
					}
					else if(mType == PATROL_TYPE_EDIT)
					{
						submitPatrol(false);
					}
					return;
				}
			}
			else
			{
				// A failed upload shows the error and drops the loading view. IDCardImgUrl stays
				// empty, so the next submit retries the upload.
				NormalUtil.showToast(this.mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}

	/**判断NFC状态*/
	private void getNFCState()
	{
//		获取默认的NFC控制器
		nfcAdapter = NfcAdapter.getDefaultAdapter(AddPatrolActivity.this.mBaseActivity);
//		检查设备的硬件支持
		if(nfcAdapter == null)
		{
			// There are three outcomes: with no NFC hardware a notice is shown, with NFC switched
			// off the system settings are offered, and otherwise the tag writer screen opens.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.ac_patrol_nfc_err1);
			builder.setPositiveButton(R.string.confirm, null);
			builder.create().show();
		}
		else if(nfcAdapter != null && !nfcAdapter.isEnabled())
		{
			DialogInterface.OnClickListener dslistener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					/**
					 只能打开系统设置界面
					 */
					Intent nfcIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
					// Only the system NFC settings page can be opened; the user switches NFC on
					// there and taps the NFC row again.
					startActivity(nfcIntent);
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.ac_patrol_nfc_err2);
			builder.setNegativeButton(R.string.cancel, null);
			builder.setPositiveButton(R.string.confirm, dslistener);
			builder.create().show();
		}
		else
		{
			// The value written to the tag is a fixed prefix joined to the patrol point id by a
			// semicolon, the same value the code screen receives.
			Intent intent = new Intent(AddPatrolActivity.this.mBaseActivity, Write2NfcActivity.class);

			intent.putExtra("extra_entity", "001;" + mPatrolPoint.getPatrolID());
			startActivity(intent);
		}
	}

	/**
	 * One listener serves every clickable view and branches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_back://返回键
				{
					finish();
					break;
				}
				case R.id.btn_edit://编辑键
				{
					// Switches view mode to edit in place; refreshViews then shows the save and
					// change-photo buttons and enables the inputs.
					mType = PATROL_TYPE_EDIT;
					refreshViews();
					break;
				}
				case R.id.btn_change_photo://更换图片键
				case R.id.btn_photo://拍照
				{
					Intent intent = new Intent(AddPatrolActivity.this.mBaseActivity, SelectPicActivity.class);

					// Asks the picker for the photo without cropping.
					intent.putExtra("extra_crop", false);

					startActivityForResult(intent, REQUEST_SELECT_PHOTO);
					break;
				}

				/******		照片		*****/
				case R.id.div_photo:
				{
					if(mType == PATROL_TYPE_ADD)
					{
						Intent intent = new Intent(AddPatrolActivity.this.mBaseActivity, SelectPicActivity.class);

						intent.putExtra("extra_crop", false);

						startActivityForResult(intent, REQUEST_SELECT_PHOTO);
					}
					else if(mType == PATROL_TYPE_SEE)
					{
						String url = XxtUtil.getGZImageUrl(AddPatrolActivity.this.mBaseActivity, mPatrolPoint.getImg(), 33, false);

						Intent intent = new Intent(AddPatrolActivity.this.mBaseActivity, ViewImageActivity.class);

						intent.putExtra("extra_urls", url);
						intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
						AddPatrolActivity.this.mBaseActivity.startActivity(intent);
					}
					break;
				}
				/*******		添加巡更点		*****/
				case R.id.ib_submit:
				{
					//bool true:添加巡更点 				false:修改巡更点
					submitPatrol(true);
					break;
				}
				/*******		保存巡更点		*****/
				case R.id.ib_save:
				{
					//bool true:添加巡更点 				false:修改巡更点
					submitPatrol(false);
					break;
				}
				/*******		二维码		*****/
				case R.id.rl_look:
				{
					Intent intent = new Intent(AddPatrolActivity.this.mBaseActivity, PatrolTwoCodeActivity.class);

					intent.putExtra("extra_entity", "001;" + mPatrolPoint.getPatrolID());
					startActivity(intent);

					break;
				}
				/*******		NFC		*****/
				case R.id.rl_nfc:
				{
					//获取NFC状态
					getNFCState();

					break;
				}
				/*******		原因		*****/
				case R.id.rl_reason:
				{
					// The reason screen gets type 1 normally and type 2 in view mode, along with
					// the current text. Its result updates tv_reason in onActivityResult.
					int reasonType = 1;
					if(mType == PATROL_TYPE_SEE)
					{
						reasonType = 2;
					}

					TextView tvReason = findViewById(R.id.tv_reason);

					Intent intent = new Intent(AddPatrolActivity.this.mBaseActivity, PatrolReasonActivity.class);

					intent.putExtra("extra_entity", tvReason.getText().toString().trim());
					intent.putExtra("extra_reason_type", reasonType);
					startActivityForResult(intent, REQUEST_REASON);

					break;
				}
			}
		}
	};
}
