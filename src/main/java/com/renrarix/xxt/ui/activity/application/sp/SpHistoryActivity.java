/*
 * Shows a service account's past messages in a list, loading older batches as the user scrolls.
 * The account comes from the launching intent under EXTRA_SP, and onCreate requests the first
 * batch. Each later request passes the id of the last loaded message so the server continues from
 * there. broadcastHttp appends each batch, and the footer attached after a non-empty batch is what
 * lets the scroll listener ask for more. The screen also closes when a successful unfollow reply
 * for this same account arrives.
 */
package com.renrarix.xxt.ui.activity.application.sp;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.data.entity.sp.SpMsgEntity;
import com.renrarix.xxt.data.entity.sp.SpMsgListEntity;
import com.renrarix.xxt.http.request.sp.GetMsgHistoryRequest;
import com.renrarix.xxt.http.response.sp.GetMsgHistoryResponse;
import com.renrarix.xxt.http.response.sp.NoFollowResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.SpHistoryAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史消息界面
 */
public class SpHistoryActivity extends BaseActivity {
    /**
     * Intent key for the SpEntity read in initDatas; requestHistory and the unfollow check both
     * use that entity.
     */
    public static final String EXTRA_SP = "extra_sp";
    /**
     * Set by the scroll listener before a request and cleared in broadcastHttp, so only one extra
     * batch is in flight at a time.
     */
    private boolean mLoading;
    // 服务号Entity
    private SpEntity mSpEntity;
    // 往日消息列表
    private List<SpMsgEntity> mSpMsgCells = new ArrayList<SpMsgEntity>();
    private ListView mListView;
    // 尾部
    private View mFoot;
    // 往日消息适配器
    private SpHistoryAdapter mSpHistoryAdapter;
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 判断滚动到底部
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                // The footer is in the list only after a non-empty batch, so isShown gates further
                // loads.
                if (mFoot.isShown()) {
                    if (mLoading) {
                        return;
                    }
                    mLoading = true;
                    requestHistory();
                }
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
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_history);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initDatas();
        initViews();
        // The first request runs with an empty list, so it sends start id 0 and shows the loading
        // view.
        requestHistory();
    }

    private void initDatas() {
        mSpEntity = (SpEntity) getIntent().getSerializableExtra(EXTRA_SP);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

        mListView = findViewById(R.id.lv);
        // 尾部
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // Added before setAdapter and removed right after, so older ListView releases still accept
        // footers added later.
        mListView.addFooterView(mFoot);
        mListView.setOnScrollListener(mOnScrollListener);
        mSpHistoryAdapter = new SpHistoryAdapter(this);
        mListView.setAdapter(mSpHistoryAdapter);
        // 移除底部的菊花
        mListView.removeFooterView(mFoot);
    }

    /**
     * 请求往日消息
     */
    private void requestHistory() {
        // Later requests send the last loaded item's server message id, so the order the server
        // returns decides which messages come next.
        int startMessageId = 0;
        if (mSpMsgCells.size() <= 0) {
            showLoadingView();
        } else {
            // 取最后一个的ID
            startMessageId = mSpMsgCells.get(mSpMsgCells.size() - 1).getSvrMessageId();
        }
        GetMsgHistoryRequest request = new GetMsgHistoryRequest(SpMsgListEntity.class, GlobalManager.getToken(mBaseActivity), startMessageId, mSpEntity.getSvrNumberId());
        GetMsgHistoryResponse response = new GetMsgHistoryResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetMsgHistoryResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                SpMsgListEntity spMsgListEntity = (SpMsgListEntity) response.getBaseEntity();
                if (spMsgListEntity.getCode() == 0) {
                    // Batches are appended and never cleared, since each request continues after
                    // the last loaded id.
                    mSpMsgCells.addAll(spMsgListEntity.getSpMsgCells());

                    findViewById(R.id.iv_empty).setVisibility(mSpMsgCells.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                    mSpHistoryAdapter.setSpMsgCells(mSpMsgCells);

                    // 移除底部的菊花
                    mListView.removeFooterView(mFoot);
                    // A non-empty batch re-attaches the spinner footer; an empty batch adds a
                    // finished footer instead, and with the spinner gone the scroll listener stops
                    // requesting.
                    if (spMsgListEntity.getSpMsgCells().size() > 0) {
                        // 尾部
                        mListView.addFooterView(mFoot);
                    } else {
                        // 增加加载完成提示
                        View view = mLayoutInflater.inflate(R.layout.item_ssl_foot, null);
                        mListView.addFooterView(view);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, spMsgListEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Runs for every history reply, success or not, so the loading view closes and a later
            // scroll can retry.
            dismissLoadingView();
            mLoading = false;
        } else if (response instanceof NoFollowResponse) {
            NoFollowResponse noFollowResponse = (NoFollowResponse) response;
            // Unfollow replies for other accounts are ignored; only a successful one for this
            // account finishes the screen.
            if (mSpEntity.getSvrNumberId() != noFollowResponse.getSpEntity().getSvrNumberId()) {
                return;
            }
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    finish();
                }
            }
        }
    }

}
