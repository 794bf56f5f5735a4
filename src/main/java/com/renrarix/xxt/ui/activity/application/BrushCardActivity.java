/*
 * Shows card records in three tabs: today, this week and this month. Each tab is a child of rl_all
 * holding an empty-state view at index 0 and a ListView at index 1, and is backed by a
 * BrushCardData with its adapter, footer, loaded cards, paging entity and date range. Choosing a
 * tab shows its panel and calls loadBrushCard, which sends a paged request. broadcastHttp routes
 * each response back by the type carried in GetBrushCardResponse. Scrolling to the end while the
 * footer is visible loads the next page.
 */
package com.renrarix.xxt.ui.activity.application;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.BrushCardEntity;
import com.renrarix.xxt.data.entity.BrushCardListEntity;
import com.renrarix.xxt.http.request.GetBrushCardRequest;
import com.renrarix.xxt.http.response.GetBrushCardResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.BrushCardAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷卡记录！
 */

public class BrushCardActivity extends BaseActivity {

    /**
     * These values serve both as child indices in rl_all and as indices into mBrushCardDatas, so
     * initItemView must be called in this order.
     */
    public static final int TODAY = 0;
    public static final int WEEK = 1;
    public static final int MONTH = 2;

    private List<BrushCardData> mBrushCardDatas = new ArrayList<BrushCardData>();

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            // All panels are hidden first, so only the chosen tab is visible. Its empty view stays
            // hidden until a response decides.
            for (BrushCardData data : mBrushCardDatas) {
                data.rl.setVisibility(View.INVISIBLE);
            }
            switch (checkedId) {
                case R.id.rb_today:
                    mBrushCardDatas.get(TODAY).rl.setVisibility(View.VISIBLE);
                    mBrushCardDatas.get(TODAY).rl.getChildAt(0).setVisibility(View.INVISIBLE);
                    // loadBrushCard(true, …) returns at once if the tab already has cards, so
                    // switching back to a tab reuses its loaded data.
                    loadBrushCard(true, TODAY);
                    break;
                case R.id.rb_week:
                    mBrushCardDatas.get(WEEK).rl.setVisibility(View.VISIBLE);
                    mBrushCardDatas.get(WEEK).rl.getChildAt(0).setVisibility(View.INVISIBLE);
                    loadBrushCard(true, WEEK);
                    break;
                case R.id.rb_month:
                    mBrushCardDatas.get(MONTH).rl.setVisibility(View.VISIBLE);
                    mBrushCardDatas.get(MONTH).rl.getChildAt(0).setVisibility(View.INVISIBLE);
                    loadBrushCard(true, MONTH);
                    break;
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brushcard);

        //设置沉浸式透明状态栏！
        StatusBarUtil.setTopViewPandding(mBaseActivity);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

        initItemView(TODAY);

        initItemView(WEEK);

        initItemView(MONTH);

        RadioGroup radioGroup = findViewById(R.id.rg);
        radioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        RadioButton radioButton = findViewById(R.id.rb_today);
        // Checking the button fires the listener and loads today's records, so this must come
        // after the listener is set.
        radioButton.setChecked(true);
    }

    private void initItemView(int type) {
        BrushCardData data = new BrushCardData();
        RelativeLayout rl_all = findViewById(R.id.rl_all);
        data.rl = (RelativeLayout) rl_all.getChildAt(type);
        data.lv = (ListView) data.rl.getChildAt(1);
        data.foot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // On older Android versions a footer can be added after setAdapter only if one existed
        // when setAdapter ran. Adding it and removing it at once keeps addFooterView usable in
        // broadcastHttp.
        data.lv.addFooterView(data.foot);
        data.adapter = new BrushCardAdapter(mBaseActivity);
        data.lv.setAdapter(data.adapter);
        data.lv.removeFooterView(data.foot);
        mBrushCardDatas.add(data);
        OnBrushCardScrollListener brushCardScrollListener = new OnBrushCardScrollListener(type);
        data.lv.setOnScrollListener(brushCardScrollListener);
    }

    private void loadBrushCard(boolean isShowLoading, int type) {
        BrushCardData data = mBrushCardDatas.get(type);
        // A tab switch skips tabs that already have cards. The loading flag drops the repeated
        // calls onScroll makes while a request is in flight, and broadcastHttp clears the flag
        // whatever the outcome.
        if (isShowLoading && data.cards.size() > 0) {
            return;
        }
        if (data.loading) {
            return;
        }
        data.loading = true;
        if (isShowLoading) {
            showLoadingView();
        }
        // The date range is recomputed on every request, so a screen left open past midnight uses
        // the new day.
        data.refreshTime(type);
        GetBrushCardRequest getBrushCardRequest = new GetBrushCardRequest(BrushCardListEntity.class, GlobalManager.getToken(mBaseActivity), 10, data);
        GetBrushCardResponse getBrushCardResponse = new GetBrushCardResponse(type);
        HttpManager.startRequest(mBaseActivity, getBrushCardRequest, getBrushCardResponse);
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetBrushCardResponse) {
            GetBrushCardResponse getBrushCardResponse = (GetBrushCardResponse) response;
            BrushCardData data = mBrushCardDatas.get(getBrushCardResponse.getType());
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BrushCardListEntity brushCardListEntity = (BrushCardListEntity) response.getBaseEntity();
                if (brushCardListEntity.getCode() == 0) {
                    data.baseEntity = brushCardListEntity;
                    // Page index 1 is a fresh first page, so old cards are dropped; later pages
                    // are appended.
                    if (data.baseEntity.getPageIndex() == 1) {
                        data.cards.clear();
                    }
                    data.cards.addAll(brushCardListEntity.getBrushCardEntity());
                    data.rl.getChildAt(0).setVisibility(data.cards.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    data.adapter.setCards(data.cards);
                    data.lv.removeFooterView(data.foot);
                    // The footer returns only when the page came back full, for example 10 of 10.
                    // A short page, for example 7, ends paging, because onScroll loads more only
                    // while the footer is shown.
                    if (brushCardListEntity.getBrushCardEntity().size() >= data.baseEntity.getPageSize()) {
                        data.lv.addFooterView(data.foot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, brushCardListEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
            data.loading = false;
        }
    }

    private class OnBrushCardScrollListener implements AbsListView.OnScrollListener {
        private int mType;

        public OnBrushCardScrollListener(int type) {
            mType = type;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Fires when the last visible item is within one of the end. For example, 11 items (10
            // cards plus footer), first 5 and 6 visible gives 11 ≥ 10.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                if (mBrushCardDatas.get(mType).foot.isShown()) {
                    loadBrushCard(false, mType);
                }
            }
        }
    }

    /**
     * Per-tab state; startTime and endTime hold the "yyyy-MM-dd" range set by refreshTime.
     */
    public class BrushCardData {
        public BaseEntity baseEntity = new BaseEntity();
        private RelativeLayout rl;
        private ListView lv;
        private View foot;
        private boolean loading;
        private List<BrushCardEntity> cards = new ArrayList<BrushCardEntity>();
        private BrushCardAdapter adapter;
        public String startTime = "";
        public String endTime = "";

        /**
         * endTime is always today. startTime depends on the tab, and an unknown type leaves it
         * unchanged.
         */
        private void refreshTime(int type) {
            String today = TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd");
            endTime = today;
            switch (type) {
                case TODAY:
                    startTime = today;
                    break;
                case WEEK:
                    startTime = TimeUtil.getMondayOfWeek();
                    break;
                case MONTH:
                    startTime = TimeUtil.getFirstDayOfMonth();
                    break;
            }
        }
    }
}
