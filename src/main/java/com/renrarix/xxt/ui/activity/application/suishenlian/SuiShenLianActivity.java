/*
 * Lists test papers, with different behaviour for teacher and student accounts. A teacher gets one
 * request with course id 0, its result is kept in mTestPapers, and the course tabs and more button
 * are hidden. A student gets tabs built from the locally stored course list, refreshed from the
 * server. Selecting a tab shows that course's papers from mTestPaperMap, or requests them and
 * caches the reply under the course id. HTTP replies come back through broadcastHttp, and a
 * successful paper submission reloads the checked course. On leaving, papers with a negative score
 * across both stores are counted, and the count is saved per SN.
 */
package com.renrarix.xxt.ui.activity.application.suishenlian;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.ssl.CourseSet;
import com.renrarix.xxt.data.entity.TestPaperEntity;
import com.renrarix.xxt.data.entity.TestPaperListEntity;
import com.renrarix.xxt.data.entity.ssl.CourseEntity;
import com.renrarix.xxt.data.entity.ssl.CourseListEntity;
import com.renrarix.xxt.http.request.ssl.GetGradeCourseRequest;
import com.renrarix.xxt.http.request.ssl.GetPaperListRequest;
import com.renrarix.xxt.http.response.ssl.GetGradeCourseResponse;
import com.renrarix.xxt.http.response.ssl.GetPaperListResponse;
import com.renrarix.xxt.http.response.ssl.SubmitPaperResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.adapter.SSLPaperAdapter;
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

