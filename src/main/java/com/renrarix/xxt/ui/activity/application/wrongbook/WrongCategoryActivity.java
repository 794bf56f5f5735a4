/*
 * Shows the user's wrong-book courses in a paged list and lets them add, edit or delete one. Pages
 * are fetched with GetWrongCategoryRequest, using the last loaded course id as a cursor. Every
 * server reply arrives in broadcastHttp, which appends a page, reloads from scratch after an add
 * or update, or drops one course locally after a delete. mCourses is the one list shared by the
 * adapter, the pager and the delete path. mLoading is set by the scroll listener and cleared after
 * each page reply, so scrolling can start only one page request at a time.
 */
package com.renrarix.xxt.ui.activity.application.wrongbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.xxt.data.entity.wrongbook.WrongCourseListEntity;
import com.renrarix.xxt.http.request.wrongbook.DelWrongCategoryRequest;
import com.renrarix.xxt.http.request.wrongbook.GetWrongCategoryRequest;
import com.renrarix.xxt.http.response.wrongbook.AddWrongCategoryResponse;
import com.renrarix.xxt.http.response.wrongbook.DelWrongCategoryResponse;
import com.renrarix.xxt.http.response.wrongbook.GetWrongCategoryResponse;
import com.renrarix.xxt.http.response.wrongbook.UpdateWrongCategoryResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.WrongCategoryAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WrongCategoryActivity extends BaseActivity {

    private ListView mListView;
    /**
     * Loading footer, attached only while the last page reply reports more courses than one page;
     * its visibility is what triggers the next page load.
     */
    private View mFoot;
    private WrongCategoryAdapter mWrongCategoryAdapter;
    private List<WrongCourseEntity> mCourses = new ArrayList<WrongCourseEntity>();
    /**
     * True from the moment a scroll starts a page request until its GetWrongCategoryResponse is
     * handled, whether or not it succeeded.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_category);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initViews();
        // The first load runs with mCourses empty, so it shows the loading view and asks from id
        // 0.
        getWrongCategory();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_new).setOnClickListener(mOnClickListener);
        mListView = findViewById(R.id.lv);
        mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
        // The footer is added before setAdapter so the list wraps the adapter to allow footers
        // later. It is then removed at once so none shows until a reply says there are more
        // courses.
        mListView.addFooterView(mFoot);
        mListView.setOnScrollListener(mOnScrollListener);
        mWrongCategoryAdapter = new WrongCategoryAdapter(mBaseActivity);
        mWrongCategoryAdapter.setOptionTypeListener(mOptionTypeListener);
        mListView.setAdapter(mWrongCategoryAdapter);
        mListView.removeFooterView(mFoot);
    }

    /**
     * Builds the next page request: with no courses loaded it sends id 0 and shows the loading
     * view. Otherwise it sends the id of the last loaded course, so a last course with id "5"
     * sends 5. The reply is handled in broadcastHttp.
     */
    private void getWrongCategory() {
        long id = 0;
        if (mCourses.size() <= 0) {
            showLoadingView();
        } else {
            id = Long.parseLong(mCourses.get(mCourses.size() - 1).getId());
        }
        GetWrongCategoryRequest gzConRequest = new GetWrongCategoryRequest(WrongCourseListEntity.class, GlobalManager.getToken(mBaseActivity), id);
        GetWrongCategoryResponse gzConResponse = new GetWrongCategoryResponse();
        HttpManager.startRequest(mBaseActivity, gzConRequest, gzConResponse);
    }

    /**
     * The course id is stored in the response object so broadcastHttp knows which entry to drop
     * once the server returns code 0.
     */
    private void delWrongCourse(int courseId) {
        showLoadingView();
        DelWrongCategoryRequest delWrongCategoryRequest = new DelWrongCategoryRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), courseId);
        DelWrongCategoryResponse delWrongCategoryResponse = new DelWrongCategoryResponse(courseId);
        HttpManager.startRequest(mBaseActivity, delWrongCategoryRequest, delWrongCategoryResponse);
    }

    /**
     * Removes the first course whose numeric id equals courseId; the break ends the loop right
     * after the removal, and an unknown id leaves the list unchanged. Ids must parse as int here.
     */
    private void deleteCourse(int courseId) {
        for (WrongCourseEntity wrongBook : mCourses) {
            if (Integer.parseInt(wrongBook.getId()) == courseId) {
                mCourses.remove(wrongBook);
                break;
            }
        }
    }

    /**
     * Dispatches each finished request by response type. On failure, each branch shows a toast
     * with the server's reason when code is not 0, or the task error message when the request
     * itself failed. Each branch dismisses the loading view whatever the outcome.
     */
    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetWrongCategoryResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                WrongCourseListEntity wrongCourseListEntity = (WrongCourseListEntity) response.getBaseEntity();
                if (wrongCourseListEntity.getCode() == 0) {
                    // Pages are appended, so the adapter receives the whole accumulated list, not
                    // just this page.
                    mCourses.addAll(wrongCourseListEntity.getCourses());
                    mWrongCategoryAdapter.setCourses(mCourses);
                    mListView.removeFooterView(mFoot);
                    // The footer comes back only when total exceeds the page size: total 25 with
                    // page size 10 keeps it, total 8 leaves it off.
                    if (wrongCourseListEntity.getTotal() > wrongCourseListEntity.getPageSize()) {
                        mListView.addFooterView(mFoot);
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, wrongCourseListEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
            // Cleared on every outcome so a failed page does not block later scroll loads.
            mLoading = false;
        } else if (response instanceof AddWrongCategoryResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    // Clearing first makes getWrongCategory ask from id 0 and show the loading
                    // view, so the whole list is rebuilt.
                    mCourses.clear();
                    getWrongCategory();
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        } else if (response instanceof UpdateWrongCategoryResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    // Same full reload from id 0 as after an add.
                    mCourses.clear();
                    getWrongCategory();
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            dismissLoadingView();
        } else if (response instanceof DelWrongCategoryResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    DelWrongCategoryResponse delResponse = (DelWrongCategoryResponse) response;
                    // Only the local copy changes; no reload is requested, and the adapter is told
                    // to redraw the shared list.
                    deleteCourse(delResponse.getCourseId());
                    mWrongCategoryAdapter.notifyDataSetChanged();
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

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // load the next page once the footer comes into view
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mFoot.isShown()) {
                // Stops repeated onScroll calls from stacking requests while one page is in
                // flight.
                if (mLoading) {
                    return;
                }
                mLoading = true;
                getWrongCategory();
            }
        }
    };

    /**
     * Receives the adapter's row actions: type 0 opens AddWrongCourse in update mode with the
     * course as an extra, and any other type deletes the course on the server.
     */
    private WrongCategoryAdapter.OptionTypeListener mOptionTypeListener = new WrongCategoryAdapter.OptionTypeListener() {
        @Override
        public void OptionType(WrongCourseEntity course, int type) {
            // Parsed before the type check, so course ids must be numeric for both edit and
            // delete.
            int courseId = Integer.parseInt(course.getId());
            if (type == 0) {
                Intent intent = new Intent(mBaseActivity, AddWrongCourse.class);
                intent.putExtra("extra_type", AddWrongCourse.TYPE_UPDATE);
                intent.putExtra("extra_course", course);
                mBaseActivity.startActivity(intent);
            } else {
                delWrongCourse(courseId);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Opens AddWrongCourse with no extras, for a new course.
                case R.id.btn_new:
                    Intent intent = new Intent(mBaseActivity, AddWrongCourse.class);
                    startActivity(intent);
                    break;
                case R.id.btn_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
