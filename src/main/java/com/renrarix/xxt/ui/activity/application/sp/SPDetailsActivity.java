/*
 * Shows one service entry passed in as an SpEntity and lets the user follow or unfollow it, switch
 * its message reminders, view its logo, open its history and, for entries of the user's own
 * school, add a desktop shortcut. onCreate draws the page from the passed entity and then asks the
 * server for the full record. Every server call goes through HttpManager and comes back in
 * broadcastHttp, which drops any response whose id differs from mSpEntity's svr number id. A good
 * detail answer replaces mSpEntity and redraws, a follow moves on to SPHomeActivity, an unfollow
 * closes the page, and a reminder update stores the new state and resets the checkbox.
 */
package com.renrarix.xxt.ui.activity.application.sp;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.database.message.MessageNoRemindSet;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.http.request.sp.FollowRequest;
import com.renrarix.xxt.http.request.sp.GetPushSvrDetailRequest;
import com.renrarix.xxt.http.request.sp.NoFollowRequest;
import com.renrarix.xxt.http.request.sp.UpdateReceiveMsgRequest;
import com.renrarix.xxt.http.response.sp.FollowResponse;
import com.renrarix.xxt.http.response.sp.GetPushSvrDetailResponse;
import com.renrarix.xxt.http.response.sp.NoFollowResponse;
import com.renrarix.xxt.http.response.sp.UpdateReceiveMsgResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

public class SPDetailsActivity extends BaseActivity {

	public static final String EXTRA_SP = "extra_sp";

	/**
	 * Starts as the intent extra and is replaced by the detail response; every request and every
	 * response check keys on its svr number id.
	 */
	private SpEntity mSpEntity;

	/**
	 * Rebuilt by each requestImage call; the shortcut click reads the newest task.
	 */
	private ImageTask mImageTask;

