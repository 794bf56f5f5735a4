/*
 * Lets the user pick a city or district from a list fetched from the server and hands the loaded
 * list back to the caller. onCreate reads the list type and an optional parent area code from the
 * intent, sets the title and adapter, then sends one GetAreaRequest. broadcastHttp accepts only
 * answers whose type and area code match this screen, then fills the adapter. Confirm returns the
 * whole list entity once an entry is checked, and a RESULT_OK result arriving with request code 1
 * is forwarded as this activity's own result.
 */
package com.renrarix.xxt.ui.activity.application.sp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.AreaEntity;
import com.renrarix.xxt.data.entity.sp.AreaListEntity;
import com.renrarix.xxt.http.request.sp.GetAreaRequest;
import com.renrarix.xxt.http.response.sp.GetAreaResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.SpCityAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.List;

public class SPCityActivity extends BaseActivity {

	public static final String EXTRA_RESULT_DATA = "extra_result_data";

	public static final String EXTRA_TYPE = "extra_type";

	public static final int TYPE_CITY = 1;

	public static final int TYPE_DISTRICT = 2;

	public static final String EXTRA_AREA_CODE = "extra_area_code";
	/**
	 * initDatas overwrites this with the intent extra, which is null when the caller sets no area
	 * code.
	 */
	private String mAreaCode = "";

	private int mType;

	private SpCityAdapter mSpCityAdapter;

	private AreaListEntity mAreaListEntity;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_confirm:
				if (!isCheckArea()) {
					NormalUtil.showToast(mBaseActivity, R.string.sp_city_uncheck);
					return;
				}
				Intent intent = new Intent();
				// The whole list is returned, not one entry, so the receiver must find the checked
				// entries itself.
				intent.putExtra(EXTRA_RESULT_DATA, mAreaListEntity);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sp_city);

		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initDatas();
		initViews();

		requestCity();
	}

	private void initDatas() {
		// A missing extra falls back to TYPE_CITY.
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_CITY);
		mAreaCode = getIntent().getStringExtra(EXTRA_AREA_CODE);
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_confirm).setOnClickListener(mOnClickListener);

		TextView tvTitle = findViewById(R.id.tv_title);
		// Any type other than 1 or 2 leaves the layout's own title text in place.
		if (mType == TYPE_CITY) {
			tvTitle.setText(R.string.sp_city_title1);
		} else if (mType == TYPE_DISTRICT) {
			tvTitle.setText(R.string.sp_city_title2);
		}

		ListView lvCitys = findViewById(R.id.lv);
		lvCitys.setAdapter(mSpCityAdapter = new SpCityAdapter(this, mType));
	}

	/**
	 * 请求获取城市或区县列表
	 */
	private void requestCity() {
		showLoadingView();

		// A null or empty code is sent as the empty string, so the request and its response never
		// carry null.
		String areaCode = "";
		if (!StringUtil.isEmpty(mAreaCode)) {
			areaCode = mAreaCode;
		}

		GetAreaRequest request = new GetAreaRequest(AreaListEntity.class, GlobalManager.getToken(mBaseActivity), mType, areaCode);
		// The response keeps the type and code it was built with, so broadcastHttp can tell this
		// answer apart from other area responses delivered to the activity.
		GetAreaResponse response = new GetAreaResponse(mType, areaCode);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetAreaResponse) {
			GetAreaResponse areaResponse = (GetAreaResponse) response;
			if (areaResponse.getType() != mType) {
				return;
			}

			// With no area code set, any code is accepted; with "3301" set, a response for "3302"
			// is dropped.
			if (!StringUtil.isEmpty(mAreaCode) && !mAreaCode.equals(areaResponse.getAreaCode())) {
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				mAreaListEntity = (AreaListEntity) response.getBaseEntity();
				if (mAreaListEntity.getCode() == 0) {
					mSpCityAdapter.setAreas(mAreaListEntity.getAreas());
					// Confirm is shown only in district mode; in city mode it is INVISIBLE, so it
					// still takes its layout space.
					findViewById(R.id.btn_confirm).setVisibility(mType == TYPE_CITY ? View.INVISIBLE : View.VISIBLE);
				} else {
					NormalUtil.showToast(mBaseActivity, mAreaListEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			// Responses rejected by the filters above return early and leave the loading view up.
			dismissLoadingView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case 1:
			Intent intent = new Intent();
			// The child's serializable result is passed on unchanged.
			intent.putExtra(EXTRA_RESULT_DATA, data.getSerializableExtra(EXTRA_RESULT_DATA));
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * Returns true at the first checked entry; an empty list gives false.
	 */
	private boolean isCheckArea() {
		List<AreaEntity> areas = mAreaListEntity.getAreas();
		for (int i = 0; i < areas.size(); i++) {
			if (areas.get(i).isChecked()) {
				return true;
			}
		}

		return false;
	}
}
