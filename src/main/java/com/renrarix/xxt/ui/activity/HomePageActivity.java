/*
 * Runs the home screen: a pull-to-refresh list of card-function groups whose header shows the
 * avatar, school background, name and class, an ad carousel and a grid of school apps. initData
 * loads the account and the cached lists from GlobalManager, initViews builds the header once, and
 * onResume reloads the data and redraws the header and app grid. A refresh sends the card-group
 * and banner requests, and broadcastHttp applies every response, caches the results and clears the
 * loading flags that block duplicate requests. Scan results come back through onActivityResult,
 * which parses the code's query into urlInfo and, with mQrCodeType choosing plain-scan or login
 * handling, routes it to startActivityByType.
 */
package com.renrarix.xxt.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.entity.HomeAppEntity;
import com.renrarix.xxt.data.entity.HomeAppListEntity;
import com.renrarix.xxt.data.entity.MainPageInfoEntity;
import com.renrarix.xxt.data.entity.MainPageInfoListEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.QrCodeEntity;
import com.renrarix.xxt.data.entity.homepageinfo.AdvertisementEntity;
import com.renrarix.xxt.data.entity.homepageinfo.AdvertisementListEntity;
import com.renrarix.xxt.data.entity.homepageinfo.HomeCardFunctionEntity;
import com.renrarix.xxt.data.entity.homepageinfo.HomeCardFunctionGroupEntity;
import com.renrarix.xxt.data.entity.homepageinfo.HomeCardFunctionListEntity;
import com.renrarix.xxt.http.request.QrCodeRequest;
import com.renrarix.xxt.http.request.UserInfoRequest;
import com.renrarix.xxt.http.request.homepageinfo.GetMyCardFunction2Request;
import com.renrarix.xxt.http.request.homepageinfo.GetMyCardFunctionRequest;
import com.renrarix.xxt.http.request.homepageinfo.GetSchoolBannerRequest;
import com.renrarix.xxt.http.request.homepageinfo.ScanUserQRCodeSignInRequest;
import com.renrarix.xxt.http.response.QrCodeResponse;
import com.renrarix.xxt.http.response.UserInfoResponse;
import com.renrarix.xxt.http.response.homepageinfo.GetMyCardFunction2Response;
import com.renrarix.xxt.http.response.homepageinfo.GetMyCardFunctionResponse;
import com.renrarix.xxt.http.response.homepageinfo.GetSchoolBannerResponse;
import com.renrarix.xxt.http.response.homepageinfo.ScanUserQRCodeSignInResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.account.ChangePasscodeActivity;
import com.renrarix.xxt.ui.activity.account.UserInfoActivity;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.ui.activity.application.ApplicationActivity;
import com.renrarix.xxt.ui.adapter.AdvertisementAdapter;
import com.renrarix.xxt.ui.adapter.HomeCardFunctionAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshBaseView;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.renrarix.xxt.util.ui.widget.LoopView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomePageActivity extends BaseActivity
{
	/**
	 * Request code passed to ScanUtil.startScan, and matched in onActivityResult to recognise a
	 * scan result.
	 */
	public final static int REQUEST_CODE = 0x01;

	private ListView mListView;
	private View mHead;
	private HomeCardFunctionAdapter mHomeCardFunctionAdapter;
	private AdvertisementAdapter advertisementAdapter;

	/**
	 * School apps parsed from the account's school-function JSON on every initData; refreshApps
	 * lays them out four per row.
	 */
	private List<HomeAppEntity> mApps = new ArrayList<>();
	/**
	 * refreshViews reads only element 0 for the name and class labels, so the account's main page
	 * info must parse to at least one entry.
	 */
	private List<MainPageInfoEntity> mUserInfo = new ArrayList<>();

	private List<HomeCardFunctionEntity> mCardFunctions = new ArrayList<>();
	private List<AdvertisementEntity> mAdvertisements = new ArrayList<>();
	/**
	 * Card-function groups shown by the list adapter; it starts from the GlobalManager cache and
	 * is replaced whenever a GetMyCardFunction2Response succeeds.
	 */
	Map<String,List<HomeCardFunctionEntity>> mHomeCardFunctionGroup=new HashMap<>();
	/**
	 * Query keys and values of the last scanned code. It is cleared before each parse and read by
	 * parseQrType, by the scan routing and by the login case of startActivityByType.
	 */
	private Map<String, String> urlInfo = new HashMap<>();

	/**
	 * Set when a card request is sent and cleared in broadcastHttp on any outcome; while it is
	 * set, another card request is skipped.
	 */
	private boolean mCardFunctionLoading;
	/**
	 * Same guard for the banner request, so two quick refreshes send only one banner request.
	 */
	private boolean mBannerLoading;
	/**
	 * Becomes 42 only when an app entry with type 1 and value 42 opens the scanner; it is reset to
	 * 0 after each scan result or cancel.
	 */
	private int mQrCodeType; // 2维码请求码：0 扫描、42 登录

	private PersonEntity mPersonEntity = new PersonEntity();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initData must run before initViews, because initViews decides from
		// mHomeCardFunctionGroup and mAdvertisements whether to use the cache or start a refresh.
		setContentView(R.layout.activity_homepage);
		initData();
		initViews();
		// The password prompt is checked once, at creation, and not on every resume.
		checkPswStrength();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reading the account and caches here lets changes made while another screen was in
		// front appear when this screen returns.
		initData();
		refreshViews();
		refreshApps();
	}

	private void initData()
	{
		mPersonEntity = GlobalManager.getAccount(this);

		HomeAppListEntity homeAppListEntity = new HomeAppListEntity();
		try
		{
			// A parse failure is only printed; mApps then takes whatever list the entity holds
			// after the failed parse.
			homeAppListEntity.parseEntity(mPersonEntity.getSchoolFunction());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		mApps = homeAppListEntity.getHomeAppEntity();

		MainPageInfoListEntity mainPageInfoListEntity = new MainPageInfoListEntity();

		try
		{
			mainPageInfoListEntity.parseEntity(mPersonEntity.getMainPageUserInfo());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		mUserInfo = mainPageInfoListEntity.getMainPageInfoEntity();

		// These are the lists that broadcastHttp last stored through GlobalManager's setters, so a
		// restart of this screen shows them without waiting for the network.
		mCardFunctions = GlobalManager.getHomeCardFunction();
		mAdvertisements = GlobalManager.getAdvertisement();
		mHomeCardFunctionGroup=GlobalManager.getHomeCardFunctionGroup();
	}

	private void initViews()
	{
		PullToRefreshListView ptrl = findViewById(R.id.ptrl);
		ptrl.setOnRefreshListener(mOnRefreshListener);
		mListView = ptrl.getRefreshableView();

		// Inflated with no parent; it joins the list as a header view further down.
		mHead = mLayoutInflater.inflate(R.layout.item_homepage_head, null);

		// For school code "00001" with user id "sample_user" or "test", the app grid is hidden
		// unless Build.MANUFACTURER contains the named maker.
		if (ShareManager.getUserSchoolCode(this).equals("00001") && (ShareManager.getUserId(mBaseActivity).equals("sample_user") || ShareManager.getUserId(mBaseActivity).equals("test")))
		{
			if(!Build.MANUFACTURER.contains("OnePlus"))
				mHead.findViewById(R.id.ll_apps).setVisibility(View.GONE);
		}

		// From KitKat on, the title bar gets a top margin equal to the status bar height, so the
		// title sits below the status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)// 菜单状态栏改变
		{
			RelativeLayout rl = mHead.findViewById(R.id.rl_title);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rl.getLayoutParams());
			params.setMargins(0, StatusBarUtil.getStatusBarHeight(mBaseActivity), 0, 0);
			rl.setLayoutParams(params);
		}

		mListView.addHeaderView(mHead);

		mHomeCardFunctionAdapter = new HomeCardFunctionAdapter(this);
		mListView.setAdapter(mHomeCardFunctionAdapter);
		// An empty cache triggers a full refresh, which requests both the card groups and the
		// banner.
		if (mHomeCardFunctionGroup.size()<= 0) // 读取缓存
		{
			mOnRefreshListener.onRefresh();
		}
		else
		{
			mHomeCardFunctionAdapter.setCardFunctionGroup(mHomeCardFunctionGroup);
		}

		LoopView lpv = mHead.findViewById(R.id.lpv);
		lpv.setOnSelectedPositionListener(onSelectedPositionListener);
		advertisementAdapter = new AdvertisementAdapter(mBaseActivity);
		lpv.setAdapter(advertisementAdapter, NormalUtil.getScreenWidth(mBaseActivity));

		// If the card cache was also empty, onRefresh already ran; the loading flags make this
		// second call send no duplicate requests while the first ones are pending.
		if (mAdvertisements.size() <= 0)
		{
			mOnRefreshListener.onRefresh();
		}
		else
		{
			refreshBannerView();
		}

		Button btn_code = mHead.findViewById(R.id.btn_code);
		// Same account and maker test as the app grid, but INVISIBLE keeps the button's space in
		// the title layout.
		btn_code.setVisibility(ShareManager.getUserSchoolCode(this).equals("00001") && (ShareManager.getUserId(this).equals("sample_user") || ShareManager.getUserId(this).equals("test")) && !Build.MANUFACTURER.contains("OnePlus") ?
				View.INVISIBLE : View.VISIBLE);
		btn_code.setOnClickListener(mOnClickListener);

		DynamicImageView div_avatar = mHead.findViewById(R.id.div_avatar);
		// An avatar tap goes through mOnClickListener to requestUserInfo.
		div_avatar.setOnClickListener(mOnClickListener);

		refreshViews();
		refreshApps();
	}

	private void refreshViews()
	{
		// This background view is looked up in the activity layout, not the header, and shows only
		// when the account has a background URL.
		findViewById(R.id.iv_school_bg).setVisibility(StringUtil.isEmpty(mPersonEntity.getBackgroudUrl()) ? View.INVISIBLE : View.VISIBLE);

		DynamicImageView div_avatar = mHead.findViewById(R.id.div_avatar);
		// A default circular avatar derived from the SN is set as the background behind the
		// requested image.
		div_avatar.setBackgroundResource(XxtUtil.getDefaultCircleAvatarResid(mBaseActivity, GlobalManager.getSN(this)));

		String avatar = XxtUtil.getAvatarUrl(this, GlobalManager.getSN(this), true);
		// Image views are registered with the base activity through addBroadcastView;
		// clearDynamicImageView undoes this with removeBroadcastView before grid views are
		// discarded.
		addBroadcastView(div_avatar);
		div_avatar.setReload(true);
		div_avatar.setImageType(ImageTask.ImageType.CIRCLE);
		div_avatar.requestImage(avatar);

		DynamicImageView div_school_bg = mHead.findViewById(R.id.div_school_bg);
		div_school_bg.setBackgroundResource(R.drawable.bg_school_home);
		addBroadcastView(div_school_bg);
		div_school_bg.setReload(true);
		// School background and app logos are requested without a token; the avatar keeps the
		// default setting.
		div_school_bg.setNeedToken(false);

 		// Thumbnail size is taken from the full screen width and height.
 		div_school_bg.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		div_school_bg.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));

		// The labels set after this line read the first entry of mUserInfo.
		div_school_bg.requestImage(mPersonEntity.getBackgroudUrl());

		((TextView) mHead.findViewById(R.id.tv_school)).setText(mPersonEntity.getSchoolName());
		((TextView) mHead.findViewById(R.id.tv_name)).setText(mUserInfo.get(0).getRealName());
		((TextView) mHead.findViewById(R.id.tv_class)).setText(mUserInfo.get(0).getClassName());
	}

	private void refreshApps()
	{
		int divider = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
		// Four tiles and five gaps fill the width: a left margin on each tile plus the trailing
		// edge. For a 1080 px screen and a 30 px divider this gives (1080 - 150) / 4 = 232 px.
		int itemWidth = (NormalUtil.getScreenWidth(mBaseActivity) - 5 * divider) / 4;

		LinearLayout ll_apps = mHead.findViewById(R.id.ll_apps);
		// Unregisters the old logos from the base activity before the rows are dropped and
		// rebuilt.
		clearDynamicImageView(ll_apps);
		ll_apps.removeAllViews();

		// There are mApps.size() + 1 slots, the last being the "all" tile, and size / 4 + 1 rows.
		// With 7 apps the 8 slots fill rows 0 and 1; with 8 apps slot 8 lands in a third row, so
		// each slot i finds its row at i / 4.
		for (int i = 0; i < mApps.size() / 4 + 1; i++)
		{
			LinearLayout ll = new LinearLayout(mBaseActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = divider;
			params.gravity = Gravity.CENTER;
			ll.setLayoutParams(params);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll_apps.addView(ll);
		}

		for (int i = 0; i < mApps.size() + 1; i++)
		{
			LinearLayout linearLayout = (LinearLayout) ll_apps.getChildAt(i / 4);

			if (i < mApps.size())
			{
				View view = mLayoutInflater.inflate(R.layout.item_home_app, null);

				// A final copy of the index, so each click handler opens its own app.
				final int position = i;

				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						startActivityByType(mApps.get(position).getType(), mApps.get(position).getValue(), mApps.get(position).getName());
					}
				});

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = divider;
				linearLayout.addView(view, layoutParams);

				DynamicImageView div = view.findViewById(R.id.div);

				// The placeholder is both the current image and the default source of the view.
				div.setImageResource(R.drawable.ic_fun_default_new);
				div.setDefaultSrcResId(R.drawable.ic_fun_default_new);

				div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
				div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
				mBaseActivity.addBroadcastView(div);
				div.setNeedToken(false);
				div.requestImage(mApps.get(i).getLogoUrl());

				((TextView) view.findViewById(R.id.tv_app)).setText(mApps.get(i).getName());
			}
			else
			{
				View view = mLayoutInflater.inflate(R.layout.item_home_app, null);
				// The extra last tile opens the full application list.
				view.setOnClickListener(mAllAppListener);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = divider;

				linearLayout.addView(view, layoutParams);

				DynamicImageView div = view.findViewById(R.id.div);
				div.setBackgroundResource(R.drawable.ic_home_all_app_new);
				((TextView) view.findViewById(R.id.tv_app)).setText("全部");
			}
		}
	}

	/**
	 * 是否需要修改密码
	 */
	private void checkPswStrength()
	{
		if (ShareManager.needRevisePsw(mBaseActivity))
		{
			// The dialog cannot be cancelled, so the only way out is the button that opens
			// ChangePasscodeActivity.
			final AlertDialog dialog = new AlertDialog.Builder(mBaseActivity).create();
			dialog.setCancelable(false);
			// show() comes before window.setContentView so the custom layout replaces the dialog's
			// content instead of being overwritten when the dialog first shows.
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.item_dialog_confirm);

			TextView tv_message = window.findViewById(R.id.tv_message);
			tv_message.setText(getString(R.string.change_passcode_new_hint));

			Button btn_confirm = window.findViewById(R.id.btn_confirm);

			btn_confirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();

					Intent intent = new Intent(mBaseActivity, ChangePasscodeActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/* 轮播图 */

	private void refreshBannerView()
	{
		// The whole ad area is hidden when there are no ads.
		mHead.findViewById(R.id.ll_ad).setVisibility(mAdvertisements.size() <= 0 ? View.GONE : View.VISIBLE);

		RadioGroup rg = mHead.findViewById(R.id.rg);

		// Indicator dots are rebuilt with one dot per ad, so carousel positions line up with dot
		// indexes.
		rg.removeAllViews();

		for (int i = 0; i < mAdvertisements.size(); i++)
		{
			if (mAdvertisements.size() <= 0)
			{
				break;
			}

			RadioButton radioButton = new RadioButton(mBaseActivity);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			radioButton.setButtonDrawable(R.drawable.app_ic_point);
			radioButton.setLayoutParams(params);
			// Dots do not respond to taps; onSelectedPositionListener checks them as the carousel
			// moves.
			radioButton.setClickable(false);
			// The width is set on the same params object that addView receives, so every dot gets
			// the size15 width.
			params.width = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size15);

			rg.addView(radioButton, params);
		}

		// The adapter gets the new list after the dots exist, so page changes can check a matching
		// dot.
		advertisementAdapter.setAdvertisements(mAdvertisements);
	}

	/* 请求 */

	private void getCardFunction()
	{
		// Shares mCardFunctionLoading with getNewCardFunction, so at most one card request of
		// either kind is pending at a time.
		if (mCardFunctionLoading)
		{
			return;
		}

		mCardFunctionLoading = true;

		// The result arrives in broadcastHttp's GetMyCardFunctionResponse branch.
		GetMyCardFunctionRequest request = new GetMyCardFunctionRequest(HomeCardFunctionListEntity.class, GlobalManager.getToken(mBaseActivity), ShareManager.getUserSchoolCode(mBaseActivity));
		GetMyCardFunctionResponse response = new GetMyCardFunctionResponse();

		HttpManager.startRequest(mBaseActivity, request, response);
	}
	private void getNewCardFunction()

	{
		if (mCardFunctionLoading)
		{
			return;
		}

		mCardFunctionLoading = true;

		// Unlike the older card request, only the token is sent, with no school code.
		GetMyCardFunction2Request request = new GetMyCardFunction2Request(HomeCardFunctionGroupEntity.class, GlobalManager.getToken(mBaseActivity));
		GetMyCardFunction2Response response = new GetMyCardFunction2Response();

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void getSchoolBanner()
	{
		if (mBannerLoading)
		{
			return;
		}

		mBannerLoading = true;

		GetSchoolBannerRequest request = new GetSchoolBannerRequest(AdvertisementListEntity.class, GlobalManager.getToken(mBaseActivity), ShareManager.getUserSchoolCode(mBaseActivity));
		GetSchoolBannerResponse response = new GetSchoolBannerResponse();

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestScanUserQRCodeSignIn(String code)
	{
		// The response is handled in the same broadcastHttp branch as QrCodeResponse.
		ScanUserQRCodeSignInRequest request = new ScanUserQRCodeSignInRequest(QrCodeEntity.class,
				GlobalManager.getToken(mBaseActivity), code, ShareManager.getUserSchoolCode(mBaseActivity));
		ScanUserQRCodeSignInResponse response = new ScanUserQRCodeSignInResponse();

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 请求个人信息（请求类型为1）
	 */
	private void requestUserInfo()
	{
		// The loading view is dismissed in broadcastHttp's UserInfoResponse branch, whatever the
		// outcome.
		showLoadingView();

		UserInfoRequest request = new UserInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity));
		// Request type 1 tags this response, so broadcastHttp ignores UserInfoResponse objects of
		// other types.
		UserInfoResponse response = new UserInfoResponse(1);

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 清除子view绑定的图片
	 */
	private void clearDynamicImageView(ViewGroup viewGroup)
	{
		// Recurses through nested groups, unregistering every DynamicImageView at any depth, then
		// removes the children of each group it visited.
		for (int i = 0; i < viewGroup.getChildCount(); i++)
		{
			View view = viewGroup.getChildAt(i);

			if (view instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) view);
			}
			else if (view instanceof ViewGroup)
			{
				clearDynamicImageView((ViewGroup) view);
			}
		}

		viewGroup.removeAllViews();
	}

	/* 广播 */

	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		// Each branch follows one pattern: with no task error and code 0 the result is applied and
		// cached; otherwise the error reason or task error message is shown as a toast.
		if (httpResponse instanceof GetMyCardFunctionResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				HomeCardFunctionListEntity homeCardFunctionListEntity = (HomeCardFunctionListEntity) httpResponse.getBaseEntity();

				if (homeCardFunctionListEntity.getCode() == 0)
				{
					List<HomeCardFunctionEntity> homeCardFunctions = homeCardFunctionListEntity.getHomeCardFunctions();

					mCardFunctions.clear();

					// Entries with an empty function ID are dropped before sorting and caching.
					for (HomeCardFunctionEntity homeCardFunctionEntity : homeCardFunctions)
					{
						if (!StringUtil.isEmpty(homeCardFunctionEntity.getFunctionID()))
						{
							mCardFunctions.add(homeCardFunctionEntity);
						}
					}

					// Sorting is newest first, so the adapter and the cache get the sorted list.
					sortList();

					mHomeCardFunctionAdapter.setCardFunctions(mCardFunctions);
					GlobalManager.setHomeCardFunction(mCardFunctions);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, homeCardFunctionListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			// The flag is cleared and the pull indicator stopped on every outcome, so a failed
			// request does not block the next refresh.
			mCardFunctionLoading = false;

			PullToRefreshListView ptrl = findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		}
		else if (httpResponse instanceof GetMyCardFunction2Response)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				HomeCardFunctionGroupEntity homeCardFunctionGroupEntity = (HomeCardFunctionGroupEntity) httpResponse.getBaseEntity();

				if (homeCardFunctionGroupEntity.getCode() == 0)
				{
					Map<String,List<HomeCardFunctionEntity>> homeCardFunctions = homeCardFunctionGroupEntity.getHomeCardFunctionGroup();
					mHomeCardFunctionGroup.clear();
					// The field now refers to the response's map, which goes to both the adapter
					// and the GlobalManager cache.
					mHomeCardFunctionGroup=homeCardFunctions;
					mHomeCardFunctionAdapter.setCardFunctionGroup(mHomeCardFunctionGroup);
					GlobalManager.setHomeCardFunctionGroup(mHomeCardFunctionGroup);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, homeCardFunctionGroupEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			mCardFunctionLoading = false;

			PullToRefreshListView ptrl = findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		}
		else if (httpResponse instanceof GetSchoolBannerResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				AdvertisementListEntity advertisementListEntity = (AdvertisementListEntity) httpResponse.getBaseEntity();

				if (advertisementListEntity.getCode() == 0)
				{
					List<AdvertisementEntity> advertisements = advertisementListEntity.getAdvertisements();

					// Filled in place, then the dots and adapter are rebuilt from the new
					// contents.
					mAdvertisements.clear();
					mAdvertisements.addAll(advertisements);

					refreshBannerView();

					GlobalManager.setAdvertisement(mAdvertisements);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, advertisementListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			mBannerLoading = false;

			PullToRefreshListView ptrl = findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		}
		else if (httpResponse instanceof QrCodeResponse || httpResponse instanceof ScanUserQRCodeSignInResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				QrCodeEntity qrCodeEntity = (QrCodeEntity) httpResponse.getBaseEntity();

				if (qrCodeEntity.getCode() == 0)
				{
					if (!StringUtil.isEmpty(qrCodeEntity.getQrUrl()))
					{
						startActivityByType("4", qrCodeEntity.getQrUrl(), "");
					}
					else
					{
						XxtUtil.resultCodeInfo(mBaseActivity, qrCodeEntity.getQrMsg(), true);
					}
				}
				else
				{
					XxtUtil.resultCodeInfo(mBaseActivity, qrCodeEntity.getQrMsg(), false);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
		}
		else if (httpResponse instanceof UserInfoResponse)
		{
			// Only the user-info request made from the avatar (type 1) is handled here.
			if (((UserInfoResponse) httpResponse).getRequestType() != 1)
			{
				return;
			}

			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonEntity personEntity = (PersonEntity) httpResponse.getBaseEntity();

				if (personEntity.getCode() == 0)
				{
					Intent intent = new Intent(mBaseActivity, UserInfoActivity.class);

					intent.putExtra("extra_person", personEntity);
					startActivity(intent);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, personEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}

	private LoopView.OnSelectedPositionListener onSelectedPositionListener = new LoopView.OnSelectedPositionListener()
	{
		@Override
		public void onSelectPosition(int position)
		{
			// A dot is checked only when there is more than one ad.
			if (mAdvertisements.size() > 1)
			{
				RadioGroup rg = mHead.findViewById(R.id.rg);
				((RadioButton) rg.getChildAt(position)).setChecked(true);
			}

			TextView tv_ad_name = mHead.findViewById(R.id.tv_ad_name);
			// The carousel position indexes mAdvertisements directly, matching the list that the
			// adapter holds.
			tv_ad_name.setText(mAdvertisements.get(position).getADName());
		}
	};

	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			PullToRefreshListView ptrl = findViewById(R.id.ptrl);
			// The pull indicator shows at once; each of the three list and banner branches of
			// broadcastHttp calls onRefreshComplete when its response arrives.
			ptrl.setRefreshingInternal(true);

			getNewCardFunction();
			getSchoolBanner();
		}
	};

	private View.OnClickListener mAllAppListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent(mBaseActivity, ApplicationActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.div_avatar:
					requestUserInfo();
					break;
				case R.id.btn_code:

					// Scanning starts only when the camera permission check passes. mQrCodeType is
					// left at 0, so the result is routed as a plain scan.
					if (PermissionManager.choseCameraCapture(mBaseActivity))
					{
						ScanUtil.startScan(mBaseActivity, REQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
					}

					break;
			}
		}
	};

	/**
	 * 排序
	 */
	private void sortList()
	{
		Collections.sort(mCardFunctions, new Comparator<HomeCardFunctionEntity>()
		{
			@Override
			public int compare(HomeCardFunctionEntity entity, HomeCardFunctionEntity entity1)
			{
				// Dates written with "/" become "-" so both forms parse with one pattern.
				String entity_createTime = (entity.getFunctionCreateDate()).replace("/", "-");
				String entity1_createTime = (entity1.getFunctionCreateDate()).replace("/", "-");
				Date date_entity = TimeUtil.getDateByTime(entity_createTime, "yyyy-MM-dd HH:mm:ss");
				Date date_entity1 = TimeUtil.getDateByTime(entity1_createTime, "yyyy-MM-dd HH:mm:ss");
				if (date_entity != null && date_entity1 != null)
				{
					// Returning 1 when entity is earlier puts later dates first; if either date
					// fails to parse, entity goes first.
					if (date_entity.before(date_entity1))
					{
						//entity 的CreateTime在entity1之前
						return 1;
					}
					else
					{
						return -1;
					}
				}
				else
				{
					return -1;
				}
			}
		});
	}

	/* 跳转页面方法 */

	/**
	 * 根据类型跳转
	 */
	public void startActivityByType(String type, String value, String name)
	{
		// type must be numeric, since a non-numeric type makes Integer.parseInt throw; type values
		// other than 1, 3, 4 and 5 do nothing.
		switch (Integer.parseInt(type))
		{
			case 1:// 跳转内部页面

				// Value 42 opens the scanner in login mode. mQrCodeType is set only when the
				// camera permission check passes, so a refused check leaves plain-scan mode.
				if (Integer.parseInt(value) == 42)
				{
					if (PermissionManager.choseCameraCapture(mBaseActivity))
					{
						ScanUtil.startScan(mBaseActivity, REQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
						mQrCodeType = Integer.parseInt(value);
					}

					return;
				}

				XxtUtil.startActivity(mBaseActivity, Integer.parseInt(value));

				break;
			case 3:// 跳转WebView 携带token

				Intent intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", name);
				// The token is added with "&", so value must already carry a query: "page?id=1"
				// becomes "page?id=1&token=T".
				intent.putExtra("extra_url", value + "&token=" + GlobalManager.getToken(mBaseActivity));
				mBaseActivity.startActivity(intent);

				break;
			case 4:// WebView &&三方应用

				if (value.startsWith("http"))// WebView
				{
					String _value;

					// A "[token]" placeholder anywhere in the URL is replaced with the current
					// token.
					if (value.contains("[token]"))
					{
						_value = value.replace("[token]", GlobalManager.getToken(mBaseActivity));
					}
					else
					{
						_value = value;
					}

					Intent intent1 = new Intent(mBaseActivity, WebActivity.class);
					intent1.putExtra("extra_title", name);
					intent1.putExtra("extra_url", _value);
					mBaseActivity.startActivity(intent1);
				}
				else if (value.startsWith("msh://"))
				{
					// The token and SN are appended for the scheme handler. downloadUrl is read
					// first, so it is at hand if no app can take the intent.
					String newValue = value + "&xxttoken=" + GlobalManager.getToken(mBaseActivity) + "&xxtsn=" + GlobalManager.getSN(mBaseActivity);
					String newValueUri = Uri.parse(newValue).getQueryParameter("downloadUrl");

					Intent intent2 = null;
					try
					{
						intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(newValue));
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mBaseActivity.startActivity(intent2);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						if (newValueUri != null) showDownloadAppDialog(newValueUri);
					}
				}

				break;
			case 5:// 登录

				String qrId;

				// An absent or empty qrId is sent as the literal string "null".
				if (StringUtil.isEmpty(urlInfo.get("qrId")))
				{
					qrId = "null";
				}
				else
				{
					qrId = urlInfo.get("qrId");
				}

				QrCodeRequest request = new QrCodeRequest(QrCodeEntity.class, value, GlobalManager.getToken(mBaseActivity), qrId); // 登录网页版2维码请求

				QrCodeResponse response = new QrCodeResponse();

				HttpManager.startRequest(mBaseActivity, request, response);

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed scan drops any pending login mode, so the next scan is treated as
		// plain.
		if (RESULT_OK != resultCode)
		{
			mQrCodeType = 0;
			return;
		}

		if (requestCode == REQUEST_CODE)
		{
			urlInfo.clear();

			// The scan kit returns the decoded HmsScan under the "SCAN_RESULT" extra;
			// originalValue is the raw text.
			HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
			String qr_code = hmsScan.originalValue;

			// Only codes containing "QrType" are parsed. The text after the first "?" splits on
			// "&", so "...?QrType=1&QrValue=5&flag" yields QrType=1, QrValue=5 and flag="".
			if (qr_code.contains("QrType"))
			{
				String[] value = qr_code.split("\\?");
				String[] queryValue = value.length > 1 ? value[1].split("&") : new String[0];

				for (int i = 0; i < queryValue.length; i++)
				{
					if (queryValue[i].contains("="))
					{
						String[] s = queryValue[i].split("=");

						// "key=" splits into one part and is stored with an empty value; for
						// "a=b=c" only "a" and "b" are kept.
						if (s.length <= 1)
						{
							urlInfo.put(queryValue[i].split("=")[0], "");
						}
						else
						{
							urlInfo.put(queryValue[i].split("=")[0], queryValue[i].split("=")[1]);
						}
					}
					else
					{

						urlInfo.put(queryValue[i], "");
					}
				}
			}

			switch (mQrCodeType)
			{
				case 0: // 扫描
					// Only a code of the app's own server goes on with the login token.
					boolean ownCode = qr_code.startsWith(Constants.HOST_ADDRESS);
					// Own-host codes with a numeric QrType: type 6 opens the whole code as a
					// token-carrying page (type 3); any other type is routed by its QrType and
					// QrValue.
					if (ownCode && qr_code.contains("QrType") && parseQrType() != -1)
					{
						if (parseQrType() == 6)
						{
							startActivityByType("3", qr_code, "");
						}
						else
						{
							startActivityByType(urlInfo.get("QrType"), urlInfo.get("QrValue"), "");
						}
					}
					else if (qr_code.contains("http"))
					{
						// For codes from other hosts the "[token]" placeholder is removed, so type
						// 4 has nothing to replace with the token.
						startActivityByType("4", ownCode ? qr_code : qr_code.replace("[token]", ""), "");
					}
					else
					{
						XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
					}

					break;
				case 42: // 登录

					// Login mode accepts only QrType 6 codes and sends their QrValue to the
					// sign-in request.
					if (qr_code.contains("QrType") && parseQrType() == 6)
					{
						requestScanUserQRCodeSignIn(urlInfo.get("QrValue"));
					}
					else
					{
						XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
					}

					break;
			}

			// Reset after every handled scan, so login mode lasts for one scan only.
			mQrCodeType = 0;
		}
	}

	private int parseQrType()
	{
		try
		{
			// A missing QrType makes parseInt throw NumberFormatException, the same as a
			// non-numeric one, so both return -1.
			return Integer.parseInt(urlInfo.get("QrType"));
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * 尝试启动应用失败--下载App
	 * @param downloadUrl 下载链接
	 */
	private void showDownloadAppDialog(final String downloadUrl)
	{
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Confirming opens the download link with a VIEW intent; the cancel button has no
				// listener and only closes the dialog.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(downloadUrl);
				intent.setData(uri);
				mBaseActivity.startActivity(intent);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(HomePageActivity.this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.web_app_err);
		builder.setPositiveButton(R.string.confirm, onClickListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
}
