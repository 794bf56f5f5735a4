/*
 * Shows a paged homework list for either a teacher account, which gets a publish button, or
 * another account, which gets a course filter dialog. onCreate loads the course list for
 * non-teacher accounts and starts a first-page refresh. A pull, a course pick or a finished
 * publish asks for the first page with id -1; scrolling near the end asks for the next page, using
 * the last loaded id as the cursor. All server replies come back through broadcastHttp, which
 * branches on the response type: homework replies replace or extend mHomeworks and mTotal, and
 * delete and read replies update the matching entry by id.
 */
package com.renrarix.xxt.ui.activity.application.homework;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.homework.PublishNewHWSet;
import com.renrarix.xxt.data.entity.homework.CourseEntity;
import com.renrarix.xxt.data.entity.homework.CourseListEntity;
import com.renrarix.xxt.data.entity.homework.HomeworkEntity;
import com.renrarix.xxt.data.entity.homework.HomeworkListEntity;
import com.renrarix.xxt.http.request.homework.DelHomeworkRequest;
import com.renrarix.xxt.http.request.homework.GetCourseRequest;
import com.renrarix.xxt.http.request.homework.GetHWByStudentRequest;
import com.renrarix.xxt.http.request.homework.GetHWByTeacherRequest;
import com.renrarix.xxt.http.request.homework.ReadHomeworkRequest;
import com.renrarix.xxt.http.response.homework.DelHomeworkResponse;
import com.renrarix.xxt.http.response.homework.GetCourseResponse;
import com.renrarix.xxt.http.response.homework.GetHWByStudentResponse;
import com.renrarix.xxt.http.response.homework.GetHWByTeacherResponse;
import com.renrarix.xxt.http.response.homework.ReadHomeworkResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.adapter.HWCourseAdapter;
import com.renrarix.xxt.ui.adapter.HomeworkAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshBaseView;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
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

public class HWHomeActivity extends BaseActivity {
	/**
	 * Intent extra naming whose homework is shown. When it is missing or empty, initDatas uses the
	 * account's own SN, and only that case shows locally queued published homework.
	 */
	public final static String EXTRA_SN = "extra_sn";

	/**
	 * Loaded homework in server order, whose last entry's id is the paging cursor. It is cleared
	 * only when a first-page reply arrives.
	 */
	private List<HomeworkEntity> mHomeworks = new ArrayList<HomeworkEntity>();
	/**
	 * Courses for the filter dialog, replaced by each successful course reply; OnPopReportType
	 * indexes it by the tapped row position.
	 */
	private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();
	private ListView mListView;
	/**
	 * Footer row shown while a next page loads: added in getHomework and removed when any homework
	 * reply is handled.
	 */
	private View mFoot;
	private HomeworkAdapter mHomeworkAdapter;
	private HWCourseAdapter mCourseAdapter;