	/**
	 * Built once in initPopupWindow and holds the single shortcut entry.
	 */
	private PopupWindow mPopupWindow;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.rl_history_details:
				Intent historyIntent = new Intent(mBaseActivity, SpHistoryActivity.class);
				// Passes the current entity, which is the server's record once the detail request
				// has succeeded.
				historyIntent.putExtra(EXTRA_SP, mSpEntity);
				mBaseActivity.startActivity(historyIntent);
				break;
			case R.id.btn_follow:
				requestFollow();
				break;
			case R.id.btn_nofollow:
				requestNoFollow();
				break;
			case R.id.cb_sms_noremind:
				CheckBox checkBox = findViewById(R.id.cb_sms_noremind);
				// The checkbox has already toggled when onClick runs: checked sends 0 and
				// unchecked sends 1. The box is reset from the stored value once the server
				// responds.
				int receiveMsg = checkBox.isChecked() ? 0 : 1;
				requestUpdateReceiveMsg(receiveMsg);
				break;
			case R.id.div_logo:
				// Asks for the logo URL with false, where the page view and the image task pass
				// true.
				String url = XxtUtil.getSpLogoUrl(mBaseActivity, mSpEntity.getImageId(), false);
				// The fallback image depends on the user's SN, not on this entry.
				int resId = XxtUtil.getDefaultAvatarResid(mBaseActivity, GlobalManager.getSN(mBaseActivity));

				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_urls", url);
				intent.putExtra("extra_default_resid", resId);
				intent.putExtra("extra_reload", true);
				mBaseActivity.startActivity(intent);
				break;
			case R.id.ib_desk:
				View deskView = findViewById(R.id.ib_desk);
				// A y offset of -10 lifts the popup 10 pixels above the point just below the
				// button.
				mPopupWindow.showAsDropDown(deskView, 0, -10);
				break;
			case R.id.tv_name:
				// Only the popup's text view gets this listener; it shares the id R.id.tv_name
				// with the name on the page, which has none. A fresh task is built with reload
				// off, and what the second ImageManager.requestImage call returns for it becomes
				// the shortcut icon.
				requestImage(false);
				NormalUtil.createDeskShortCutByParameter(mBaseActivity, getString(R.string.app_skip_my_school),
						ImageManager.requestImage(mBaseActivity, mImageTask), Constants.APP_SKIP_MY_SCHOOL);
				mPopupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sp_details);

		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initDatas();
		initViews();

		// Starts the logo load with reload on, before the detail request.
		requestImage(true);
		requestSpDetail();
	}

	private void initDatas() {
		mSpEntity = (SpEntity) getIntent().getSerializableExtra(EXTRA_SP);
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_history_details).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_follow).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_nofollow).setOnClickListener(mOnClickListener);
		findViewById(R.id.cb_sms_noremind).setOnClickListener(mOnClickListener);
		View deskView = findViewById(R.id.ib_desk);
		// The shortcut button exists only for entries whose code belongs to the user's school.
		deskView.setVisibility(isMySchool() ? View.VISIBLE : View.GONE);
		deskView.setOnClickListener(mOnClickListener);

		TextView tvTitle = findViewById(R.id.tv_title);
		tvTitle.setText(mSpEntity.getName());

		TextView tvName = findViewById(R.id.tv_name);
		tvName.setText(mSpEntity.getName());

		DynamicImageView divLogo = findViewById(R.id.div_logo);
		String logoUrl = XxtUtil.getSpLogoUrl(mBaseActivity, mSpEntity.getImageId(), true);
		mBaseActivity.addBroadcastView(divLogo);
		// The two ternaries are written in opposite order but pick the same drawable: kindergarten
		// gives bg_avatar_big_kid for both, otherwise bg_avatar_big.
		divLogo.setImageResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_avatar_big_kid : R.drawable.bg_avatar_big);
		divLogo.setDefaultSrcResId(!XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_avatar_big : R.drawable.bg_avatar_big_kid);
		divLogo.setImageType(ImageTask.ImageType.CIRCLE);
		divLogo.requestImage(logoUrl);
		divLogo.setOnClickListener(mOnClickListener);

		initPopupWindow();
	}

	private boolean isMySchool() {
		// The first five characters of the code are compared with the stored school code, e.g.
		// "12345678" gives "12345". A code shorter than five characters makes substring throw
		// StringIndexOutOfBoundsException.
		String spCode = mSpEntity.getSpCode().substring(0, 5);
		return spCode.equals(ShareManager.getUserSchoolCode(mBaseActivity));
	}

	private void initPopupWindow() {
		mPopupWindow = new PopupWindow(mBaseActivity);

		// Inflated with no parent, so the window size is set explicitly below.
		View view = mLayoutInflater.inflate(R.layout.item_sp_details_popup, null);

		TextView textView = view.findViewById(R.id.tv_name);
		textView.setText(getString(R.string.app_skip_popup));
		textView.setOnClickListener(mOnClickListener);

		mPopupWindow.setContentView(view);
		int width = getResources().getDimensionPixelSize(R.dimen.size120);
		int height = getResources().getDimensionPixelSize(R.dimen.size110);
		// Together with the focusable and outside-touchable flags below, the background lets
		// touches outside the popup close it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	private void requestImage(boolean reload) {
		String logoUrl = XxtUtil.getSpLogoUrl(mBaseActivity, mSpEntity.getImageId(), true);
		// Uses the ROUND image type, while the page logo view uses CIRCLE.
		mImageTask = new ImageTask(logoUrl);
		mImageTask.setReload(reload);
		mImageTask.setImageType(ImageTask.ImageType.ROUND);
		ImageManager.requestImage(mBaseActivity, mImageTask);
	}

	private void requestSpDetail() {
		showLoadingView();

		GetPushSvrDetailRequest request = new GetPushSvrDetailRequest(SpEntity.class, GlobalManager.getToken(mBaseActivity), mSpEntity.getSvrNumberId());
		// The response keeps the requested id so broadcastHttp can match it to the current entity.
		GetPushSvrDetailResponse response = new GetPushSvrDetailResponse(mSpEntity.getSvrNumberId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void refreshRemindMsg() {
		CheckBox cbRemind = findViewById(R.id.cb_sms_noremind);
		// A value of 0 (no messages received) checks the no-remind box and records the code in the
		// local no-remind set. Any other value unchecks it and removes the code.
		if (mSpEntity.getReceiveMsg() == 0) {
			cbRemind.setChecked(true);
			MessageNoRemindSet.insertMessageNoRemind(mBaseActivity, mSpEntity.getSpCode() + "");
		} else {
			cbRemind.setChecked(false);
			MessageNoRemindSet.deleteMessageNoRemind(mBaseActivity, mSpEntity.getSpCode() + "");
		}
	}

	private void refreshViews() {
		// Runs only after a good detail response; the description block stays hidden until then.
		TextView tvNumber = findViewById(R.id.tv_number);
		tvNumber.setText(getString(R.string.sp_details_number, mSpEntity.getSpCode()));

		findViewById(R.id.rl_details).setVisibility(View.VISIBLE);
		TextView tvDetails = findViewById(R.id.tv_details);
		tvDetails.setText(mSpEntity.getDescription());

		// A followed entry shows the message switch, history and unfollow button, and hides
		// follow; an unfollowed entry shows the reverse.
		findViewById(R.id.rl_msg_switch).setVisibility(mSpEntity.isFollow() ? View.VISIBLE : View.GONE);
		findViewById(R.id.rl_history_details).setVisibility(mSpEntity.isFollow() ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_follow).setVisibility(mSpEntity.isFollow() ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_nofollow).setVisibility(mSpEntity.isFollow() ? View.VISIBLE : View.GONE);

		refreshRemindMsg();
	}

	private void requestFollow() {
		// Only the follow and detail requests show the loading view; unfollow and reminder updates
		// start without it.
		showLoadingView();

		FollowRequest request = new FollowRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mSpEntity.getSvrNumberId());
		FollowResponse response = new FollowResponse(mSpEntity.getSvrNumberId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestNoFollow() {
		NoFollowRequest request = new NoFollowRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mSpEntity.getSvrNumberId());
		// This response keeps the whole entity and is matched on that entity's svr number id.
		NoFollowResponse response = new NoFollowResponse(mSpEntity);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestUpdateReceiveMsg(int receiveMsg) {
		UpdateReceiveMsgRequest request = new UpdateReceiveMsgRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mSpEntity.getSvrNumberId(), receiveMsg);
		// The response keeps the requested value, so success can store it as the new state.
		UpdateReceiveMsgResponse response = new UpdateReceiveMsgResponse(mSpEntity.getSvrNumberId(), receiveMsg);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetPushSvrDetailResponse) {
			GetPushSvrDetailResponse detailResponse = (GetPushSvrDetailResponse) response;
			if (mSpEntity.getSvrNumberId() != detailResponse.getSpId()) {
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				SpEntity spEntity = (SpEntity) response.getBaseEntity();
				if (spEntity.getCode() == 0) {
					// The server's entity replaces the passed one, so later requests and the
					// history page use the refreshed data.
					mSpEntity = spEntity;
					refreshViews();
				} else {
					NormalUtil.showToast(mBaseActivity, spEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		} else if (response instanceof FollowResponse) {
			FollowResponse followResponse = (FollowResponse) response;
			if (mSpEntity.getSvrNumberId() != followResponse.getSpId()) {
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					// The page is closed after starting SPHomeActivity, so Back does not return to
					// the unfollowed view.
					Intent intent = new Intent(mBaseActivity, SPHomeActivity.class);
					intent.putExtra(EXTRA_SP, mSpEntity);
					startActivity(intent);
					finish();
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		} else if (response instanceof NoFollowResponse) {
			NoFollowResponse noFollowResponse = (NoFollowResponse) response;
			if (mSpEntity.getSvrNumberId() != noFollowResponse.getSpEntity().getSvrNumberId()) {
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					// After unfollowing, the page closes with no result set.
					finish();
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		} else if (response instanceof UpdateReceiveMsgResponse) {
			UpdateReceiveMsgResponse updateResponse = (UpdateReceiveMsgResponse) response;
			if (mSpEntity.getSvrNumberId() != updateResponse.getSpId()) {
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					// On success the requested value becomes the stored state; on server or task
					// errors the old value is redrawn, which undoes the user's toggle. No loading
					// view is dismissed in this branch.
					mSpEntity.setReceiveMsg(updateResponse.getState());
					refreshRemindMsg();
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
					refreshRemindMsg();
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
				refreshRemindMsg();
			}
		}
	}
}
