/*
 * Lists the pending scheduled messages in pages of 10 and lets the user delete them or open the
 * create and history screens. requestTimings sends a paged request, and broadcastHttp either
 * replaces the list (page 1) or appends to it. When a page comes back full, a footer view is
 * re-attached, and the scroll listener uses it as the "more pages" signal for loadMore. mLoading
 * and mBaseEntity record the state between pages. A delete sends the entry id with the request and
 * removes the entry locally once the server confirms it.
 */
package com.renrarix.xxt.ui.activity.application.timing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.TimingEntity;
import com.renrarix.xxt.data.entity.TimingListEntity;
import com.renrarix.xxt.http.request.timing.DeleteTimingMessageRequest;
import com.renrarix.xxt.http.request.timing.GetTimingMessageRequest;
import com.renrarix.xxt.http.response.timing.DeleteTimingMessageResponse;
import com.renrarix.xxt.http.response.timing.GetTimingMessageResponse;
import com.renrarix.xxt.http.response.timing.SubmitTimingMessageResponse;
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
import java.util.Iterator;
import java.util.List;

/**
 * 定时信
 */
public class TimingActivity extends BaseActivity {
    // 选中要发送的人
    public static final String EXTRA_SENDS = "extra_sends";

    /**
     * Holds the entries of every page loaded so far; a page-1 response clears it first.
     */
    private List<TimingEntity> mTimings = new ArrayList<TimingEntity>();

    private ListView mListView;
    /**
     * Attached to the list only while the last page was full, so its visibility decides whether
     * scrolling loads more.
     */
    private View mFoot;
    private TimingAdapter mTimingAdapter;
    /**
     * Set by loadMore and cleared when any list response arrives, so only one page request runs at
     * a time.
     */
    private boolean mLoading;
    /**
     * The last successful list response; its page index is the base for the next page. It stays
     * null until a load succeeds, but the footer that triggers loadMore appears only after one.
     */
    private BaseEntity mBaseEntity;

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // Fires within one row of the end; e.g. first 0, visible 9, total 10 gives 9 >= 9. The
            // total includes the footer while it is attached.
            if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 1) {
                if (mFoot.isShown()) {
                    loadMore();
                }
            }
        }
    };

    private TimingAdapter.OnTimingDelListener mOnTimingDelListener = new TimingAdapter.OnTimingDelListener() {

        @Override
        public void OnTimingDelete(TimingEntity entity) {
            DelTiming(entity);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_history:
                    Intent intent2 = new Intent(mBaseActivity, TimingHistoryActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.btn_create:
                    Intent intent = new Intent(mBaseActivity, CreateTimingActivity.class);
                    intent.putExtra(CreateTimingActivity.EXTRA_TYPE,
                            CreateTimingActivity.TYPE_CREATE);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initViews();
        requestTimings(1);
    }

    @Override
    protected void broadcastHttp(HttpResponse httpResponse) {
        if (httpResponse instanceof GetTimingMessageResponse) {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                TimingListEntity timingListEntity = (TimingListEntity) httpResponse.getBaseEntity();
                if (timingListEntity.getCode() == 0) {
                    mBaseEntity = timingListEntity;
                    // Page 1 replaces the list, which also covers the refresh after a submit.
                    if (timingListEntity.getPageIndex() == 1) {
                        mTimings.clear();
                    }
                    mTimings.addAll(timingListEntity.getTimings());
                    findViewById(R.id.iv_empty).setVisibility(
                            mTimings.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    mTimingAdapter.setTimings(mTimings, 0);
                    // The footer is taken off and put back only when the page returned at least
                    // pageSize items; 10 of 10 allows another page, while 7 marks the end.
                    mListView.removeFooterView(mFoot);
                    if (timingListEntity.getTimings().size() >= timingListEntity.getPageSize()) {
                        mListView.addFooterView(mFoot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, timingListEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            dismissLoadingView();
            // Cleared on failure as well, so a later scroll can retry the same page.
            mLoading = false;
        } else if (httpResponse instanceof DeleteTimingMessageResponse) {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = httpResponse.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    // The id comes from the response object built in DelTiming, not from the
                    // server body.
                    deleteTiming(((DeleteTimingMessageResponse) httpResponse).getTimingId());
                    mTimingAdapter.notifyDataSetChanged();
                    findViewById(R.id.iv_empty).setVisibility(
                            mTimings.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            dismissLoadingView();
        } else if (httpResponse instanceof SubmitTimingMessageResponse) {
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = httpResponse.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    // A successful submit reloads from page 1, so the new message appears.
                    requestTimings(1);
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
     * 初始化界面
     */
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_create).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_history).setOnClickListener(mOnClickListener);

        mListView = findViewById(R.id.lv);
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // Adding the footer before setAdapter and removing it afterwards lets addFooterView work
        // later, because older platform versions accepted footers only before an adapter was set.
        mListView.addFooterView(mFoot);
        mListView.setOnScrollListener(mOnScrollListener);

        mTimingAdapter = new TimingAdapter(mBaseActivity);
        mTimingAdapter.setOnTimingDelListener(mOnTimingDelListener);
        mListView.setAdapter(mTimingAdapter);
        mListView.removeFooterView(mFoot);
    }

    /**
     * 获取定时信
     * 
     * @param pageIndex
     */
    private void requestTimings(int pageIndex) {
        showLoadingView();
        GetTimingMessageRequest request = new GetTimingMessageRequest(TimingListEntity.class,
                GlobalManager.getToken(mBaseActivity), 10, pageIndex);
        GetTimingMessageResponse response = new GetTimingMessageResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * 删除定时信
     * 
     * @param entity
     */
    private void DelTiming(TimingEntity entity) {
        showLoadingView();
        DeleteTimingMessageRequest deleteTimingMessageRequest = new DeleteTimingMessageRequest(
                BaseEntity.class, GlobalManager.getToken(mBaseActivity), entity.getID());
        // The response keeps the id, so broadcastHttp knows which entry to remove.
        DeleteTimingMessageResponse deleteTimingMessageResponse = new DeleteTimingMessageResponse(
                entity.getID());
        HttpManager.startRequest(mBaseActivity, deleteTimingMessageRequest,
                deleteTimingMessageResponse);
    }

    private void deleteTiming(int timingId) {
        // Removes only the first entry with a matching id and stops at once, so the iterator is
        // not advanced after the list has been changed.
        Iterator<TimingEntity> iterator = mTimings.iterator();
        while (iterator.hasNext()) {
            TimingEntity timingEntity = iterator.next();
            if (timingEntity.getID() == timingId) {
                mTimings.remove(timingEntity);
                break;
            }
        }
    }

    private void loadMore() {
        if (mLoading) {
            return;
        }
        mLoading = true;

        // Requests the page after the last one received.
        requestTimings(mBaseEntity.getPageIndex() + 1);
    }
}
