package com.renrarix.xxt.ui.activity.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.gradezone.GZNewSet;
import com.renrarix.xxt.data.entity.AppEntity;
import com.renrarix.xxt.data.entity.AppListEntity;
import com.renrarix.xxt.data.entity.HomeAppEntity;
import com.renrarix.xxt.data.entity.HomeAppListEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.QrCodeEntity;
import com.renrarix.xxt.data.entity.gradezone.GZUnreadEntity;
import com.renrarix.xxt.data.entity.gradezone.GZUnreadListEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.http.request.QrCodeRequest;
import com.renrarix.xxt.http.request.gradezone.GetNoReadBlogCountRequest;
import com.renrarix.xxt.http.request.homepageinfo.ScanUserQRCodeSignInRequest;
import com.renrarix.xxt.http.request.sp.GetMySchoolRequest;
import com.renrarix.xxt.http.response.QrCodeResponse;
import com.renrarix.xxt.http.response.gradezone.GetNoReadBlogCountResponse;
import com.renrarix.xxt.http.response.homepageinfo.ScanUserQRCodeSignInResponse;
import com.renrarix.xxt.http.response.sp.GetMySchoolResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.xxt.ui.adapter.AppAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @class  ApplicationActivity
 * @brief  应用
 *
 */
public class ApplicationActivity extends BaseActivity {

	public static final String EXTRA_DATA = "extra_data";

	private AppAdapter mAppAdapter;
	/**
	 * Login functions grouped by string key, as produced by AppListEntity; replaced in initDatas
	 * and given to the adapter in initViews.
	 */
	private Map<String,List<AppEntity>> mApps = new HashMap<String, List<AppEntity>>();
	/**
	 * Query parameters of the last OK scan; cleared at each scan result and read by case 5
	 * ("qrId") and by onActivityResult ("QrType", "QrValue").
	 */
	private Map<String, String> urlInfo = new HashMap<String, String>();
	private List<HomeAppEntity> mHomeApps = new ArrayList<HomeAppEntity>();
	private PersonEntity mPersonEntity = new PersonEntity();
	//二维码扫描！
	public final static int REQUEST_CODE = 1;
	/**
	 * Set to the scanned function value only after the scanner has been started, and reset to 0
	 * after each OK scan result.
	 */
	private int mQrCodeType;