	/**
	 * Built anew each time the course button is tapped and dismissed by the course selection
	 * callback.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * True from sending a homework request until a matching reply is handled.
	 */
	private boolean mLoading;
	/**
	 * Id of the newest homework response object; replies carrying any other id are dropped in
	 * broadcastHttp.
	 */
	private long mHomeworkResponseId;
	/**
	 * Server total from the last first-page reply, lowered when a later page comes back empty;
	 * paging stops once mHomeworks reaches it.
	 */
	private int mTotal;
	private String mSn = "";
	/**
	 * Course filter sent only with non-teacher requests; empty until a course is picked.
	 */
	private String mCourseId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hw_home);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
		// Only non-teacher accounts use the course filter, so only they need the course list.
		if (!XxtUtil.isTeacherAccount(mBaseActivity)) {
			GetCourse();
		}

		// Loads the first page at once, through the same path as a manual pull.
		mOnRefreshListener.onRefresh();
	}

	/**
	 * 家长获取课程列表
	 */
	private void GetCourse() {
		// The result arrives later in the GetCourseResponse branch of broadcastHttp.
		GetCourseRequest getCourseRequest = new GetCourseRequest(CourseListEntity.class, GlobalManager.getToken(mBaseActivity));
		GetCourseResponse getCourseResponse = new GetCourseResponse();
		HttpManager.startRequest(mBaseActivity, getCourseRequest, getCourseResponse);
	}

	private void getHomework(boolean first) {
		// Blocks overlapping next-page loads, since onScroll fires many times while near the end.
		// A first-page load still goes ahead and supersedes a pending one. Only the homework
		// branches of broadcastHttp clear the flag.
		if (mLoading && !first) {
			return;
		}

		mLoading = true;
		// -1 marks a first-page request; broadcastHttp checks getNewId() against -1 to choose
		// between clearing and appending.
		long newId = -1;
		if (mHomeworks != null && mHomeworks.size() > 0 && !first) {
			HomeworkEntity homework = mHomeworks.get(mHomeworks.size() - 1);
			// Long.parseLong throws NumberFormatException if the id is not a decimal number.
			newId = Long.parseLong(homework.getId());
			// Removing first keeps the footer from being added twice when an earlier load left it
			// in place.
			mListView.removeFooterView(mFoot);
			mListView.addFooterView(mFoot);
		} else {
			// A first page shows no footer; the pull-to-refresh header shows progress instead.
			mListView.removeFooterView(mFoot);
		}
		if (XxtUtil.isTeacherAccount(mBaseActivity)) {
			GetHWByTeacherRequest getHomeworkByTokenRequest = new GetHWByTeacherRequest(HomeworkListEntity.class, GlobalManager.getToken(mBaseActivity),
					newId);
			GetHWByTeacherResponse getHomeworkByTokenResponse = new GetHWByTeacherResponse(newId);
			// Stored before the request starts, so the reply can be matched whenever it arrives.
			mHomeworkResponseId = getHomeworkByTokenResponse.getId();
			HttpManager.startRequest(mBaseActivity, getHomeworkByTokenRequest, getHomeworkByTokenResponse);
		} else {
			GetHWByStudentRequest getHWByStudentRequest = new GetHWByStudentRequest(HomeworkListEntity.class, GlobalManager.getToken(mBaseActivity),
					mCourseId, newId);
			GetHWByStudentResponse getHWByStudentResponse = new GetHWByStudentResponse(newId);
			mHomeworkResponseId = getHWByStudentResponse.getId();
			HttpManager.startRequest(mBaseActivity, getHWByStudentRequest, getHWByStudentResponse);
		}
	}

	private void initDatas() {
		Intent intent = getIntent();
		mSn = intent.getStringExtra(EXTRA_SN);
		// Falls back to the account's own SN when the caller passed none.
		if (StringUtil.isEmpty(mSn)) {
			mSn = GlobalManager.getSN(mBaseActivity);
		}
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		View publish = findViewById(R.id.btn_publish);
		publish.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.INVISIBLE);
		publish.setOnClickListener(mOnClickListener);
		View pop = findViewById(R.id.ib_pop);
		pop.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.INVISIBLE : View.VISIBLE);
		pop.setOnClickListener(mOnClickListener);

		PullToRefreshListView pullToRefreshListView = findViewById(R.id.ptrl);
		pullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mListView = pullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter so the list wraps the adapter and can take footers
		// later, which older Android releases required; it is removed at once so it stays hidden
		// until a next page loads.
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		mHomeworkAdapter = new HomeworkAdapter(mBaseActivity);
		mHomeworkAdapter.setOpertionListener(mOpertionListener);
		mListView.setAdapter(mHomeworkAdapter);
		mListView.removeFooterView(mFoot);

		mCourseAdapter = new HWCourseAdapter(mBaseActivity);
		// Keeping 0 here means onScroll never pages before the first reply sets the real total.
		mTotal = 0;
	}

	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			PullToRefreshListView pullToRefreshListView = findViewById(R.id.ptrl);
			// Puts the list into its refreshing state also when the refresh is started from code,
			// as in onCreate or after a course pick.
			pullToRefreshListView.setRefreshingInternal(true);
			requestHomework();
		}
	};
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Rows still below the visible window, counting header and footer rows. With total 30,
			// first 20 and visible 5, this is 5, so the next page is requested; at 0 it is too.
			int lastIndex = totalItemCount - firstVisibleItem - visibleItemCount;
			if (lastIndex < 7 && lastIndex >= 0) {
				// Pages only while fewer items are loaded than the server total: with 20 loaded
				// and total 20 nothing is requested. getHomework(false) also returns early while a
				// load is pending.
				if (mHomeworks.size() < mTotal) {
					getHomework(false);
				}
			}
		}
	};
	private HWCourseAdapter.OnPopReportTypeListener mOnPopReportTypeListener = new HWCourseAdapter.OnPopReportTypeListener() {

		@Override
		public void OnPopReportType(int id) {
			mAlertDialog.dismiss();
			// The callback gives a row position in mCourses; its id becomes the filter and the
			// list reloads from the first page.
			mCourseId = mCourses.get(id).getId();
			mOnRefreshListener.onRefresh();
		}
	};
	private HomeworkAdapter.OpertionListener mOpertionListener = new HomeworkAdapter.OpertionListener() {

		@Override
		public void DelHomeWork(HomeworkEntity entity) {
			DeleteHomeWork(entity);
		}

		@Override
		public void readHomeWork(HomeworkEntity entity) {
			readHW(entity);
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_publish:
				// Publishing happens in HWPublishActivity; this list hears of it through
				// broadcastHWPublishNew and broadcastHWPublishNewComplete.
				intent = new Intent(mBaseActivity, HWPublishActivity.class);
				startActivity(intent);
				break;
			case R.id.ib_pop:
				mAlertDialog = new AlertDialog.Builder(mBaseActivity).create();
				mAlertDialog.setView(new ListView(mBaseActivity));
				mAlertDialog.show();
				// After show(), the window content is replaced by item_listview_dialog, so the
				// course ListView is looked up in that window and not in the activity.
				Window window = mAlertDialog.getWindow();
				window.setBackgroundDrawableResource(R.color.transparent);
				window.setContentView(R.layout.item_listview_dialog);
				ListView lv = window.findViewById(R.id.lv);
				lv.setAdapter(mCourseAdapter);
				mCourseAdapter.setOnPopReportTypeListener(mOnPopReportTypeListener);
				break;
			default:
				break;
			}
		}
	};

	private void requestHomework() {
		// Locally queued published homework appears only on the account's own list.
		if (mSn.equals(GlobalManager.getSN(mBaseActivity))) {
			List<HomeworkEntity> publishEntitys = PublishNewHWSet.getHomeworkEntitys(mBaseActivity);
			mHomeworkAdapter.setHomeworkPublish(publishEntitys);
		}
		// first is true, so this request goes ahead even while a next-page load is pending.
		getHomework(true);
	}

	/**
	 * 删除作业
	 */
	private void DeleteHomeWork(HomeworkEntity entity) {
		// The loading view is dismissed in the DelHomeworkResponse branch, whether the delete
		// succeeds or fails.
		showLoadingView();

		DelHomeworkRequest request = new DelHomeworkRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), entity.getId());
		// The response carries the homework id so the success branch can find the entry to remove.
		DelHomeworkResponse response = new DelHomeworkResponse(entity.getId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Removes only the first entry with that id, and returns right after the removal so the
	 * for-each iterator is not advanced after the list has changed.
	 */
	private void deleteHomeWork(String hwId) {
		for (HomeworkEntity homeWorkEntity : mHomeworks) {
			if (homeWorkEntity.getId().equals(hwId)) {
				mHomeworks.remove(homeWorkEntity);
				return;
			}
		}
	}

	/**
	 * 已阅
	 */
	private void readHW(HomeworkEntity entity) {
		ReadHomeworkRequest request = new ReadHomeworkRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), entity.getId());
		// The reply's id is used in broadcastHttp to mark the matching entry as read.
		ReadHomeworkResponse response = new ReadHomeworkResponse(entity.getId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHWPublishNew() {
		// Publish broadcasts matter only when this screen shows the account's own list.
		if (!mSn.equals(GlobalManager.getSN(mBaseActivity))) {
			return;
		}
		List<HomeworkEntity> publishEntitys = PublishNewHWSet.getHomeworkEntitys(mBaseActivity);
		mHomeworkAdapter.setHomeworkPublish(publishEntitys);
		mHomeworkAdapter.notifyDataSetChanged();
	}

	@Override
	protected void broadcastHWPublishNewComplete(HomeworkEntity homeworkEntity) {
		if (!mSn.equals(GlobalManager.getSN(mBaseActivity))) {
			return;
		}
		if (mHomeworkAdapter == null) {
			return;
		}
		// A finished publish reloads the queued list and the first page from the server.
		requestHomework();
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse) {
		// Only the latest homework request updates the list. The response comes back as a copy
		// through the broadcast, so it is matched by id, as HttpManager does.
		if ((httpResponse instanceof GetHWByTeacherResponse || httpResponse instanceof GetHWByStudentResponse)
				&& httpResponse.getId() != mHomeworkResponseId) {
			return;
		}
		if (httpResponse instanceof GetHWByTeacherResponse) {
			GetHWByTeacherResponse getHomeworkByTokenResponse = (GetHWByTeacherResponse) httpResponse;
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				// Code 0 is success; any other code shows the server's error reason and leaves the
				// list unchanged.
				if (baseEntity.getCode() == 0) {
					HomeworkListEntity homeworkListEntity = (HomeworkListEntity) baseEntity;
					List<HomeworkEntity> homeworks = homeworkListEntity.getHomeworks();
					// A first-page reply replaces the list and the total; later pages are
					// appended.
					if (getHomeworkByTokenResponse.getNewId() == -1) {
						mHomeworks.clear();
						mTotal = homeworkListEntity.getTotal();
					} else if (homeworks.isEmpty()) {
						// No older homework is left (some was deleted): stop paging.
						mTotal = mHomeworks.size();
					}
					mHomeworks.addAll(homeworks);
					mHomeworkAdapter.setHomeworks(mHomeworks);
					ImageView iv_empty = findViewById(R.id.iv_empty);
					iv_empty.setVisibility(mHomeworks.size() <= 0 ? View.VISIBLE : View.INVISIBLE);
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			// Runs on success and on failure, so the footer goes away, later scrolls can page
			// again, and the pull header stops.
			mListView.removeFooterView(mFoot);
			mLoading = false;
			PullToRefreshListView pullToRefreshListView = findViewById(R.id.ptrl);
			pullToRefreshListView.onRefreshComplete();
		} else if (httpResponse instanceof GetHWByStudentResponse) {
			// Same handling as the teacher branch, for replies to requests filtered by mCourseId.
			GetHWByStudentResponse getHWByStudentResponse = (GetHWByStudentResponse) httpResponse;
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					HomeworkListEntity homeworkListEntity = (HomeworkListEntity) baseEntity;
					List<HomeworkEntity> homeworks = homeworkListEntity.getHomeworks();
					if (getHWByStudentResponse.getNewId() == -1) {
						mHomeworks.clear();
						mTotal = homeworkListEntity.getTotal();
					} else if (homeworks.isEmpty()) {
						// No older homework is left (some was deleted): stop paging.
						mTotal = mHomeworks.size();
					}
					mHomeworks.addAll(homeworks);
					mHomeworkAdapter.setHomeworks(mHomeworks);
					ImageView iv_empty = findViewById(R.id.iv_empty);
					iv_empty.setVisibility(mHomeworks.size() <= 0 ? View.VISIBLE : View.INVISIBLE);
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			mListView.removeFooterView(mFoot);
			mLoading = false;
			PullToRefreshListView pullToRefreshListView = findViewById(R.id.ptrl);
			pullToRefreshListView.onRefreshComplete();
		} else if (httpResponse instanceof GetCourseResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				CourseListEntity courseListEntity = (CourseListEntity) httpResponse.getBaseEntity();
				if (courseListEntity.getCode() == 0) {
					// mCourses and the adapter get the same list, so row positions from the dialog
					// index into mCourses.
					mCourses = courseListEntity.getCourses();
					mCourseAdapter.setCourses(mCourses);
				} else {
					NormalUtil.showToast(mBaseActivity, courseListEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
		} else if (httpResponse instanceof DelHomeworkResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					DelHomeworkResponse delHomeworkResponse = (DelHomeworkResponse) httpResponse;
					// 删除成功
					deleteHomeWork(delHomeworkResponse.getHomeWorkId());
					mHomeworkAdapter.notifyDataSetChanged();

					NormalUtil.showToast(mBaseActivity, R.string.timing_delete_success);
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
		} else if (httpResponse instanceof ReadHomeworkResponse) {
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				// Code 1006 is handled the same as 0: the entry is marked read.
				if (baseEntity.getCode() == 0 || baseEntity.getCode() == 1006) {
					ReadHomeworkResponse readHomeworkResponse = (ReadHomeworkResponse) httpResponse;
					readHomeWork(readHomeworkResponse.getHomeWorkId());
					mHomeworkAdapter.notifyDataSetChanged();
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
	 * Sets the read flag on the first entry with the given id, if there is one.
	 */
	private void readHomeWork(String hwId) {
		for (HomeworkEntity homeWorkEntity : mHomeworks) {
			if (homeWorkEntity.getId().equals(hwId)) {
				homeWorkEntity.setIsRead(true);
				return;
			}
		}
	}
}
