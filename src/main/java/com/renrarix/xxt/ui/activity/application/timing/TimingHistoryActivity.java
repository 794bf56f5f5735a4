/*
 * Shows a paged list of timing entries fetched from the server ten per page, and lets the user
 * delete entries. onCreate builds the list and asks for page 1. Every response comes back through
 * broadcastHttp, which replaces the list on page 1 and appends on later pages. It shows the footer
 * view only when a full page arrived. Scrolling near the end while that footer is visible calls
 * loadMore, which requests the page after the one saved in mBaseEntity. A deletion removes the
 * local row only after the server reports code 0.
 */
package com.renrarix.xxt.ui.activity.application.timing;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.TimingEntity;
import com.renrarix.xxt.data.entity.TimingListEntity;
import com.renrarix.xxt.http.request.timing.DeleteTimingMessageHistoryRequest;
import com.renrarix.xxt.http.request.timing.GetTimingMessageHistoryRequest;
import com.renrarix.xxt.http.response.timing.DeleteTimingMessageHistoryResponse;
import com.renrarix.xxt.http.response.timing.GetTimingMessageHistoryResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.TimingAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TimingHistoryActivity extends BaseActivity {
    public static final int TYPE_TIMING = 0;
    public static final int TYPE_TIMING_HISTORY = 1;
    public static final String EXTRA_SENDS = "extra_sends";
    /**
     * Last successful list response. loadMore reads its page index, so it is null until a page
     * succeeds. loadMore can only fire once the footer is shown, which needs a successful full
     * page.
     */
    private BaseEntity mBaseEntity;
    private List<TimingEntity> mTimings = new ArrayList<TimingEntity>();
    private TimingAdapter mTimingAdapter;
    private ListView mListView;
    /**
     * Footer that marks "more to load". Whether it is attached and visible decides whether
     * scrolling triggers paging.
     */
    private View mFoot;
    /**
     * Set by loadMore and cleared when any list response arrives, so at most one loadMore page
     * request runs at a time. The first request from onCreate does not set it.
     */
    private boolean mLoading;
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the footer. With 10 rows plus the footer it is 11, so first
            // 0 and 10 visible give 0+10 >= 10, and the next page loads. The isShown check stops
            // paging once a short page has removed the footer.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
                    && mFoot.isShown()) {
                loadMore();
            }
        }
    };
    private TimingAdapter.OnTimingDelListener mOnTimingDelListener = new TimingAdapter.OnTimingDelListener() {
        @Override
        public void OnTimingDelete(TimingEntity timing) {
            DelTimingHistorys(timing);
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
        setContentView(R.layout.activity_timing_history);
        StatusBarUtil.setTopViewPandding(mBaseActivity);

        initViews();

        requestTimingHistorys(1);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

        mListView = findViewById(R.id.lv);
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // The footer is added before setAdapter so the list wraps the adapter and can take footers
        // later. It is then removed at once, so none shows until a full page arrives.
        mListView.addFooterView(mFoot);

        mListView.setOnScrollListener(mOnScrollListener);
        mTimingAdapter = new TimingAdapter(mBaseActivity);
        mTimingAdapter.setOnTimingDelListener(mOnTimingDelListener);
        mListView.setAdapter(mTimingAdapter);

        mListView.removeFooterView(mFoot);
    }

    private void requestTimingHistorys(int pageIndex) {
        showLoadingView();

        // Page size is 10; pageIndex starts at 1.
        GetTimingMessageHistoryRequest request = new GetTimingMessageHistoryRequest(TimingListEntity.class, GlobalManager.getToken(mBaseActivity), 10, pageIndex);
        GetTimingMessageHistoryResponse response = new GetTimingMessageHistoryResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void DelTimingHistorys(TimingEntity timing) {
        showLoadingView();

        DeleteTimingMessageHistoryRequest request = new DeleteTimingMessageHistoryRequest(BaseEntity.class,
                GlobalManager.getToken(mBaseActivity), timing.getID());
        // The response carries the ID so broadcastHttp knows which row to drop when the deletion
        // succeeds.
        DeleteTimingMessageHistoryResponse response = new DeleteTimingMessageHistoryResponse(timing.getID());
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Removes only the first entry with a matching ID; if no entry matches, the list stays
     * unchanged. Breaking right after remove ends the for-each before it touches the changed list
     * again.
     */
    private void deleteTiming(int timingId) {
        for (TimingEntity t : mTimings) {
            if (t.getID() == timingId) {
                mTimings.remove(t);
                break;
            }
        }
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetTimingMessageHistoryResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                TimingListEntity timingListEntity = (TimingListEntity) response.getBaseEntity();

                if (timingListEntity.getCode() == 0) {
                    mBaseEntity = timingListEntity;

                    // Page 1 replaces the list and later pages append, so a fresh first load never
                    // duplicates rows.
                    if (timingListEntity.getPageIndex() == 1) {
                        mTimings.clear();
                    }

                    mTimings.addAll(timingListEntity.getTimings());

                    findViewById(R.id.rl_empty).setVisibility(mTimings.isEmpty() ? View.VISIBLE : View.INVISIBLE);

                    mTimingAdapter.setTimings(mTimings, 1);

                    // The footer is removed first so it is never attached twice. It returns only
                    // for a full page: 10 rows with page size 10 shows it, while 7 rows ends
                    // paging.
                    mListView.removeFooterView(mFoot);

                    if (timingListEntity.getTimings().size() >= timingListEntity.getPageSize()) {
                        mListView.addFooterView(mFoot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, timingListEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }

            // Runs on success and on failure, so a failed page can be retried by scrolling again.
            dismissLoadingView();
            mLoading = false;
        } else if (response instanceof DeleteTimingMessageHistoryResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();

                if (baseEntity.getCode() == 0) {
                    DeleteTimingMessageHistoryResponse deleteTimingResponse = (DeleteTimingMessageHistoryResponse) response;

                    deleteTiming(deleteTimingResponse.getTimingId());

                    mTimingAdapter.notifyDataSetChanged();

                    findViewById(R.id.rl_empty).setVisibility(mTimings.isEmpty() ? View.VISIBLE : View.INVISIBLE);

                    NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);

                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }

            dismissLoadingView();
        }
    }

    private void loadMore() {
        if (mLoading) {
            return;
        }

        mLoading = true;

        // For example, a last response for page 2 makes this request page 3.
        requestTimingHistorys(mBaseEntity.getPageIndex() + 1);
    }
}
