/*
 * Records a student entering or leaving: the user picks a student through the address book, a
 * reason through the reason screen and an optional photo, then submits. On submit,
 * `addStudentInOrOut` checks the inputs. If a photo is chosen but not yet uploaded, it uploads the
 * photo first and stops there. `broadcastHttp` then stores the returned attachment id and calls
 * `addStudentInOrOut` again, so the second pass skips the upload and sends the in or out request
 * chosen by `mType`. `reasonImgUrl` is the state shared by these steps, and choosing a new photo
 * resets it so that photo is uploaded on the next submit.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.http.request.accesscontrol.AddStudentInRequest;
import com.renrarix.xxt.http.request.accesscontrol.AddStudentOutRequest;
import com.renrarix.xxt.http.request.accesscontrol.UpdateACPicRequest;
import com.renrarix.xxt.http.response.accesscontrol.AddStudentInResponse;
import com.renrarix.xxt.http.response.accesscontrol.AddStudentOutResponse;
import com.renrarix.xxt.http.response.accesscontrol.UpdateACPicResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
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
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

public class StudentInOrOutActivity extends BaseActivity {

	public static final int TYPE_STUDENT_IN = 0;

	public static final int TYPE_STUDENT_OUT = 1;

	public static final String EXTRA_STUDENT_TYPE = "extra_student_type";

	public static final String EXTRA_REASON = "extra_reason";

	public static final String EXTRA_SENDS = "extra_sends";

	public static final int REQUEST_SELECT_PHOTO = 1;

	public static final int REQUEST_REASON_OPTION = 2;

	public static final int REQUEST_SELECT_USER = 3;

	private SendEntity sends;

	/**
	 * Attachment id returned by the photo upload. 0 means no uploaded photo yet, which is the test
	 * `addStudentInOrOut` uses to decide whether to upload first.
	 */
	private long reasonImgUrl = 0;

	private int mType;

	private String mPhotoPath;

	/**
	 * Free-text reason from the reason screen, sent back to it on the next open so it can restore
	 * the earlier entry.
	 */
	private String mOtherReason = "";

	/**
	 * Id of the chosen preset reason. 0 means none was chosen; it decides whether a reason without
	 * ';' is sent as the title or as the content.
	 */
	private long mReasonID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_student_in);

		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initDatas();
		initViews();
	}

	private void initDatas() {

		// A missing extra falls back to the student-in type.
		mType = getIntent().getIntExtra(EXTRA_STUDENT_TYPE, TYPE_STUDENT_IN);
	}

	private void initViews() {

		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_reason).setOnClickListener(mOnClickListener);
		findViewById(R.id.div_avatar).setOnClickListener(mOnClickListener);
		findViewById(R.id.div_photo).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_submit).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_student).setOnClickListener(mOnClickListener);
		// Alpha 100 out of 255 makes the bottom bar background translucent.
		findViewById(R.id.tv_bottom).getBackground().setAlpha(100);
		((TextView) findViewById(R.id.tv_title))
				.setText(mType == TYPE_STUDENT_IN ? R.string.ac_guard_student_in
						: R.string.ac_guard_student_out);
	}

	private void addStudentInOrOut() {

		TextView nameTextView = findViewById(R.id.tv_name);

		String name = nameTextView.getText().toString().trim();

		if (StringUtil.isEmpty(name)) {
			NormalUtil.showToast(mBaseActivity, R.string.ac_student_empty);
			return;
		}

		TextView reasonTextView = findViewById(R.id.tv_reason);

		String reason = reasonTextView.getText().toString().trim();

		if (StringUtil.isEmpty(reason)) {
			NormalUtil.showToast(mBaseActivity, R.string.ac_student_reason_empty);
			return;
		}

		// The request is sent only after the upload returns: `broadcastHttp` stores the attachment
		// id and re-enters this method, which then passes this check.
		if (!StringUtil.isEmpty(mPhotoPath) && 0 == reasonImgUrl) {
			upLoadPic();
			return;
		}

		String reasonTitle = "";
		String reasonContent = "";

		if (reason.contains(";")) {
			// The limit of -1 keeps trailing empty parts, so "Sick;" gives the array ["Sick", ""]
			// and index 1 exists. Without the limit, "Sick;" gives ["Sick"] and reading index 1
			// throws. With "Sick;fever", the title is "Sick" and the content is "fever".
			reasonTitle = reason.split(";", -1)[0];
			reasonContent = reason.split(";", -1)[1];
		} else {
			// Plain typed text with no preset chosen goes entirely into the content, with an empty
			// title.
			if (mReasonID == 0) {
				reasonTitle = "";
				reasonContent = reason;
			} else {// 当选择了默认原因时
				reasonTitle = reason;
				reasonContent = "";
			}
		}

		// The loading view is dismissed in `broadcastHttp` once the in or out response arrives.
		showLoadingView();

		if (mType == TYPE_STUDENT_IN) {
			AddStudentInRequest request = new AddStudentInRequest(BaseEntity.class,
					GlobalManager.getToken(mBaseActivity), sends.getSNs(), reasonImgUrl, reasonTitle,
					reasonContent);
			AddStudentInResponse response = new AddStudentInResponse();

			HttpManager.startRequest(mBaseActivity, request, response);
		} else {
			AddStudentOutRequest request = new AddStudentOutRequest(BaseEntity.class,
					GlobalManager.getToken(mBaseActivity), sends.getSNs(), reasonImgUrl, reasonTitle,
					reasonContent);
			AddStudentOutResponse response = new AddStudentOutResponse();

			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	private void upLoadPic() {

		if (StringUtil.isEmpty(mPhotoPath)) {
			return;
		}

		showLoadingView();

		String compressedPath;
		try {
			// The compressed copy's path, not the original photo, is what gets uploaded.
			compressedPath = BitmapUtil.compressBitmap(mBaseActivity, mPhotoPath);
		} catch (RuntimeException e) {
			// A photo that can't be decoded as an image is not sent.
			dismissLoadingView();
			return;
		}

		UpdateACPicRequest request = new UpdateACPicRequest(MessageResultEntity.class, mBaseActivity,
				compressedPath, Integer.toString(compressedPath.length()));
		UpdateACPicResponse response = new UpdateACPicResponse(true);

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker leaves the current photo, reason and student unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_SELECT_PHOTO : {
				String path = data.getStringExtra("extra_path");
				// The picker can return several paths joined by commas; only the first is used, so
				// "a.jpg,b.jpg" gives "a.jpg".
				String[] p = path.split("\\,");

				mPhotoPath = p[0];

				DynamicImageView dynamicImageView = findViewById(R.id.div_photo);

				dynamicImageView.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
				dynamicImageView.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
				addBroadcastView(dynamicImageView);
				dynamicImageView.setBackgroundResource(R.drawable.bg_album);
				dynamicImageView.setImageType(ImageTask.ImageType.ROUND);
				dynamicImageView.requestImage(mPhotoPath, "");

				// Clears any earlier attachment id so the newly chosen photo is uploaded on the
				// next submit.
				reasonImgUrl = 0;
				break;
			}

			case REQUEST_REASON_OPTION : {
				String reasonOption = data.getStringExtra("extra_reason");

				TextView reasonTextView = findViewById(R.id.tv_reason);

				reasonTextView.setText(reasonOption);
				mOtherReason = data.getStringExtra("extra_other_reason");
				// 0 is the default when no preset reason came back, which sends typed text as
				// content.
				mReasonID = data.getLongExtra("extra_reason_option", 0);
				break;
			}

			case REQUEST_SELECT_USER : {
				SendEntity selected = (SendEntity) data.getSerializableExtra("extra_sends");
				// Without a returned student the current selection is kept.
				if (selected == null) {
					break;
				}
				sends = selected;
				// The "choose student" hint stays visible only while the selection has no SNs.
				findViewById(R.id.tv_avatar).setVisibility(
						sends != null && !StringUtil.isEmpty(sends.getSNs()) ? View.GONE : View.VISIBLE);
				DynamicImageView dynamicImageView = findViewById(R.id.div_avatar);

				addBroadcastView(dynamicImageView);

				int resid = XxtUtil.getDefaultAvatarResid(mBaseActivity, sends.getSNs());

				dynamicImageView.setBackgroundResource(resid);

				String url = XxtUtil.getAvatarUrl(mBaseActivity, sends.getSNs(), true);

				addBroadcastView(dynamicImageView);
				dynamicImageView.setImageType(ImageTask.ImageType.CIRCLE);
				dynamicImageView.requestImage(url);

				TextView tv = findViewById(R.id.tv_name);

				tv.setText(sends.getNames());

				tv = findViewById(R.id.tv_class);
				tv.setText(sends.getClassNames());
				break;
			}

			default :
				break;
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse) {

		if (httpResponse instanceof UpdateACPicResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				MessageResultEntity messageResultEntity = (MessageResultEntity) httpResponse
						.getBaseEntity();

				// Code 0 means the upload succeeded and the entity carries the attachment id.
				if (messageResultEntity.getCode() == 0) {
					reasonImgUrl = messageResultEntity.getAttachId();
					dismissLoadingView();
					// Re-running the submit now that `reasonImgUrl` is non-zero sends the in or
					// out request, which shows the loading view again.
					addStudentInOrOut();
					// Returning here skips the shared `dismissLoadingView` below, which would hide
					// the loading view the resubmit just showed.
					return;
				} else {
					NormalUtil.showToast(mBaseActivity, messageResultEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		} else if (httpResponse instanceof AddStudentInResponse
				|| httpResponse instanceof AddStudentOutResponse) {

			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = httpResponse.getBaseEntity();

				// Only code 0 closes the screen; any other code shows the server's reason and
				// keeps the entered data for another try.
				if (baseEntity.getCode() == 0) {
					finish();
					NormalUtil.showToast(mBaseActivity, R.string.ac_student_successed);
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}

	/**
	 * One listener serves every clickable view registered in `initViews` and dispatches on the
	 * view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.btn_back :
					finish();
					break;
				case R.id.btn_submit :
					addStudentInOrOut();
					break;
				case R.id.rl_reason : {
					Intent intent = new Intent(mBaseActivity, ReasonActivity.class);

					// The reason list shown depends on whether this screen records entry or exit.
					if (mType == TYPE_STUDENT_IN) {
						intent.putExtra("extra_reason_type", ReasonActivity.REASON_TYPE_STUDENT_IN);
					} else {
						intent.putExtra("extra_reason_type", ReasonActivity.REASON_TYPE_STUDENT_OUT);
					}

					intent.putExtra("extra_other_reason", mOtherReason);
					intent.putExtra("extra_reason_option", mReasonID);
					startActivityForResult(intent, REQUEST_REASON_OPTION);
					break;
				}

				case R.id.div_photo : {
					Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);

					// The photo is picked without cropping.
					intent.putExtra("extra_crop", false);
					startActivityForResult(intent, REQUEST_SELECT_PHOTO);
					break;
				}

				// Both the avatar and the student row open the student picker, whose result
				// arrives as `REQUEST_SELECT_USER`.
				case R.id.div_avatar :
				case R.id.rl_student : {
					Intent intent = new Intent(mBaseActivity, AddressBookActivity.class);

					intent.putExtra("extra_type", AddressBookActivity.TYPE_AC_SELECT_STUDENT);
					startActivityForResult(intent, REQUEST_SELECT_USER);
					break;
				}

				default :
					break;
			}
		}
	};
}