	/**
	 * Header inflated in initViews; refreshHomeApps looks up ll_apps inside it, so it must not run
	 * before initViews.
	 */
	private View mHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application);

		//设置沉浸式透明状态栏！
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		// initDatas must come first because initViews fills the adapter and the header from mApps
		// and mHomeApps.
		initDatas();
		initViews();
	}


	private void initDatas() {
		
		AppListEntity appListEntity = new AppListEntity();
		appListEntity.parseEntity(ShareManager.getLoginFunList(mBaseActivity));
		mApps = appListEntity.getApps();
			
		mPersonEntity = GlobalManager.getAccount(this);
		HomeAppListEntity homeAppListEntity = new HomeAppListEntity();
		// A JSON failure here is only logged, and mHomeApps then takes whatever the entity holds.
		try {
			homeAppListEntity.parseEntity(mPersonEntity.getSchoolFunction());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHomeApps = homeAppListEntity.getHomeAppEntity();
		
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

		ListView lvApp = findViewById(R.id.lv_app);
		mHead = mLayoutInflater.inflate(R.layout.item_application_head, null);
		lvApp.addHeaderView(mHead);
		mAppAdapter = new AppAdapter(this);
		lvApp.setAdapter(mAppAdapter);
		mAppAdapter.setOnStartActivityTypeListener(mOnStartActivityTypeListener);
		mAppAdapter.setApps(mApps);

		//添加数据！
		refreshHomeApps();
	}

    /**
     * Tile side = (screen width − 5 × size10) / 4, leaving room for four left margins plus spare.
     * With a 1080 px screen and size10 = 30 px: (1080 − 150) / 4 = 232 px square tiles.
     */
    private void refreshHomeApps() {
        int size = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
        int appLeft = NormalUtil.getScreenWidth(mBaseActivity) - 5 * size;
        size = (appLeft) / 4;
        LinearLayout ll_app = mHead.findViewById(R.id.ll_apps);

        // Unregisters the DynamicImageViews added by the previous pass, pairing with
        // addBroadcastView below, before the old rows are dropped.
        clearDynamicImageView(ll_app);

        ll_app.removeAllViews();

        // Without this return, an empty list would still build one row, because (0 − 1) / 4 + 1 =
        // 1 in integer division.
        if (mHomeApps.size() <= 0) {
            return;
        }

        // Number of rows is ceil(n / 4): 9 apps give 8 / 4 + 1 = 3 rows.
        for (int i = 0; i < (mHomeApps.size() - 1) / 4 + 1; i++) {
            LinearLayout ll = new LinearLayout(mBaseActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
            lp.gravity = Gravity.CENTER;
            ll.setLayoutParams(lp);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll_app.addView(ll);
        }

        for (int i = 0; i < mHomeApps.size(); i++) {
            // Tile i goes to row i / 4, so i = 6 lands in the second row, third column.
            LinearLayout ll = (LinearLayout) ll_app.getChildAt(i / 4);
            View view = mLayoutInflater.inflate(R.layout.item_home_app, null);
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// The tile type is parsed as an int on each click; a non-numeric type throws
					// NumberFormatException.
					startActivityByType(Integer.parseInt(mHomeApps.get(position).getType()),mHomeApps.get(position).getValue(),mHomeApps.get(position).getName());
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
            ll.addView(view,lp);
            DynamicImageView div = view.findViewById(R.id.div);

            div.setImageResource(R.drawable.ic_fun_default_new);
            div.setDefaultSrcResId(R.drawable.ic_fun_default_new);
            div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
            div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
            // Registered so the activity's broadcasts reach this image; removed again by
            // clearDynamicImageView on the next refresh.
            mBaseActivity.addBroadcastView(div);

            div.setNeedToken(false);
            div.requestImage(mHomeApps.get(i).getLogoUrl());

            TextView tv = view.findViewById(R.id.tv_app);
            tv.setText(mHomeApps.get(i).getName());
        }
    }
	
    /**
     * Depth-first walk that unregisters each DynamicImageView and recurses into other ViewGroups.
     * Each group's children are removed only after its loop ends, so child indices stay valid
     * during iteration.
     */
    private void clearDynamicImageView(ViewGroup viewGroup) {
    
    	for (int i = 0; i < viewGroup.getChildCount(); i++) {
    		
    		View view = viewGroup.getChildAt(i);
    		
    		if (view instanceof DynamicImageView) {
    			
    			DynamicImageView div = (DynamicImageView) view;
    			
    			mBaseActivity.removeBroadcastView(div);
    			
    		} else if (view instanceof ViewGroup) {
    		
    			clearDynamicImageView((ViewGroup) view);
    		}
    	}

        viewGroup.removeAllViews();
    }
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetMySchoolResponse) {
	    	GetMySchoolResponse fuhResponse = (GetMySchoolResponse) response;
	    	// Responses whose isAppActivityStart() is false are ignored here; requestGetMySchool
	    	// always builds the response with true.
	    	if(!fuhResponse.isAppActivityStart())
	    		return;
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				SpEntity spEntity = (SpEntity) response.getBaseEntity();
				// Code 0 is success. The follow flag picks the SP home screen over the details
				// screen, and both receive the entity under "extra_sp".
				if (spEntity.getCode() == 0) {
					if (spEntity.isFollow()) {
						Intent intent = new Intent(this, SPHomeActivity.class);
						intent.putExtra("extra_sp",spEntity);
						startActivity(intent);
					}else{

						Intent intent = new Intent(this, SPDetailsActivity.class);
						intent.putExtra("extra_sp",spEntity);
						startActivity(intent);
					}
				} else {
					showErrDialog(spEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(this, response.getTaskErrorMessage());
			}
		}
	}

	
	private AppAdapter.OnStartActivityTypeListener mOnStartActivityTypeListener = new AppAdapter.OnStartActivityTypeListener() {

		@Override
		public void OnStartActivityType(int type,String value, String name) {
			startActivityByType(type,value,name);
		}
	};
	
	
	public void startActivityByType(int type,String value,String name) {
		switch (type)
		{
			case 1:
				if (Integer.parseInt(value) == 42) {

					// If the camera check returns false, no scan starts and mQrCodeType keeps its
					// previous value.
					if (PermissionManager.choseCameraCapture(mBaseActivity)) {
						HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
								.setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create();
						ScanUtil.startScan(mBaseActivity, REQUEST_CODE, options);
						mQrCodeType = Integer.parseInt(value);
					}
				}
				else if(Integer.parseInt(value) == 5)
				{
					requestGetMySchool(mBaseActivity);
				}
				else{
					XxtUtil.startActivity(mBaseActivity, Integer.parseInt(value));
				}
				break;
			case 3:
				Intent intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", name);
				// The token is appended with "&", so the value must already carry a query string:
				// "page?id=1" becomes "page?id=1&token=T".
				intent.putExtra("extra_url", value + "&token=" + GlobalManager.getToken(mBaseActivity));
				mBaseActivity.startActivity(intent);
				break;
			case 4:
				String token = GlobalManager.getToken(mBaseActivity);
				if(value.startsWith("http"))
				{
					String url = value;
					if(value.contains("[token]"))
					{
						// String.replace substitutes every "[token]" occurrence, not just the
						// first.
						url = value.replace("[token]", token);
					}
					Intent intent1 = new Intent(mBaseActivity, WebActivity.class);
					intent1.putExtra("extra_title", name);
					intent1.putExtra("extra_url", url);
					mBaseActivity.startActivity(intent1);
				}
				else if(value.startsWith("msh://")){
					// Token and SN are appended before parsing, so downloadUrl is read from the
					// same URI that is launched.
					String url = value + "&xxttoken="+ GlobalManager.getToken(mBaseActivity) +"&xxtsn="+GlobalManager.getSN(mBaseActivity);
					Uri uri = Uri.parse(url);
					String downloadUrl = uri.getQueryParameter("downloadUrl");
					try {
						Intent in1 = new Intent(Intent.ACTION_VIEW, uri);
						in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mBaseActivity.startActivity(in1);
					}catch(Exception e){
						e.printStackTrace();
						if (downloadUrl != null) showDownloadAppDialog(downloadUrl);
					}
				}
				break;
			case 5:
				// The literal text "null" is sent when no earlier scan supplied a qrId.
				String qrCodeType = "null";
				if (!StringUtil.isEmpty(urlInfo.get("qrId"))) {
					qrCodeType = urlInfo.get("qrId");
				}
				QrCodeRequest qrCodeRequest = new QrCodeRequest(QrCodeEntity.class, value, GlobalManager.getToken(mBaseActivity), qrCodeType);
				QrCodeResponse qrCodeResponse = new QrCodeResponse();
				HttpManager.startRequest(mBaseActivity, qrCodeRequest, qrCodeResponse);
				break;
				}

	}

	/*
	 * 请求用户扫描二维码登录请求
	 */
	private void requestScanUserQRCodeSignIn(String code) {
		ScanUserQRCodeSignInRequest request = new ScanUserQRCodeSignInRequest(
				QrCodeEntity.class, GlobalManager.getToken(mBaseActivity), code ,ShareManager.getUserSchoolCode(mBaseActivity));
		ScanUserQRCodeSignInResponse response = new ScanUserQRCodeSignInResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Static, so it can be called with any Context. The response is built with true, which the
	 * isAppActivityStart check in broadcastHttp requires.
	 */
	public static void requestGetMySchool(Context context)
	{
		GetMySchoolRequest getMySchoolRequest = new GetMySchoolRequest(SpEntity.class, GlobalManager.getToken(context));
		GetMySchoolResponse getMySchoolResponse = new GetMySchoolResponse(true);
		HttpManager.startRequest(context, getMySchoolRequest, getMySchoolResponse);
	}

	public static void requestGZNewCount(Context context){

		List<GZUnreadEntity> gzUnreadEntities = GZNewSet.getGZUnreads(context);
		// Nothing is sent when there are no stored unread entries.
		if(gzUnreadEntities == null || gzUnreadEntities.size() == 0)
			return;
		try {
			JSONArray array = new JSONArray();
			for(int i = 0; i < gzUnreadEntities.size();i++){
				// Each entry is added as a JSON string element, and the whole array is sent as
				// text.
				array.put(gzUnreadEntities.get(i).jsonToString());
			}
			GetNoReadBlogCountRequest getNoReadBlogCountRequest = new GetNoReadBlogCountRequest(GZUnreadListEntity.class, GlobalManager.getToken(context), array.toString());
			GetNoReadBlogCountResponse getNoReadBlogCountResponse = new GetNoReadBlogCountResponse();
			HttpManager.startRequest(context, getNoReadBlogCountRequest, getNoReadBlogCountResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//处理扫描结果
		if (resultCode != RESULT_OK) {
			// Cancelled scans return here without resetting mQrCodeType.
			return;
		}
		if (requestCode == REQUEST_CODE) {
			urlInfo.clear();
			Object obj = data.getParcelableExtra("SCAN_RESULT");

			HmsScan scanResult = (HmsScan) obj;

			String urlStr = scanResult.originalValue;

			// Only the text after the first "?" is read, and only if the whole string contains
			// "QrType". Pairs are split on "&"; a "key=" or a bare key maps to "". Values are not
			// URL-decoded, and "a=b=c" keeps only "b". Example: "...?QrType=6&QrValue=abc" gives
			// {QrType=6, QrValue=abc}.
			String[] parts = urlStr.split("\\?");
			if (urlStr.contains("QrType") && parts.length > 1) {
				String s = parts[1];
				String[] splits = s.split("&");
				for (int i = 0; i < splits.length; i++) {
					if (splits[i].contains("=")) {
						if (splits[i].split("=").length <= 1) {
							urlInfo.put(splits[i].split("=")[0], "");
						} else {
							urlInfo.put(splits[i].split("=")[0], splits[i].split("=")[1]);
						}
					} else {
						urlInfo.put(splits[i], "");
					}
				}
			}

			// Only scans started from value 42 are handled. QrType 6 sends a sign-in request with
			// QrValue; anything else shows the QR error.
			if (mQrCodeType == 42) {
				if (urlStr.contains("QrType") && "6".equals(urlInfo.get("QrType"))) {
					requestScanUserQRCodeSignIn(urlInfo.get("QrValue"));
				} else {
					XxtUtil.resultCodeInfo(mBaseActivity,getString(R.string.qrcode_err),false);
				}
			}
			mQrCodeType = 0;
		}
	}

	private void showErrDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(msg);
		builder.setNegativeButton(R.string.confirm, null);
		builder.create().show();
	}

	/**
	 * The positive button opens the given download URL with ACTION_VIEW; the negative button only
	 * closes the dialog.
	 */
	private void showDownloadAppDialog(final String url) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				mBaseActivity.startActivity(intent);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.web_app_err);
		builder.setPositiveButton(R.string.confirm, onClickListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v. getId())
			{
				case R.id.btn_back:
					finish();
					break;
			}
		}
	};
}
