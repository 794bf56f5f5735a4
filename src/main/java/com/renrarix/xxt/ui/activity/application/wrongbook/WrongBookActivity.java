/*
 * Shows the wrong-question entries of one course. The list combines server entries, paged by the
 * last loaded ID, with locally stored entries still being published, which the adapter receives
 * separately. requestWrongBook runs from onCreate and from pull-to-refresh: it reloads the local
 * pending list and asks for the first page. Scrolling near the end asks for the next page while
 * fewer than mTotal entries are loaded. mLoading keeps one list request in flight, and a refresh
 * asked for meanwhile is stored in mRefreshPending and run when the current response arrives.
 * Publish broadcasts reload the pending list or the whole list, and are ignored if the SN changed
 * since the screen opened.
 */
package com.renrarix.xxt.ui.activity.application.wrongbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.wrongbook.PublishNewWrongSet;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookListEntity;
import com.renrarix.xxt.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.xxt.http.request.wrongbook.DelWrongBookRequest;
import com.renrarix.xxt.http.request.wrongbook.GetWrongBookRrequest;
import com.renrarix.xxt.http.response.wrongbook.DelWrongBookResponse;
import com.renrarix.xxt.http.response.wrongbook.GetWrongBookResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.adapter.WrongBookAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshBaseView;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WrongBookActivity extends BaseActivity {
    public static final int TYPE_WRONG_BOOK = 0x00;
    public static final int TYPE_WRONG_SEARCH = 0x01;
    public static final int TYPE_WRONG_BOOK_DETAILS = 0x02;
    public static final String EXTRA_ENTITY = "extra_entity";
    private WrongCourseEntity mCourse;
    private List<WrongBookEntity> mWrongBooks = new ArrayList<WrongBookEntity>();
    private boolean mLoading;
    /**
     * Set when a refresh is asked for during a load. broadcastHttp consumes it to start a new
     * first-page request before ending the pull-to-refresh state.
     */
    private boolean mRefreshPending;
    private ListView mListView;
    private View mFoot;
    /**
     * Total taken from the first-page response. It stays 0 until then, so no paging happens before
     * the first page arrives.
     */
    private int mTotal;
    private int mCourseId;
    /**
     * SN captured when the screen opens. It is compared with the current SN before local pending
     * entries are shown.
     */
    private String mSn = "";
    private WrongBookAdapter mWrongBookAdapter;
    private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ((PullToRefreshListView) findViewById(R.id.ptrl)).setRefreshingInternal(true);
            requestWrongBook();
        }
    };
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Number of rows below the visible area. Paging starts when fewer than 7 remain,
            // including 0. For example, 30 rows with first 20 and 5 visible gives 5, so the next
            // page loads.
            int lastCount = totalItemCount - firstVisibleItem - visibleItemCount;

            if (lastCount < 7 && lastCount >= 0) {
                // With mTotal 45, 40 loaded rows request another page, and 45 stop paging.
                // getWrongBook drops the call while a load runs, so repeated scroll events do not
                // stack requests.
                if (mWrongBooks.size() < mTotal) {
                    getWrongBook(false);
                }
            }
        }
    };

    private WrongBookAdapter.DelListener mDelListener = new WrongBookAdapter.DelListener() {
        @Override
        public void DelWrongBook(WrongBookEntity entity) {
            requestDelWrongBook(entity);
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.ib_add:
                    Intent addWrongBookIntent = new Intent(mBaseActivity, WrongPublishActivity.class);
                    addWrongBookIntent.putExtra("extra_course", mCourse);
                    startActivity(addWrongBookIntent);
                    break;
                case R.id.rl_search:
                    Intent wrongBooksIntent = new Intent(mBaseActivity, WrongBookOptionActivity.class);
                    wrongBooksIntent.putExtra("extra_course", mCourse);
                    startActivity(wrongBooksIntent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_book);
        StatusBarUtil.setTopViewPandding(mBaseActivity);

        initDatas();
        initViews();

        // The first load calls the refresh listener directly, so it takes the same path as a pull.
        mOnRefreshListener.onRefresh();
    }

    private void initDatas() {
        mCourse = (WrongCourseEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);

        mSn = GlobalManager.getSN(mBaseActivity);
        // The course ID arrives as a string; a non-numeric value throws NumberFormatException
        // here.
        mCourseId = Integer.parseInt(mCourse.getId());

        ShareManager.setWrongBookCourseId(mBaseActivity, mCourseId);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.ib_add).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_search).setOnClickListener(mOnClickListener);

        ((TextView) findViewById(R.id.tv_title)).setText(mCourse.getName());

        PullToRefreshListView ptrl = findViewById(R.id.ptrl);
        ptrl.setOnRefreshListener(mOnRefreshListener);

        mListView = ptrl.getRefreshableView();
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // As in the other lists, the footer is added before setAdapter and removed at once, so it
        // can be attached later during paging.
        mListView.addFooterView(mFoot);

        mListView.setOnScrollListener(mOnScrollListener);
        mWrongBookAdapter = new WrongBookAdapter(mBaseActivity);
        mWrongBookAdapter.setDelListener(mDelListener);
        mListView.setAdapter(mWrongBookAdapter);
        mListView.removeFooterView(mFoot);
    }

    private void requestWrongBook() {
        // The local pending list is refreshed even when the server request below is deferred
        // because one is already running.
        if (mSn.equals(GlobalManager.getSN(mBaseActivity))) {//是有效的SN
            // Entries for this course that are stored locally and still pending.
            List<WrongBookEntity> wrongBookEntities = PublishNewWrongSet.getWrongBookEntitys(mBaseActivity, mCourseId);

            mWrongBookAdapter.setWrongBookPublish(wrongBookEntities);
        }

        getWrongBook(true);
    }

    /**
     * With modeRefresh true it loads from the start (cursor 0). With false it continues after the
     * last loaded entry. While a load runs, a refresh is remembered and a paging call is simply
     * dropped, since scrolling will trigger it again.
     */
    private void getWrongBook(boolean modeRefresh) {
        if (mLoading) {
            if (modeRefresh) {
                mRefreshPending = true;
            }
            return;
        }

        mLoading = true;
        int wrongBookId = 0;

        // On a first page or a refresh, the footer is hidden. When paging, the footer is shown
        // during the fetch, and the last loaded ID becomes the cursor; a last ID "120" sends 120.
        if (mWrongBooks == null || mWrongBooks.size() <= 0 || modeRefresh) {
            mListView.removeFooterView(mFoot);
        } else {
            wrongBookId = Integer.parseInt(mWrongBooks.get(mWrongBooks.size() - 1).getId());
            // Removing before adding keeps the footer from being attached twice.
            mListView.removeFooterView(mFoot);
            mListView.addFooterView(mFoot);
        }

        GetWrongBookRrequest request = new GetWrongBookRrequest(WrongBookListEntity.class, GlobalManager.getToken(mBaseActivity),
                mCourseId, wrongBookId, "", 0, 0);
        // The response records the cursor, so broadcastHttp can tell a first page (0) from a later
        // one.
        GetWrongBookResponse response = new GetWrongBookResponse(wrongBookId, "", 0);
        HttpManager.startRequest(mBaseActivity, request, response);
    }


    private void requestDelWrongBook(WrongBookEntity wrongBookEntity) {
        showLoadingView();

        DelWrongBookRequest request = new DelWrongBookRequest(BaseEntity.class,
                GlobalManager.getToken(mBaseActivity), Integer.parseInt(wrongBookEntity.getId()));
        DelWrongBookResponse response = new DelWrongBookResponse(Integer.parseInt(wrongBookEntity.getId()));
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Removes only the first entry whose parsed ID matches; breaking right after remove keeps the
     * for-each from running over the changed list. With no match nothing changes.
     */
    private void deleteWrongBook(long wrongBookId) {
        for (WrongBookEntity wrongBookEntity : mWrongBooks) {
            if (Long.parseLong(wrongBookEntity.getId()) == wrongBookId) {
                mWrongBooks.remove(wrongBookEntity);
                break;
            }
        }
    }

    @Override
    protected void broadcastWrongBookPublishNew() {
        if (!mSn.equals(GlobalManager.getSN(mBaseActivity))) {//做下SN判断
            return;
        }

        // Reloads this course's local pending entries and redraws the list.
        List<WrongBookEntity> wrongBookEntities = PublishNewWrongSet.getWrongBookEntitys(mBaseActivity, mCourseId);

        mWrongBookAdapter.setWrongBookPublish(wrongBookEntities);
        mWrongBookAdapter.notifyDataSetChanged();
    }

    @Override
    protected void broadcastWrongBookPublishNewComplete(WrongBookEntity wrongBookEntity) {
        if (!mSn.equals(GlobalManager.getSN(mBaseActivity))) {
            return;
        }

        // The adapter exists only after initViews, and requestWrongBook needs it.
        if (mWrongBookAdapter == null) {
            return;
        }

        // Reloads both the local pending list and the first server page.
        requestWrongBook();
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetWrongBookResponse) {
            GetWrongBookResponse getWrongBookResponse = (GetWrongBookResponse) response;
            // Only responses of type 0 are handled; any other type leaves all list state
            // untouched.
            if (getWrongBookResponse.getType() == 0) {
                if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                    BaseEntity baseEntity = response.getBaseEntity();

                    if (baseEntity.getCode() == 0) {
                        WrongBookListEntity wrongBookListEntity = (WrongBookListEntity) baseEntity;
                        List<WrongBookEntity> wrongBookEntitys = wrongBookListEntity.getWrongBooks();

                        // Cursor 0 marks a first page: the list is replaced and mTotal refreshed.
                        // Later pages append and keep the earlier total.
                        if (getWrongBookResponse.getWrongBookId() == 0) {
                            mWrongBooks.clear();
                            mTotal = wrongBookListEntity.getTotal();
                        }

                        mWrongBooks.addAll(wrongBookEntitys);

                        mWrongBookAdapter.setWrongBooks(mWrongBooks);

                        // The search bar is hidden while no server entries are loaded.
                        findViewById(R.id.rl_search_bg).setVisibility(mWrongBooks.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
                }

                // The footer and mLoading are reset whatever the outcome, so a failed page can be
                // retried by scrolling.
                mListView.removeFooterView(mFoot);
                mLoading = false;

                // A queued refresh starts here instead of ending the pull-to-refresh state, which
                // is then ended only when that later response arrives.
                if (mRefreshPending) {
                    mRefreshPending = false;
                    getWrongBook(true);
                } else {
                    ((PullToRefreshListView) findViewById(R.id.ptrl)).onRefreshComplete();
                }
            }
        } else if (response instanceof DelWrongBookResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();

                if (baseEntity.getCode() == 0) {
                    deleteWrongBook(((DelWrongBookResponse) response).getWrongBookId());
                    mWrongBookAdapter.notifyDataSetChanged();
                    NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);

                    findViewById(R.id.rl_search_bg).setVisibility(mWrongBooks.isEmpty() ? View.GONE : View.VISIBLE);
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }

            dismissLoadingView();
        }
    }
}