public class SuiShenLianActivity extends BaseActivity
{
	private SSLPaperAdapter			mTestPaperListAdapter;
	/**
	 * Student cache keyed by the course id as a string, such as "12". A present key means that
	 * course is loaded, even when its list is empty.
	 */
	private Map<String, List<TestPaperEntity>> mTestPaperMap = new HashMap<String, List<TestPaperEntity>>();
	/**
	 * Teacher-mode paper list, replaced whole by each paper-list reply.
	 */
	private List<TestPaperEntity>	mTestPapers = new ArrayList<TestPaperEntity>();
	/**
	 * Only created for students; for teachers btn_more is INVISIBLE and so takes no clicks that
	 * would reach selectOptionMethod.
	 */
	private PopupWindow mPopupWindow;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssl);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		initViews();
		
		if(XxtUtil.isTeacherAccount(mBaseActivity))
		{
			requestPaperListByCourse(0);
		}
		else
		{
			// true makes refreshCourses also request the course list from the server.
			refreshCourses(true);
		}
	}

	/**
	 * 点击回退按钮
	 */
	@Override
	public void onBackPressed()
	{
		back();
	}

	private void back()
	{
		// 1、设置未完成试卷数量
		setUndoPaperCount();
		// 2、回退
		finish();
	}

	/** 设置未完成试卷的数量 */
	private void setUndoPaperCount()
	{
		int count = 0;

		// Copies mTestPapers so that addAll does not grow the teacher list itself.
		List<TestPaperEntity> papers = new ArrayList<TestPaperEntity>(mTestPapers);
		for(List<TestPaperEntity> coursePapers : mTestPaperMap.values())
		{
			papers.addAll(coursePapers);
		}

		for(TestPaperEntity testPaperEntity : papers)
		{
			// A negative score marks an unfinished paper; scores of -1, 80 and -1 give a count of
			// 2.
			if(testPaperEntity.getScore() < 0)
			{
				count++;
			}
		}

		String sn = GlobalManager.getSN(mBaseActivity);
		ShareManager.setUnDonePaperCount(mBaseActivity, count, sn);
	}

	/** 初始化View */
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		// 列表
		ListView lv = findViewById(R.id.lv);
		mTestPaperListAdapter = new SSLPaperAdapter(mBaseActivity);
		lv.setAdapter(mTestPaperListAdapter);
		// btnMore
		View moreLyt = findViewById(R.id.btn_more);
		moreLyt.setOnClickListener(mOnClickListener);
		moreLyt.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.INVISIBLE : View.VISIBLE);

		CustomHSV customHSV = findViewById(R.id.chsv);
		customHSV.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.GONE : View.VISIBLE);
		customHSV.setOnCustomScrollListener(mOnCustomScrollListener);

		RadioGroup courseRG = findViewById(R.id.rg_courses);
		courseRG.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.GONE : View.VISIBLE);
		courseRG.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Only student accounts get the popup with the collections and errors entries.
		if (!XxtUtil.isTeacherAccount(mBaseActivity)) {
			mPopupWindow = new PopupWindow(mBaseActivity);
			View contentView = mLayoutInflater.inflate(
					R.layout.item_ssl_popup, null);
			mPopupWindow.setContentView(contentView);
			// 设置弹框宽度：
			int width = getResources().getDimensionPixelSize(R.dimen.size120);
			int height = getResources().getDimensionPixelSize(R.dimen.size110);
			/** 加入这两句才能在弹出点击其他区域关闭弹框 */
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			mPopupWindow.setWidth(width);// 设置弹框宽度
			mPopupWindow.setHeight(height);// 设置弹框高度
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);// 触摸外部窗口区域
			contentView.findViewById(R.id.rl_collections).setOnClickListener(
					mOnClickListener);
			contentView.findViewById(R.id.rl_errors).setOnClickListener(
					mOnClickListener);
		}
	}

	private CustomHSV.OnCustomScrollListener mOnCustomScrollListener = new CustomHSV.OnCustomScrollListener()
	{
		@Override
		public void scrollRight(boolean isArriveTail)
		{
			View arrowView = findViewById(R.id.iv_arrow_right);
			arrowView.setVisibility(isArriveTail ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void scrollLeft(boolean isArriveTail)
		{
			View arrowView = findViewById(R.id.iv_arrow_left);
			arrowView.setVisibility(isArriveTail ? View.VISIBLE : View.INVISIBLE);
		}
	};

	private RadioGroup.OnCheckedChangeListener	mOnCheckedChangeListener	= new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			RadioButton radioButton = group.findViewById(checkedId);
			// The tag holds the course id as a string, set in refreshCourses(List).
			refreshTestPapers(Long.parseLong(radioButton.getTag().toString()));
		}

	};

	private View.OnClickListener	mOnClickListener	= new View.OnClickListener()
																					{
																						@Override
																						public
																								void
																								onClick(View v)
																						{
																							Intent intent;
																							switch(v.getId())
																							{
																								case R.id.btn_back:
																									back();
																									break;
																								case R.id.btn_more:
																									selectOptionMethod();
																									break;
																								case R.id.rl_collections:
																									intent = new Intent(mBaseActivity,
																											CourseActivity.class);
																									// Both popup entries open CourseActivity and differ
																									// only in the ErrFavActivity type constant; each
																									// also closes the popup.
																									intent.putExtra("extra_type", ErrFavActivity.TYPE_COLLECTS);
																									startActivity(intent);
																									mPopupWindow.dismiss();
																									break;
																								case R.id.rl_errors:
																									intent = new Intent(mBaseActivity,
																											CourseActivity.class);
																									intent.putExtra("extra_type", ErrFavActivity.TYPE_ERRS);
																									startActivity(intent);
																									mPopupWindow.dismiss();
																									break;
																								default:
																									break;
																							}
																						}
																					};

	/** 刷新科目列表 */
	private void refreshCourses(boolean isRequestWeb)
	{
		// Reads stored courses for key 0. When nothing is stored, the request shows the loading
		// view; otherwise the cached tabs appear at once while a silent refresh runs.
		List<CourseEntity> courseEntitys = CourseSet.getCourseEntitys(mBaseActivity, 0);
		if(isRequestWeb)
		{
			requestCourses(courseEntitys.size() <= 0);
		}
		
		if(courseEntitys.size() > 0)
		{
			refreshCourses(courseEntitys);	
		}
		
		// The more button stays hidden until at least one course exists.
		findViewById(R.id.btn_more).setVisibility(courseEntitys.size() <= 0 ? View.INVISIBLE : View.VISIBLE);
	}
	
	/** 刷新科目界面 */
	private void refreshCourses(List<CourseEntity> courses)
	{
		RadioGroup courseRG = findViewById(R.id.rg_courses);
		courseRG.removeAllViews();

		// With one course the tab bar is hidden but still built and checked, so its papers still
		// load.
		if(courses.size() <= 1)
		{
			courseRG.setVisibility(View.GONE);
		}

		int screenWidth = NormalUtil.getScreenWidth(mBaseActivity);
		// Up to three tabs share the screen width: 1080 px with 5 courses gives 360 px each, with
		// the rest scrolling, and 2 courses gives 540 px. The list must be non-empty or this
		// divides by zero; the caller only passes a non-empty list.
		int maxFixedItem = courses.size() > 3 ? 3 : courses.size();
		int width = screenWidth / maxFixedItem;

		for(int i = 0; i < courses.size(); i++)
		{
			CourseEntity courseEntity = courses.get(i);
			RadioButton rb = (RadioButton) mLayoutInflater.inflate(R.layout.item_ssx_course_tab, null);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			rb.setLayoutParams(params);
			rb.setText(courseEntity.getCourseName());
			rb.setTag("" + courseEntity.getCourseID());
			courseRG.addView(rb);
		}

		// More than three tabs overflow, so the right scroll arrow starts visible.
		if(courses.size() > 3)
		{
			findViewById(R.id.iv_arrow_right).setVisibility(View.VISIBLE);
		}

		((RadioButton) courseRG.getChildAt(0)).setChecked(true);
	}

	/** 刷新试题列表 */
	private void refreshTestPapers(long courseId)
	{
		RadioGroup courseRG = findViewById(R.id.rg_courses);
		RadioButton checkedRB = findViewById(courseRG.getCheckedRadioButtonId());
		// Renders only if courseId is still the checked tab; a reply for a tab the user has left
		// stays cached but is not shown.
		long id = Long.parseLong(checkedRB.getTag().toString());
		if(id != courseId)
		{
			return;
		}

		// Cached course: hide the spinner, and show the empty view when its list has no papers.
		if(mTestPaperMap.containsKey("" + courseId))
		{
			findViewById(R.id.pb).setVisibility(View.INVISIBLE);
			List<TestPaperEntity> testPapers = mTestPaperMap.get(courseId + "");
			findViewById(R.id.rl_empty).setVisibility((testPapers.isEmpty() ? View.VISIBLE : View.INVISIBLE));
			mTestPaperListAdapter.setTestPapers(testPapers);
		}
		else
		{
			// Not cached: show the spinner, clear the stale list and fetch; the reply comes back
			// through refreshTestPapers.
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_empty).setVisibility(View.INVISIBLE);
			mTestPaperListAdapter.clearTestPapers();
			requestPaperListByCourse(courseId);
		}
	}

	/** 获取科目 */
	private void requestCourses(boolean isShowLoadingView)
	{
		if(isShowLoadingView)
		{
			showLoadingView();
		}

		String token = GlobalManager.getToken(mBaseActivity);
		GetGradeCourseRequest request = new GetGradeCourseRequest(CourseListEntity.class, token, 0);
		// The reply is tagged with type 0 and the loading-view flag, which broadcastHttp checks
		// through getType and isEmpty.
		GetGradeCourseResponse broadcast = new GetGradeCourseResponse(0, isShowLoadingView);
		HttpManager.startRequest(mBaseActivity, request, broadcast);
	}

	/**
	 * 请求该科目下的试题列表
	 */
	private void requestPaperListByCourse(long courseId)
	{
		// Only teachers get the full loading view; students see the per-list pb spinner instead.
		if(XxtUtil.isTeacherAccount(mBaseActivity))
		{
			showLoadingView();
		}

		String token = GlobalManager.getToken(mBaseActivity);
		GetPaperListRequest request = new GetPaperListRequest(TestPaperListEntity.class, 
				token, courseId, 10, -1);
		// The reply carries courseId so the result is stored under the right course in
		// mTestPaperMap.
		GetPaperListResponse broadcast = new GetPaperListResponse(courseId);
		HttpManager.startRequest(mBaseActivity, request, broadcast);
	}

	/**
	 * 收到系统广播
	 */
	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		// 获取科目
		if(httpResponse instanceof GetGradeCourseResponse)
		{
			GetGradeCourseResponse broadcast = (GetGradeCourseResponse) httpResponse;
			// Only replies of type 0 with isEmpty() true go on; others return without touching the
			// views or the loading view.
			if(broadcast.getType() != 0)
			{
				return;
			}
			
			if(!broadcast.isEmpty())
			{
				return;
			}
			
			if(httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				CourseListEntity courseListEntity = (CourseListEntity) httpResponse.getBaseEntity();
				if(courseListEntity.getCode() == 0)
				{
					// On success the tabs are rebuilt from the local course store without sending
					// another request.
					refreshCourses(false);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, courseListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
		// 获取试题列表
		else if(httpResponse instanceof GetPaperListResponse)
		{
			if(httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				TestPaperListEntity recv = (TestPaperListEntity) httpResponse.getBaseEntity();
				if(recv.getCode() == 0)
				{
					// Teachers replace the whole list. Students cache the list by course and then
					// call refreshTestPapers, which shows it only if that course is still checked.
					if(XxtUtil.isTeacherAccount(mBaseActivity))
					{
						mTestPapers = recv.getTestPapers();
						findViewById(R.id.rl_empty).setVisibility(mTestPapers.isEmpty() ? View.VISIBLE : View.INVISIBLE);
						mTestPaperListAdapter.setTestPapers(mTestPapers);
					}
					else
					{
						GetPaperListResponse broadcast = (GetPaperListResponse) httpResponse;
						mTestPaperMap.put(broadcast.getCourseId() + "", recv.getTestPapers());
						refreshTestPapers(broadcast.getCourseId());
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, recv.getErrReason());
					// The cache is not updated on failure, so selecting the tab again retries the
					// request.
					findViewById(R.id.pb).setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
				findViewById(R.id.pb).setVisibility(View.INVISIBLE);
			}

			dismissLoadingView();
		}
		// 提交
		else if(httpResponse instanceof SubmitPaperResponse)
		{
			BaseEntity entity = httpResponse.getBaseEntity();
			if(httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				if(entity.getCode() == 0)
				{
					// Assumes a tab is checked; the reloaded list overwrites that course's cache
					// entry through the paper-list branch.
					RadioGroup courseRG = findViewById(R.id.rg_courses);
					RadioButton checkedRB = findViewById(courseRG.getCheckedRadioButtonId());
					long courseId = Long.parseLong(checkedRB.getTag().toString());
					requestPaperListByCourse(courseId);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
		}
	}

	/**
	 * 展示选项方法
	 */
	private void selectOptionMethod() {
		View v = findViewById(R.id.btn_more);
		// Shows the popup under btn_more, moved up by 10 px.
		mPopupWindow.showAsDropDown(v, 0, -10);
	}
}
