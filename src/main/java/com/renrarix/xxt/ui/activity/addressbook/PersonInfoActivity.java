/*
 * Shows one address-book contact and lets the user add it, edit it, delete it, call it or text it.
 * The launching intent sets the add flag, the contact, the edit flag and an SN, and initViews uses
 * them to choose between add mode and view/edit mode. refreshViews copies the contact into paired
 * editors and labels, and setEditTextVisibale decides which of each pair is shown. The complete
 * button and the send-message button change meaning with the mode. Add, change and delete requests
 * go through HttpManager, and broadcastHttp handles their results, dismissing the loading view
 * that was shown before each request.
 */
package com.renrarix.xxt.ui.activity.addressbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.http.request.AddPersonRequest;
import com.renrarix.xxt.http.request.ChangePersonRequest;
import com.renrarix.xxt.http.request.DeletePersonRequest;
import com.renrarix.xxt.http.response.AddPersonResponse;
import com.renrarix.xxt.http.response.ChangePersonResponse;
import com.renrarix.xxt.http.response.DeletePersonResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.util.android.ComponentInteractive;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class PersonInfoActivity extends BaseActivity {

	/**
	 * Intent keys. EXTRA_ADD set to true selects add mode. EXTRA_PERSON_INFO carries a serialized
	 * PersonEntity, which is optional in add mode but required otherwise because refreshViews and
	 * the call icons dereference it.
	 */
	public static final String EXTRA_ADD = "extra_add";
	public static final String EXTRA_PERSON_INFO = "extra_person_info";
	public static final String EXTRA_EDIT_MODE = "extra_edit_mode";
	public static final String EXTRA_PERSON_SN = "extra_person_sn";

	/**
	 * May be null only in add mode. After a successful change it is replaced by the entity built
	 * in editPerson.
	 */
	private PersonEntity mPersonEntity;
	private boolean mAdd;
	/**
	 * Starts from the intent extra, becomes true when Edit is tapped, and goes back to false after
	 * a successful change.
	 */
	private boolean mEditMode;
	/**
	 * Comes from the intent rather than from mPersonEntity, and is used only as the recipient SN
	 * when opening the message screen.
	 */
	private String mSn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PermissionManager.choseCallPhone(this);

		setContentView(R.layout.activity_person_info);

		StatusBarUtil.setTopViewPandding(mBaseActivity);

		// initDatas must run before initViews, because initViews branches on mAdd and mEditMode.
		initDatas();
		initViews();
	}

	private void initDatas() {
		mAdd = getIntent().getBooleanExtra(EXTRA_ADD, false);
		mPersonEntity = (PersonEntity) getIntent().getSerializableExtra(EXTRA_PERSON_INFO);
		mEditMode = getIntent().getBooleanExtra(EXTRA_EDIT_MODE, false);
		mSn = getIntent().getStringExtra(EXTRA_PERSON_SN);
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_send_message).setOnClickListener(mOnClickListener);
		findViewById(R.id.iv_mobile_call).setOnClickListener(mOnClickListener);
		findViewById(R.id.iv_tel_call).setOnClickListener(mOnClickListener);
		Button completeBtn = findViewById(R.id.btn_complete);
		completeBtn.setOnClickListener(mOnClickListener);

		View headLayout = findViewById(R.id.ll_head);
		TextView titleView = findViewById(R.id.tv_title);

		// Add mode hides the header and always shows the editors. With no contact passed in, the
		// form starts blank instead of being prefilled.
		if (mAdd) {
			// 添加到地址簿
			headLayout.setVisibility(View.GONE);
			titleView.setText(R.string.person_info_title_add);

			if (mPersonEntity != null) {
				refreshViews();
			}

			setEditTextVisibale(true);
		} else {
			titleView.setText(R.string.person_info_title_edit);

			// The button label reflects the current state. "Complete" saves the edits and "Edit"
			// only switches to edit mode, as handled in mOnClickListener.
			if (mEditMode) {
				completeBtn.setText(R.string.complete);
			} else {
				completeBtn.setText(R.string.edit);
			}

			// Outside add mode mPersonEntity must be non-null here, or this call throws.
			refreshViews();
			setEditTextVisibale(mEditMode);
		}
	}

	/**
	 * Writes all nine fields into both the editor and the label, so later mode switches only need
	 * to change visibility. Any text typed in the editors is overwritten.
	 */
	private void refreshViews() {
		((EditText) findViewById(R.id.et_name)).setText(mPersonEntity.getRealName());
		((EditText) findViewById(R.id.et_mobile)).setText(mPersonEntity.getMobile());
		((EditText) findViewById(R.id.et_tel)).setText(mPersonEntity.getTel());
		((EditText) findViewById(R.id.et_qq)).setText(mPersonEntity.getQQ());
		((EditText) findViewById(R.id.et_msn)).setText(mPersonEntity.getMSN());
		((EditText) findViewById(R.id.et_email)).setText(mPersonEntity.getEmail());
		((EditText) findViewById(R.id.et_home_page)).setText(mPersonEntity.getHomepage());
		((EditText) findViewById(R.id.et_address)).setText(mPersonEntity.getAddress());
		((EditText) findViewById(R.id.et_remark)).setText(mPersonEntity.getMemo());

		((TextView) findViewById(R.id.tv_name)).setText(mPersonEntity.getRealName());
		((TextView) findViewById(R.id.tv_mobile)).setText(mPersonEntity.getMobile());
		((TextView) findViewById(R.id.tv_tel)).setText(mPersonEntity.getTel());
		((TextView) findViewById(R.id.tv_qq)).setText(mPersonEntity.getQQ());
		((TextView) findViewById(R.id.tv_msn)).setText(mPersonEntity.getMSN());
		((TextView) findViewById(R.id.tv_email)).setText(mPersonEntity.getEmail());
		((TextView) findViewById(R.id.tv_home_page)).setText(mPersonEntity.getHomepage());
		((TextView) findViewById(R.id.tv_address)).setText(mPersonEntity.getAddress());
		((TextView) findViewById(R.id.tv_remark)).setText(mPersonEntity.getMemo());
	}

	/**
	 * INVISIBLE rather than GONE keeps each row's layout space, so editors and labels sit in the
	 * same place whichever is shown. visible=true shows the editors and hides the labels, and
	 * false does the reverse.
	 */
	private void setEditTextVisibale(boolean visible) {
		findViewById(R.id.et_name).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.et_mobile).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.et_tel).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

		findViewById(R.id.et_qq).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.et_msn).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.et_email).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.et_home_page).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.et_address).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.et_remark).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

		findViewById(R.id.tv_name).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.tv_mobile).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.tv_tel).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);

		findViewById(R.id.tv_qq).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.tv_msn).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.tv_email).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.tv_home_page).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.tv_address).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.tv_remark).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);

		// The same button doubles as delete while editing, and its background, text and colour are
		// swapped to match.
		Button sendMessageBtn = findViewById(R.id.ib_send_message);
		sendMessageBtn.setBackgroundResource(visible ? R.drawable.btn_sp_nofollow : R.drawable.btn_sp_follow);
		sendMessageBtn.setText(visible ? R.string.studentinfo_del_person : R.string.studentinfo_send_sms);
		sendMessageBtn.setTextColor(visible ? getResources().getColor(R.color.white) : getResources().getColor(R.color.sp_blue));

		// The call icons exist only for a saved contact. Each shows only in view mode with a
		// non-empty number; for example, an empty mobile and a set tel leave only the tel icon
		// visible.
		if (!mAdd) {
			ImageView mobileCallIv = findViewById(R.id.iv_mobile_call);

			if (!StringUtil.isEmpty(mPersonEntity.getMobile()) && !visible) {
				mobileCallIv.setVisibility(View.VISIBLE);
			} else {
				mobileCallIv.setVisibility(View.INVISIBLE);
			}

			ImageView telCallIv = findViewById(R.id.iv_tel_call);

			if (!StringUtil.isEmpty(mPersonEntity.getTel()) && !visible) {
				telCallIv.setVisibility(View.VISIBLE);
			} else {
				telCallIv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Checks run in a fixed order (name present, then mobile present, then mobile format). The
	 * first failure shows a toast and returns before any loading view or request, and the
	 * remaining fields may be empty strings.
	 */
	private void addPerson() {
		String name = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();

		// 名称不能为空
		if (StringUtil.isEmpty(name)) {
			NormalUtil.showToast(mBaseActivity, R.string.person_info_name_prompt);
			return;
		}

		String mobile = ((EditText) findViewById(R.id.et_mobile)).getText().toString().trim();

		// 移动电话不能为空
		if (StringUtil.isEmpty(mobile)) {
			NormalUtil.showToast(mBaseActivity, R.string.person_info_mobile_prompt);
			return;
		}

		// 移动电话号码格式判断
		if (!StringUtil.isMobilPhoneNumber(this, mobile)) {
			NormalUtil.showToast(mBaseActivity, R.string.phone_error);
			return;
		}

		String tel = ((EditText) findViewById(R.id.et_tel)).getText().toString().trim();
		String qq = ((EditText) findViewById(R.id.et_qq)).getText().toString().trim();
		String msn = ((EditText) findViewById(R.id.et_msn)).getText().toString().trim();
		String email = ((EditText) findViewById(R.id.et_email)).getText().toString().trim();
		String homePage = ((EditText) findViewById(R.id.et_home_page)).getText().toString().trim();
		String address = ((EditText) findViewById(R.id.et_address)).getText().toString().trim();
		String remark = ((EditText) findViewById(R.id.et_remark)).getText().toString().trim();

		// 添加联系人
		showLoadingView();
		AddPersonRequest addPersonRequest = new AddPersonRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), name, mobile, tel, qq, msn, email, homePage, address, remark);
		AddPersonResponse addPersonResponse = new AddPersonResponse();
		HttpManager.startRequest(mBaseActivity, addPersonRequest, addPersonResponse);
	}

	/**
	 * Only the confirm button triggers deletePerson. Cancel has a null listener, so it just closes
	 * the dialog.
	 */
	private void showDeletePersonDialog() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePerson();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.person_info_delete_prompt);

		builder.setPositiveButton(R.string.confirm, onClickListener);
		builder.setNegativeButton(R.string.cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void deletePerson() {
		// 删除联系人
		showLoadingView();
		// The server record is chosen by the contact's ID.
		DeletePersonRequest deletePersonRequest = new DeletePersonRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mPersonEntity.getID());
		DeletePersonResponse deletePersonResponse = new DeletePersonResponse();
		HttpManager.startRequest(mBaseActivity, deletePersonRequest, deletePersonResponse);
	}

	/**
	 * Uses the same validation as addPerson, so a change to the rules has to be made in both
	 * places.
	 */
	private void editPerson() {
		String name = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();

		// 名称不能为空
		if (StringUtil.isEmpty(name)) {
			NormalUtil.showToast(mBaseActivity, R.string.person_info_name_prompt);
			return;
		}

		String mobile = ((EditText) findViewById(R.id.et_mobile)).getText().toString().trim();

		// 移动电话不能为空
		if (StringUtil.isEmpty(mobile)) {
			NormalUtil.showToast(mBaseActivity, R.string.person_info_mobile_prompt);
			return;
		}

		// 移动电话号码格式判断
		if (!StringUtil.isMobilPhoneNumber(this, mobile)) {
			NormalUtil.showToast(mBaseActivity, R.string.phone_error);
			return;
		}

		String tel = ((EditText) findViewById(R.id.et_tel)).getText().toString().trim();
		String qq = ((EditText) findViewById(R.id.et_qq)).getText().toString().trim();
		String msn = ((EditText) findViewById(R.id.et_msn)).getText().toString().trim();
		String email = ((EditText) findViewById(R.id.et_email)).getText().toString().trim();
		String homePage = ((EditText) findViewById(R.id.et_home_page)).getText().toString().trim();
		String address = ((EditText) findViewById(R.id.et_address)).getText().toString().trim();
		String remark = ((EditText) findViewById(R.id.et_remark)).getText().toString().trim();

		// 修改联系人
		showLoadingView();
		ChangePersonRequest changePersonRequest = new ChangePersonRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mPersonEntity.getID(), name, mobile, tel, qq, msn, email, homePage, address, remark);

		// Builds the post-change entity up front: the identity fields come from the current
		// contact and the rest from the editors. It travels inside ChangePersonResponse, so
		// mPersonEntity is replaced only when the server reports success.
		PersonEntity personEntity = new PersonEntity();
		personEntity.setID(mPersonEntity.getID());
		personEntity.setSN(mPersonEntity.getSN());
		personEntity.setUserID(mPersonEntity.getUserID());
		personEntity.setCreateData(mPersonEntity.getCreateData());
		personEntity.setOrgCode(mPersonEntity.getOrgCode());
		personEntity.setRealName(name);
		personEntity.setMobile(mobile);
		personEntity.setTel(tel);
		personEntity.setQQ(qq);
		personEntity.setMSN(msn);
		personEntity.setEmail(email);
		personEntity.setHomepage(homePage);
		personEntity.setAddress(address);
		personEntity.setMemo(remark);

		ChangePersonResponse changePersonResponse = new ChangePersonResponse(personEntity);
		HttpManager.startRequest(mBaseActivity, changePersonRequest, changePersonResponse);
	}

	/**
	 * Handles clicks on all the buttons and icons registered in initViews.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			// In add mode this saves a new contact. In edit mode it saves the changes. In view
			// mode it only switches to edit mode locally, with no request.
			case R.id.btn_complete:
				if (mAdd) {
					addPerson();
				} else {
					if (mEditMode) {
						editPerson();
					} else {
						mEditMode = true;
						setEditTextVisibale(true);
						((TextView) findViewById(R.id.btn_complete)).setText(R.string.complete);
					}
				}
				break;
			// In edit mode this button means delete. Otherwise it opens the message screen for
			// this one contact, passing the SN and name in a SendEntity.
			case R.id.ib_send_message:
				if (mEditMode) {
					showDeletePersonDialog();
				} else {
					// 发短信
					SendEntity sends = new SendEntity();
					sends.setSNs(mSn);
					sends.setNames(mPersonEntity.getRealName());

					Intent intent = new Intent(mBaseActivity, SendMessageActivity.class);
					intent.putExtra("extra_sends", sends);
					startActivity(intent);
				}
				break;
			// The numbers are read from the saved entity, not the editors. The icons are only
			// visible when that number is non-empty.
			case R.id.iv_mobile_call:
				String mobile = mPersonEntity.getMobile();
				ComponentInteractive.launchPhone(mBaseActivity, mobile);
				break;
			case R.id.iv_tel_call:
				String tel = mPersonEntity.getTel();
				ComponentInteractive.launchPhone(mBaseActivity, tel);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the three request types the same way: a task error shows its message, a server code
	 * of 0 means success, and any other code shows the server's reason. Responses of other types
	 * are ignored.
	 */
	@Override
	protected void broadcastHttp(HttpResponse httpResponse) {
		BaseEntity baseEntity;

		if (httpResponse instanceof AddPersonResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				baseEntity = httpResponse.getBaseEntity();
				// A successful add closes the screen. A server error keeps it open so the user can
				// retry.
				if (baseEntity.getCode() == 0) {
					NormalUtil.showToast(mBaseActivity, R.string.person_info_add_success);
					finish();
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		} else if (httpResponse instanceof DeletePersonResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					NormalUtil.showToast(mBaseActivity, R.string.person_info_delete_success);
					finish();
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		} else if (httpResponse instanceof ChangePersonResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					NormalUtil.showToast(mBaseActivity, R.string.person_info_change_success);

					// Installs the entity built in editPerson, then redraws the screen and returns
					// to view mode so it shows the saved values.
					mPersonEntity = ((ChangePersonResponse) httpResponse).getPersonEntity();

					refreshViews();
					setEditTextVisibale(false);
					mEditMode = false;
					((Button) findViewById(R.id.btn_complete)).setText(R.string.edit);
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			// Runs for every outcome, matching the showLoadingView call in editPerson.
			dismissLoadingView();
		}
	}

}
