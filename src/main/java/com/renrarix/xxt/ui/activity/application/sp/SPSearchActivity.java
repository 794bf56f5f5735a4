/*
 * Searches service accounts by keyword and, optionally, by chosen cities, and shows the results in
 * a list that grows by pages as the user scrolls. A search button click reads the text field, and
 * startSearch builds a page-1 request with the current type and area codes and passes it to
 * HttpManager. The reply arrives later in broadcastHttp, which drops it unless it matches the
 * current type, area codes and last-sent keyword. The list footer also acts as a "more pages"
 * flag: it is attached only when a full page arrived, and the scroll listener calls loadMore only
 * while it is shown. The city picker returns its selection through onActivityResult, which changes
 * the area codes sent by later searches.
 */
package com.renrarix.xxt.ui.activity.application.sp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.AreaEntity;
import com.renrarix.xxt.data.entity.sp.AreaListEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.data.entity.sp.SpListEntity;
import com.renrarix.xxt.http.request.sp.PushSvrSearchRequest;
import com.renrarix.xxt.http.response.sp.PushSvrSearchResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.SPAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务号搜索界面
 */
public class SPSearchActivity extends BaseActivity {
    /**
     * Request code for the city picker; onActivityResult uses it to recognise that screen's reply.
     */
    public static final int REQUEST_CITY = 1;
    // 进入Activity的服务号类型
    private int mSpType = 1;
    /**
     * Set by loadMore and cleared when broadcastHttp handles a matched reply, so scrolling sends
     * at most one next-page request at a time; first-page searches from doSearch do not set it.
     */
    private boolean mLoading;
    /**
     * Results accumulated across pages; cleared when a page-1 reply arrives or the input is
     * emptied, and handed to the adapter after each change.
     */
    private List<SpEntity> mSps = new ArrayList<SpEntity>();
    /**
     * Cities returned by the picker; null until one is chosen, and while null getAreaCode returns
     * an empty string and doSearch requires a keyword.
     */
    private AreaListEntity mAreaListEntity;
    /**
     * Loading footer; its presence in the list means another page may follow.
     */
    private View mFoot;
    private ListView mListView;
    private SPAdapter mSPAdapter;
    /**
     * Keyword of the last accepted reply, reused by loadMore so later pages follow the same query
     * even if the field text has since changed.
     */
    private String mSearchString = "";
    /**
     * Keyword of the most recently sent request; broadcastHttp compares replies against it to
     * discard ones from earlier searches.
     */
    private String mSearchStringBefore = "";
    /**
     * Last accepted page entity; loadMore reads its page index to ask for the next page.
     */
    private BaseEntity mBaseEntity;
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the field resets the screen by hiding the empty image and clear button,
            // emptying the list and detaching the footer so no more pages load; non-empty text
            // only shows the clear button, and no search starts until the button is pressed.
            if (StringUtil.isEmpty(s.toString())) {
                findViewById(R.id.iv_empty).setVisibility(View.INVISIBLE);
                findViewById(R.id.ib_search_clear).setVisibility(View.INVISIBLE);
                mSps.clear();
                mSPAdapter.setSps(mSps);
                mListView.removeFooterView(mFoot);
            } else {
                findViewById(R.id.ib_search_clear).setVisibility(View.VISIBLE);
            }
        }
    };
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 判断滚动到底部
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                // isShown is false once the footer is removed, so nothing loads before the first
                // search or after the final page.
                if (mFoot.isShown()) {
                    loadMore();
                }
            }
        }
    };

    private android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.rl_city:
                    // The picked cities come back in onActivityResult under REQUEST_CITY.
                    Intent intent = new Intent(mBaseActivity, SPCityActivity.class);
                    startActivityForResult(intent, REQUEST_CITY);
                    break;
                case R.id.btn_search:
                    doSearch();
                    break;
                case R.id.ib_search_clear:
                    clearSearch();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_search);

        StatusBarUtil.setTopViewPandding(mBaseActivity);

        initDatas();
        initViews();
    }

    private void initDatas() {
        // Falls back to type 1 when the caller passes no extra.
        mSpType = getIntent().getIntExtra("extra_sp_type", 1);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_city).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_search).setOnClickListener(mOnClickListener);
        findViewById(R.id.ib_search_clear).setOnClickListener(mOnClickListener);
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(mTextWatcher);

        mListView = findViewById(R.id.lv);

        findViewById(R.id.iv_empty).setVisibility(View.INVISIBLE);

        // 尾部
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // On older Android releases a ListView accepts footers after setAdapter only if one was
        // present when setAdapter ran, so the footer is added here and removed again once the
        // adapter is set.
        mListView.addFooterView(mFoot);

        mListView.setOnScrollListener(mOnScrollListener);

        mSPAdapter = new SPAdapter(mBaseActivity);
        mListView.setAdapter(mSPAdapter);

        // 移除底部的菊花
        mListView.removeFooterView(mFoot);
    }

    /**
     * 刷新城市列表View
     */
    private void refreshCityView() {
        // Joins the names of checked cities with commas and drops the trailing comma, e.g. checked
        // A and B give "A,B".
        List<AreaEntity> areas = mAreaListEntity.getAreas();
        String cityName = "";
        for (int i = 0; i < areas.size(); i++) {
            AreaEntity area = areas.get(i);
            if (area.isChecked()) {
                cityName += (area.getName() + ",");
            }
        }
        // Stripping the last character assumes at least one area is checked.
        cityName = cityName.substring(0, cityName.length() - 1);
        TextView tvCity = findViewById(R.id.tv_city);
        tvCity.setText(cityName);
    }

    /**
     * Joins checked area codes the same way, e.g. codes 11 and 12 give "11,12"; with no picked
     * cities it returns an empty string.
     */
    private String getAreaCode() {
        if (mAreaListEntity == null) {
            return "";
        }
        String areaCode = "";
        List<AreaEntity> areas = mAreaListEntity.getAreas();
        for (int i = 0; i < areas.size(); i++) {
            AreaEntity area = areas.get(i);
            if (area.isChecked()) {
                areaCode += (area.getAreaCode() + ",");
            }
        }
        areaCode = areaCode.substring(0, areaCode.length() - 1);
        return areaCode;
    }

    private void doSearch() {
        EditText etSearch = findViewById(R.id.et_search);
        String searchString = etSearch.getText().toString().trim();
        // An empty keyword is allowed only once cities have been picked.
        if (StringUtil.isEmpty(searchString) && mAreaListEntity == null) {
            NormalUtil.showToast(this, R.string.sp_search_hit);
            return;
        }
        NormalUtil.hideSoftInput(mBaseActivity, etSearch);
        showLoadingView();
        // A new search always asks for page 1, and broadcastHttp clears the old results when page
        // 1 arrives.
        startSearch(searchString, 1);
    }

    private void startSearch(String searchString, int pageIndex) {
        // Recorded before sending so broadcastHttp can match the reply to this request.
        mSearchStringBefore = searchString;
        String token = GlobalManager.getToken(this);
        // Page size is 10; the same type, 0 and area codes go into the response so the check in
        // broadcastHttp compares identical values.
        PushSvrSearchRequest request = new PushSvrSearchRequest(SpListEntity.class, token,
                searchString, mSpType, 0, getAreaCode(), pageIndex, 10);
        // The response keeps the parameters it was sent with, so its reply can be checked against
        // the screen's current state.
        PushSvrSearchResponse response = new PushSvrSearchResponse(mSpType, 0, getAreaCode(),
                searchString);
        HttpManager.startRequest(this, request, response);
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof PushSvrSearchResponse) {
            PushSvrSearchResponse pushSvrSearchResponse = (PushSvrSearchResponse) response;
            // Drops replies whose type, area codes or keyword differ from the latest request, e.g.
            // a slow reply for "ab" arriving after "abc" was sent; in that case the loading view
            // and mLoading are left as they are.
            if (!pushSvrSearchResponse.equals(mSpType, 0, getAreaCode(), mSearchStringBefore)) {
                return;
            }
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                SpListEntity spListEntity = (SpListEntity) response.getBaseEntity();
                if (spListEntity.getCode() == 0) {
                    // Stored only on success, so loadMore continues from the last page actually
                    // received.
                    mSearchString = pushSvrSearchResponse.getSearchString();
                    mBaseEntity = spListEntity;
                    // 清空
                    if (spListEntity.getPageIndex() == 1) {
                        mSps.clear();
                    }
                    mSps.addAll(spListEntity.getSps());
                    findViewById(R.id.iv_empty).setVisibility(
                            mSps.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    // After the adapter update the footer is re-attached only when this page was
                    // full, e.g. 10 items with page size 10; a shorter page is the last one, so
                    // the footer stays off and scrolling stops loading.
                    mSPAdapter.setSps(mSps);
                    // 移除底部的菊花
                    mListView.removeFooterView(mFoot);
                    // 不小于每页的大小
                    if (spListEntity.getSps().size() >= spListEntity.getPageSize()) {
                        // 尾部
                        mListView.addFooterView(mFoot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, spListEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Runs for every matched reply, errors included, so the spinner closes and a later
            // scroll can retry.
            dismissLoadingView();
            mLoading = false;
        }
    }

    private void loadMore() {
        // Ignores scroll events while a next-page request is in flight.
        if (mLoading) {
            return;
        }
        mLoading = true;
        // The page number follows the last accepted reply, e.g. page 2 after page 1.
        startSearch(mSearchString, mBaseEntity.getPageIndex() + 1);
    }

    private void clearSearch() {
        EditText etSearch = findViewById(R.id.et_search);
        // Setting empty text also triggers the text watcher's reset of the list and buttons.
        etSearch.setText("");
        // 显示软键盘
        NormalUtil.showSoftInput(mBaseActivity, etSearch);

        mSps.clear();
        mSPAdapter.setSps(mSps);
        mListView.removeFooterView(mFoot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick keeps the previous city selection.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CITY:
                // A new selection changes getAreaCode, so broadcastHttp drops replies to searches
                // sent with the old cities.
                mAreaListEntity = (AreaListEntity) data.getSerializableExtra("extra_result_data");
                refreshCityView();
                break;
            default:
                break;
        }
    }

}
