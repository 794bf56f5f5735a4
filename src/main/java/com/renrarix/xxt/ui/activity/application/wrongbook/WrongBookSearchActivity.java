/*
 * Lists a course's wrong-book entries for one date, loads further batches as the list is scrolled
 * to its end, and deletes entries on request. Each load asks for entries after the id of the last
 * loaded entry, or 0 for the first batch, and tags the reply as type 1. broadcastHttp appends the
 * batch and attaches the footer when the reply reports more entries than one page. Footer
 * visibility and mLoading together gate scroll loads, so scrolling starts at most one load until a
 * reply clears the flag. A deletion goes to the server first, and the local list is trimmed only
 * after it succeeds.
 */
package com.renrarix.xxt.ui.activity.application.wrongbook;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookListEntity;
import com.renrarix.xxt.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.xxt.http.request.wrongbook.DelWrongBookRequest;
import com.renrarix.xxt.http.request.wrongbook.GetWrongBookRrequest;
import com.renrarix.xxt.http.response.wrongbook.DelWrongBookResponse;
import com.renrarix.xxt.http.response.wrongbook.GetWrongBookResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.WrongBookAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WrongBookSearchActivity extends BaseActivity {
    public static final String EXTRA_COURSE = "extra_course";
    public static final String EXTRA_DATE = "extra_date";
    private ListView mListView;
    private WrongCourseEntity mCourse;
    private String mDate;
    private List<WrongBookEntity> mWrongBooks = new ArrayList<>();
    private WrongBookAdapter mWrongBookAdapter;
    /**
     * While attached, the footer signals that more rows may follow and acts as the trigger for
     * scroll loads.
     */
    private View mFoot;
    /**
     * Set only by the scroll listener and cleared after every list reply.
     */
    private boolean mLoading; //是否加载中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_book_search);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initDatas();
        initViews();
        getWrongBook();
    }

    private void initDatas() {
        mCourse = (WrongCourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
        mDate = getIntent().getStringExtra(EXTRA_DATE);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(mCourse.getName());

        mListView = findViewById(R.id.lv);
        // The footer is added before setAdapter and removed right after, so the ListView wraps the
        // adapter for footers; older Android versions need this before addFooterView can be called
        // later.
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        mListView.addFooterView(mFoot);
        mListView.setOnScrollListener(mOnScrollListener);

        mWrongBookAdapter = new WrongBookAdapter(mBaseActivity);
        mWrongBookAdapter.setDelListener(mDelListener);
        mListView.setAdapter(mWrongBookAdapter);
        mListView.removeFooterView(mFoot);
    }

    /**
     * Only the first batch shows the loading view; later batches are started from the footer while
     * the list is on screen.
     */
    private void getWrongBook() {
        int wrongBookId = 0;
        if (mWrongBooks.size() > 0) {
            wrongBookId = Integer.parseInt(mWrongBooks.get(mWrongBooks.size() - 1).getId());
        } else {
            showLoadingView();
        }
        GetWrongBookRrequest httpRequest = new GetWrongBookRrequest(WrongBookListEntity.class, GlobalManager.getToken(mBaseActivity), Integer.parseInt(mCourse.getId()), wrongBookId, mDate, 0, 0);
        GetWrongBookResponse httpResponse = new GetWrongBookResponse(wrongBookId, "", 1);
        HttpManager.startRequest(mBaseActivity, httpRequest, httpResponse);
    }

    private void requestDelWrongBook(WrongBookEntity wrongBookEntity) {
        showLoadingView();
        // The id is parsed to int for both request and response; the response carries it back to
        // the delete handler.
        DelWrongBookRequest httpRequest = new DelWrongBookRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), Integer.parseInt(wrongBookEntity.getId()));
        DelWrongBookResponse httpResponse = new DelWrongBookResponse(Integer.parseInt(wrongBookEntity.getId()));
        HttpManager.startRequest(mBaseActivity, httpRequest, httpResponse);
    }

    private void deleteWrongBook(long gradeZoneId) {
        // Removes only the first entry whose id matches. The break is needed because going on with
        // the for-each after remove would throw ConcurrentModificationException.
        for (WrongBookEntity wrongBookEntity : mWrongBooks) {
            if (Long.parseLong(wrongBookEntity.getId()) == gradeZoneId) {
                mWrongBooks.remove(wrongBookEntity);
                break;
            }
        }
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Fires when the last visible row reaches the second-to-last item; for example, 20
            // items with first 5 and 14 visible gives 19 >= 19. isShown is true only while the
            // footer is attached and visible.
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                if (mFoot.isShown()) {
                    if (mLoading) {
                        return;
                    }
                    mLoading = true;
                    getWrongBook();
                }
            }
        }
    };

    private WrongBookAdapter.DelListener mDelListener = new WrongBookAdapter.DelListener() {
        @Override
        public void DelWrongBook(WrongBookEntity wrongBookEntity) {
            requestDelWrongBook(wrongBookEntity);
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
    protected void broadcastHttp(HttpResponse httpResponse) {
        if (httpResponse instanceof GetWrongBookResponse) {
            GetWrongBookResponse getWrongBookResponse = ((GetWrongBookResponse) httpResponse);
            switch (getWrongBookResponse.getType()) {
                case 1:
                    if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                        WrongBookListEntity wrongBookListEntity = (WrongBookListEntity) httpResponse.getBaseEntity();
                        if (wrongBookListEntity.getCode() == 0) {
                            mWrongBooks.addAll(wrongBookListEntity.getWrongBooks());
                            mWrongBookAdapter.setWrongBooks(mWrongBooks);
                            // Removing the footer first keeps it from being attached twice. It is
                            // re-added when the reply's total exceeds its page size, for example a
                            // total of 25 with a page size of 10.
                            mListView.removeFooterView(mFoot);
                            if (wrongBookListEntity.getTotal() > wrongBookListEntity.getPageSize()) {
                                mListView.addFooterView(mFoot);
                            }
                        } else {
                            NormalUtil.showToast(mBaseActivity, wrongBookListEntity.getErrReason());
                        }
                    } else {
                        NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
                    }
                    dismissLoadingView();
                    // Cleared on success and failure alike, so a later scroll can try again.
                    mLoading = false;
                    break;
            }
        } else if (httpResponse instanceof DelWrongBookResponse) {
            DelWrongBookResponse delResponse = ((DelWrongBookResponse) httpResponse);
            if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = httpResponse.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    // The local list changes only after the server confirms, and the adapter is
                    // then told to redraw.
                    deleteWrongBook(delResponse.getWrongBookId());
                    mWrongBookAdapter.notifyDataSetChanged();
                    NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
            }
            dismissLoadingView();
        }
    }

}
