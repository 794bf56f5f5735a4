/*
 * Lists course tabs and the books for the selected tab, and keeps each course's book list in
 * memory. onCreate builds tabs from the CourseSet cache and also asks the server for courses.
 * Checking a tab calls refreshBooks, which shows the cached list or requests it. broadcastHttp
 * routes each finished request by response type: it stores book lists and re-runs refreshBooks, or
 * rebuilds the tabs. The overflow popup saves the text size level 0–2 that ContentAnalysisActivity
 * reads.
 */
package com.renrarix.xxt.ui.activity.application.suishixue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.ssl.CourseSet;
import com.renrarix.xxt.data.entity.ssl.BookEntity;
import com.renrarix.xxt.data.entity.ssl.BookListEntity;
import com.renrarix.xxt.data.entity.ssl.CourseEntity;
import com.renrarix.xxt.data.entity.ssl.CourseListEntity;
import com.renrarix.xxt.http.request.ssl.GetBookListRequest;
import com.renrarix.xxt.http.request.ssl.GetGradeCourseRequest;
import com.renrarix.xxt.http.request.ssl.SubmitBookUserRequest;
import com.renrarix.xxt.http.response.ssl.GetBookListResponse;
import com.renrarix.xxt.http.response.ssl.GetGradeCourseResponse;
import com.renrarix.xxt.http.response.ssl.SubBookPageLogResponse;
import com.renrarix.xxt.http.response.ssl.SubmitBookUserResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.adapter.SSXBooksAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.CustomHSV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuiShiXueActivity extends BaseActivity {

    /**
     * Book lists keyed by the course ID as a string. A missing key means the list has not been
     * loaded. A key mapped to an empty list means it was loaded and came back empty.
     */
    private Map<String, List<BookEntity>> mBookListMap = new HashMap<String, List<BookEntity>>();

    private SSXBooksAdapter mBooksAdapter;

    /**
     * Courses currently shown as tabs, used by getCourseName.
     */
    private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();

    /**
     * Text size popup. It is built in initViews, so it exists before btn_more can be clicked.
     */
    private PopupWindow mPopupWindow;

    /**
     * Each edge arrow is visible only while the scroll view reports isPull for that side.
     */
    private CustomHSV.OnCustomScrollListener mOnCustomScrollListener = new CustomHSV.OnCustomScrollListener() {

        @Override
        public void scrollRight(boolean isPull) {
            findViewById(R.id.iv_arrow_right).setVisibility(isPull ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void scrollLeft(boolean isPull) {
            findViewById(R.id.iv_arrow_left).setVisibility(isPull ? View.VISIBLE : View.INVISIBLE);
        }

    };

    /**
     * Each tab's tag holds its course ID as a string, set in refreshCourses.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton rbCourse = group.findViewById(checkedId);
            long courseId = Long.parseLong(rbCourse.getTag().toString());
            refreshBooks(courseId);
        }

    };

    private SSXBooksAdapter.SubmitBookUserListener mSubmitBookUserListener = new SSXBooksAdapter.SubmitBookUserListener() {

        @Override
        public void SubmitBook(long bookId) {
            requesSubmitBookUser(bookId);
        }
    };

    /**
     * Each size row stores its level (0 small, 1 mid, 2 big), closes the popup and confirms with a
     * toast. The level is only read when a content screen opens.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_more:
                    mPopupWindow.showAsDropDown(view, 0, -10);
                    break;
                case R.id.rl_size_small:
                    ShareManager.setTextSize(mBaseActivity, 0);
                    mPopupWindow.dismiss();
                    NormalUtil.showToast(mBaseActivity, R.string.ssx_set_size_success);
                    break;
                case R.id.rl_size_mid:
                    ShareManager.setTextSize(mBaseActivity, 1);
                    mPopupWindow.dismiss();
                    NormalUtil.showToast(mBaseActivity, R.string.ssx_set_size_success);
                    break;
                case R.id.rl_size_big:
                    ShareManager.setTextSize(mBaseActivity, 2);
                    mPopupWindow.dismiss();
                    NormalUtil.showToast(mBaseActivity, R.string.ssx_set_size_success);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssx);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initViews();
        refreshCourses(true);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_more).setOnClickListener(mOnClickListener);
        CustomHSV chsv = findViewById(R.id.chsv);
        chsv.setOnCustomScrollListener(mOnCustomScrollListener);
        RadioGroup rgCourse = findViewById(R.id.rg_courses);
        rgCourse.setOnCheckedChangeListener(mOnCheckedChangeListener);
        ListView lvBooks = findViewById(R.id.lv);
        mBooksAdapter = new SSXBooksAdapter(mBaseActivity);
        mBooksAdapter.setSubmitBookUserListener(mSubmitBookUserListener);
        lvBooks.setAdapter(mBooksAdapter);

        // Builds the popup once. Its click rows share mOnClickListener with the header buttons.
        mPopupWindow = new PopupWindow(mBaseActivity);
        View contentView = mLayoutInflater.inflate(R.layout.item_ssx_textsize_pop, null);
        mPopupWindow.setContentView(contentView);
        int width = getResources().getDimensionPixelSize(R.dimen.size100);
        int height = getResources().getDimensionPixelSize(R.dimen.size150);
        // A background drawable is set so that the focusable popup can be dismissed by outside
        // touches.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // 设置弹出窗体的宽
        mPopupWindow.setWidth(width);
        // 设置弹出窗体的高
        mPopupWindow.setHeight(height);
        // 设置弹出窗体可点击
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        contentView.findViewById(R.id.rl_size_small).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.rl_size_mid).setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.rl_size_big).setOnClickListener(mOnClickListener);
    }

    /**
     * When isRequest is true, a server request is always made. The blocking loading view appears
     * only when the cache is empty. Example: an empty cache means isLoading is true, no tabs are
     * built now, and tabs appear once broadcastHttp calls refreshCourses(false). A non-empty cache
     * builds tabs immediately and refreshes them quietly.
     */
    private void refreshCourses(boolean isRequest) {
        List<CourseEntity> courses = CourseSet.getCourseEntitys(mBaseActivity, 1);
        if (isRequest) {
            boolean isLoading = false;
            if (courses.size() <= 0) {
                isLoading = true;
            }
            requestCourses(isLoading);
        }
        if (courses.size() > 0) {
            refreshCourses(courses);
        }
    }

    /**
     * Callers pass only non-empty lists. An empty list would divide by zero and leave no child to
     * check. Removing all views first lets a later call rebuild the tabs from scratch.
     */
    private void refreshCourses(List<CourseEntity> courses) {
        mCourses = courses;
        RadioGroup rgCourse = findViewById(R.id.rg_courses);
        RelativeLayout rl_courses = findViewById(R.id.rl_courses);
        rgCourse.removeAllViews();
        // With zero or one course, the whole tab strip is hidden.
        if (courses.size() <= 1) {
            rgCourse.setVisibility(View.GONE);
            rl_courses.setVisibility(View.GONE);
        }

        int totalWidth = NormalUtil.getScreenWidth(mBaseActivity);
        // At most three tabs share the screen width. For a 1080px screen, five courses give 360px
        // tabs and show the right arrow, while two courses give 540px tabs.
        int count = courses.size() > 3 ? 3 : courses.size();
        int width = totalWidth / count;
        for (int i = 0; i < courses.size(); i++) {
            CourseEntity course = courses.get(i);
            RadioButton rbCourse = (RadioButton) mLayoutInflater.inflate(R.layout.item_ssx_course_tab, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            rbCourse.setLayoutParams(params);
            rbCourse.setText(course.getCourseName());
            rbCourse.setTag("" + course.getCourseID());
            rgCourse.addView(rbCourse);
        }
        if (courses.size() > 3) {
            findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
        }
        // Checking the first tab fires mOnCheckedChangeListener, which loads books for the first
        // course.
        RadioButton rb = (RadioButton) rgCourse.getChildAt(0);
        rb.setChecked(true);
    }

    /**
     * Returns an empty string when the ID is not among the current tabs.
     */
    private String getCourseName(long courseId) {
        for (CourseEntity course : mCourses) {
            if (course.getCourseID() == courseId) {
                return course.getCourseName();
            }
        }
        return "";
    }

    /**
     * Displays books for courseId only if that course is still the checked tab. A late response
     * for another course is cached by broadcastHttp but not shown.
     */
    private void refreshBooks(long courseId) {
        RadioGroup rgCourse = findViewById(R.id.rg_courses);
        RadioButton rb = findViewById(rgCourse.getCheckedRadioButtonId());
        long cId = Long.parseLong(rb.getTag().toString());
        if (cId != courseId) {
            return;
        }
        boolean isContains = mBookListMap.containsKey("" + courseId);
        // Cached lists show at once and hide the spinner. The empty message is only visible when
        // the list is empty.
        if (isContains) {
            findViewById(R.id.pb).setVisibility(View.INVISIBLE);
            List<BookEntity> list = mBookListMap.get("" + courseId);
            findViewById(R.id.rl_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            TextView tvEmptyMessage = findViewById(R.id.tv_empty);
            tvEmptyMessage.setText(getString(R.string.ssx_books_empty, getCourseName(courseId)));
            mBooksAdapter.setBooks(list);
        } else {
            findViewById(R.id.pb).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_empty).setVisibility(View.INVISIBLE);
            mBooksAdapter.clearBooks();
            requestBooksByCourse(courseId);
        }
    }

    /**
     * The response is built with type 1 and the loading flag, matching the request's value 1.
     * broadcastHttp checks the type before acting.
     */
    private void requestCourses(boolean isLoading) {
        if (isLoading) showLoadingView();
        GetGradeCourseRequest request = new GetGradeCourseRequest(CourseListEntity.class,
                GlobalManager.getToken(mBaseActivity), 1);
        GetGradeCourseResponse response = new GetGradeCourseResponse(1, isLoading);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requestBooksByCourse(long courseId) {
        GetBookListRequest request = new GetBookListRequest(BookListEntity.class, GlobalManager
                .getToken(mBaseActivity), courseId);
        // The response carries the course ID so the result can be filed under the right key.
        GetBookListResponse response = new GetBookListResponse(courseId);
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void requesSubmitBookUser(long TagId) {
        SubmitBookUserRequest request = new SubmitBookUserRequest(BookListEntity.class, GlobalManager
                .getToken(mBaseActivity), TagId);
        SubmitBookUserResponse response = new SubmitBookUserResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    /**
     * Dispatches finished requests by response class. Only the three handled types change the
     * screen.
     */
    @Override
    protected void broadcastHttp(HttpResponse hr) {
        if (hr instanceof GetGradeCourseResponse) {
            GetGradeCourseResponse response = ((GetGradeCourseResponse) hr);
            // Course responses are ignored unless their type is 1 and isEmpty() is true.
            if (response.getType() != 1 || !response.isEmpty()) {
                return;
            }
            if (hr.getTaskError() == AsyncTask.TaskError.NONE) {
                CourseListEntity cle = (CourseListEntity) hr.getBaseEntity();
                if (cle.getCode() == 0) {
                    // On success, tabs are rebuilt from CourseSet without starting another
                    // request.
                    refreshCourses(false);
                } else {
                    NormalUtil.showToast(mBaseActivity, cle.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, hr.getTaskErrorMessage());
            }
            // The loading view is dismissed after every handled course outcome, whether it
            // succeeded or failed.
            dismissLoadingView();
        } else if (hr instanceof GetBookListResponse) {
            if (hr.getTaskError() == AsyncTask.TaskError.NONE) {
                BookListEntity ble = (BookListEntity) hr.getBaseEntity();
                if (ble.getCode() == 0) {
                    GetBookListResponse response = (GetBookListResponse) hr;
                    // The list is stored under the response's own course ID before refreshBooks
                    // decides whether to display it.
                    mBookListMap.put("" + response.getCourseId(), ble.getBooks());
                    refreshBooks(response.getCourseId());
                } else {
                    NormalUtil.showToast(mBaseActivity, ble.getErrReason());
                    // On failure nothing is cached, so selecting the tab again issues a new
                    // request.
                    findViewById(R.id.pb).setVisibility(View.INVISIBLE);
                }
            } else {
                NormalUtil.showToast(mBaseActivity, hr.getTaskErrorMessage());
                findViewById(R.id.pb).setVisibility(View.INVISIBLE);
            }
        } else if (hr instanceof SubBookPageLogResponse) {
            if (hr.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity be = hr.getBaseEntity();
                if (be.getCode() == 0) {
                    SubBookPageLogResponse response = (SubBookPageLogResponse) hr;
                    // Updates the order ID on the cached book object in place, then notifies the
                    // adapter so the change appears.
                    BookEntity book = getBookEntity(response.getCourseId(), response.getBookId());
                    if (book != null) {
                        book.setOrderId(response.getOrderId());
                    }
                    mBooksAdapter.notifyDataSetChanged();
                    NormalUtil.showToast(mBaseActivity, R.string.ssx_tag_success);
                } else {
                    NormalUtil.showToast(mBaseActivity, be.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, hr.getTaskErrorMessage());
            }
        }
    }

    /**
     * Returns null when the course has no cached list or the list holds no book with that ID.
     */
    private BookEntity getBookEntity(long cId, long bId) {
        List<BookEntity> books = mBookListMap.get("" + cId);
        if (books != null) {
            for (BookEntity book : books) {
                if (book.getBookId() == bId) {
                    return book;
                }
            }
        }
        return null;
    }

}
