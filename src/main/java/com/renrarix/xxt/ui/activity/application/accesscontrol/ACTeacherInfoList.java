/*
 * Shows a teacher's access-control applications in two tabbed pull-to-refresh lists, one for
 * unprocessed and one for processed items. It draws on one of three server list families, chosen
 * by the reserve type passed in the launching Intent. The radio group picks the visible tab and
 * starts a load, pull-to-refresh reloads a tab from its start, and scrolling to the footer asks
 * for the next page keyed by the last row's apply ID. Each list request started here is handled in
 * broadcastHttp, which appends or replaces rows in the shared lists and hands them to that tab's
 * adapter, while a single mLoading flag lets only one list request run at a time across both tabs.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoListEntity;
import com.renrarix.xxt.http.request.accesscontrol.GetTeacherApplyProcessedListRequest;
import com.renrarix.xxt.http.request.accesscontrol.GetTeacherApplyUnProcessedListRequest;
import com.renrarix.xxt.http.request.accesscontrol.GetTeacherOtherProcessedListRequest;
import com.renrarix.xxt.http.request.accesscontrol.GetTeacherOtherUnProcessedListRequest;
import com.renrarix.xxt.http.request.accesscontrol.GetTeacherStudentProcessedListRequest;
import com.renrarix.xxt.http.request.accesscontrol.GetTeacherStudentUnProcessedListRequest;
import com.renrarix.xxt.http.response.accesscontrol.ApplyIsConfirmedResponse;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmApplyTimeResponse;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmOtherInResponse;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmStudentInResponse;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmStudentOutResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetTeacherApplyProcessedListResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetTeacherApplyUnProcessedListResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetTeacherOtherProcessedListResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetTeacherOtherUnProcessedListResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetTeacherStudentProcessedListResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetTeacherStudentUnProcessedListResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherApplyIsReadResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherOtherIsConfirmedResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherOtherIsReadResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherStudentOutInIsReadResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.ACTeacherApplyAdapter;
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

/**
 * Tabs are addressed by index throughout: 0 is the unprocessed list backed by mApplyNotFinishInfos
 * and 1 is the processed list backed by mApplyFinishInfos, matching the child order of rl_content.
 */
public class ACTeacherInfoList extends BaseActivity {

	/**
	 * Intent extra holding one of the TYPE_RESERVE_* values; when it is absent, initDatas falls
	 * back to TYPE_RESERVE_PERSON. Any other value matches no request branch, so no list is ever
	 * loaded.
	 */
	public static final String EXTRA_RESERVE_TYPE = "extra_reserve_type";

	/**
	 * 未办理 0
	 */
	public static final int TYPE_NOT_FINISH = 0;

	/**
	 * 已经办理 1
	 */
	public static final int TYPE_FINISH = 1;

	/**
	 * 我的预约 0
	 */
	public static final int TYPE_RESERVE_PERSON = 0;

	/**
	 * 我的访客 1
	 */
	public static final int TYPE_RESERVE_VISITOR = 1;

	/**
	 * 学生进出审批 2
	 */
	public static final int TYPE_RESERVE_STUDENT = 2;

	/**
	 * Read once in onCreate; it selects the request and response classes and the mode number given
	 * to the adapter, which is 0, 1 or 2, the same as this value.
	 */
	private int reserveType;

	/**
	 * Set just before a list request is started and cleared only when one of the six list
	 * responses is handled, on success or failure; while it is set, every request method returns
	 * at once, for either tab.
	 */
	private boolean mLoading;

	// 未处理
	private List<ApplyInfoEntity> mApplyNotFinishInfos = new ArrayList<ApplyInfoEntity>();
	// 已处理
	private List<ApplyInfoEntity> mApplyFinishInfos = new ArrayList<ApplyInfoEntity>();

	/**
	 * One ApplyItem per child of rl_content, added in child order by initViews, so get(0) and
	 * get(1) must exist before any request or listener touches them.
	 */
	private List<ApplyItem> mApplyItemList = new ArrayList<ApplyItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_teacher_info_list);

		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
	}

	/**
	 * Must run before initViews, because initViews ends by checking a tab, which synchronously
	 * fires the radio listener and starts a request that depends on reserveType.
	 */
	private void initDatas() {
		reserveType = getIntent().getIntExtra(EXTRA_RESERVE_TYPE,
				TYPE_RESERVE_PERSON);
	}

	/**
	 * Builds the per-tab views first and only then registers the radio listener and checks the
	 * first tab, so the first load runs with mApplyItemList already populated.
	 */
	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

		// Each child of rl_content must be a ViewGroup whose first child is a
		// PullToRefreshListView; the loop index i becomes that tab's index for its refresh and
		// scroll listeners.
		ViewGroup vg = findViewById(R.id.rl_content);
		for (int i = 0; i < vg.getChildCount(); i++) {
			ViewGroup childVg = (ViewGroup) vg.getChildAt(i);
			ApplyItem item = new ApplyItem();
			item.ptrl = (PullToRefreshListView) childVg.getChildAt(0);
			item.ptrl.setOnRefreshListener(new MyOnRefreshListener(i));
			item.lv = item.ptrl.getRefreshableView();
			// The footer is the paging marker: it is attached only while more rows may exist, and
			// onScroll loads the next page only while it is shown.
			item.foot = mLayoutInflater.inflate(R.layout.item_list_head, null);
			// Adding the footer before setAdapter and removing it right after is the usual
			// ListView pattern for older Android versions, where footers could only be added
			// before an adapter was set; afterwards addFooterView can be called at any time.
			item.lv.addFooterView(item.foot);
			item.adapter = new ACTeacherApplyAdapter(mBaseActivity);
			item.lv.setAdapter(item.adapter);
			item.lv.removeFooterView(item.foot);
			mApplyItemList.add(item);
			// Set after the item is in mApplyItemList, since onScroll reads
			// mApplyItemList.get(mType).
			item.lv.setOnScrollListener(new mOnScrollListener(i));
		}

		RadioGroup rg = findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(mOnCheckedChangeListener);

		RadioButton rb = findViewById(R.id.rb_not_finish);
		rb.setChecked(true);
	}

	/**
	 * Per-tab view bundle: the pull-to-refresh wrapper, its inner ListView, the paging footer and
	 * the ACTeacherApplyAdapter that draws the rows.
	 */
	public class ApplyItem {
		private PullToRefreshListView ptrl;
		private ListView lv;
		private View foot;
		private BaseAdapter adapter;
	}

	/**
	 * Hides both lists, shows the chosen one, then asks for data with refresh set to whether that
	 * tab's backing list is empty.
	 */
	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			ViewGroup vg = findViewById(R.id.rl_content);
			for (int i = 0; i < vg.getChildCount(); i++) {
				ViewGroup childVg = (ViewGroup) vg.getChildAt(i);
				childVg.setVisibility(View.INVISIBLE);
			}

			// Example: on first show the list is empty, so refresh is true and a cursor of 0
			// fetches the first page; returning to a tab that already holds 10 rows passes false,
			// so the request asks for the page after the last row's apply ID and appends it. If
			// another list load is running, mLoading makes the call return without loading.
			switch (checkedId) {
			case R.id.rb_not_finish:
				ViewGroup childVg2 = (ViewGroup) vg.getChildAt(0);
				childVg2.setVisibility(View.VISIBLE);
				if (reserveType == TYPE_RESERVE_PERSON) {
					requestGetApplyUnProcessed(mApplyNotFinishInfos.size() <= 0);
				} else if (reserveType == TYPE_RESERVE_VISITOR) {
					requestGetTeacherOtherUnProcessed(mApplyNotFinishInfos
							.size() <= 0);
				} else if (reserveType == TYPE_RESERVE_STUDENT) {
					requestGetStudentUnProcessed(mApplyNotFinishInfos.size() <= 0);
				}
				break;
			case R.id.rb_finish:
				ViewGroup childVg3 = (ViewGroup) vg.getChildAt(1);
				childVg3.setVisibility(View.VISIBLE);

				if (reserveType == TYPE_RESERVE_PERSON) {
					requestGetApplyProcessed(mApplyFinishInfos.size() <= 0);
				} else if (reserveType == TYPE_RESERVE_VISITOR) {
					requestGetTeacherOtherProcessed(mApplyFinishInfos
							.size() <= 0);
				} else if (reserveType == TYPE_RESERVE_STUDENT) {
					requestGetStudentProcessed(mApplyFinishInfos.size() <= 0);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pull-to-refresh handler for one tab; type is the tab index, 0 unprocessed or 1 processed,
	 * and each refresh reloads that tab from its first page.
	 */
	public class MyOnRefreshListener implements PullToRefreshBaseView.OnRefreshListener {

		private int type;

		public MyOnRefreshListener(int type) {
			this.type = type;
		}

		@Override
		public void onRefresh() {
			// While another load runs, the request methods would return without sending anything,
			// so the refresh indicator is closed here at once instead of being left spinning.
			if (mLoading) {
				mApplyItemList.get(type).ptrl.onRefreshComplete();
				return;
			}
			switch (type) {
			case 0:
				if (reserveType == TYPE_RESERVE_PERSON) {
					requestGetApplyUnProcessed(true);
				} else if (reserveType == TYPE_RESERVE_VISITOR) {
					requestGetTeacherOtherUnProcessed(true);
				} else if (reserveType == TYPE_RESERVE_STUDENT) {
					requestGetStudentUnProcessed(true);
				}
				break;
			case 1:
				if (reserveType == TYPE_RESERVE_PERSON) {
					requestGetApplyProcessed(true);
				} else if (reserveType == TYPE_RESERVE_VISITOR) {
					requestGetTeacherOtherProcessed(true);
				} else if (reserveType == TYPE_RESERVE_STUDENT) {
					requestGetStudentProcessed(true);
				}
				break;
			default:
				break;
			}
		}

	}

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

	/** The processed list is loaded again from its start when its tab is shown. */
	private void clearProcessed() {
		// Emptying the list makes the size check in onCheckedChanged pass true, so the reload uses
		// a cursor of 0; the notify redraws tab 1 right away.
		mApplyFinishInfos.clear();
		mApplyItemList.get(1).adapter.notifyDataSetChanged();
	}

	/**
	 * Loads one page of the person-type unprocessed list for tab 0. With refresh false and rows
	 * present, the cursor is the last row's apply ID and the footer stays attached as a loading
	 * marker; otherwise the cursor is 0 and the footer is dropped until a response shows a full
	 * page.
	 */
	private void requestGetApplyUnProcessed(boolean refresh) {
		if (mLoading) {
			return;
		}

		mLoading = true;

		// 0 is the first-page cursor; broadcastHttp reads it back from the response and treats 0
		// as replace rather than append.
		long applyId = 0l;
		if (mApplyNotFinishInfos != null && mApplyNotFinishInfos.size() > 0
				&& !refresh) {
			applyId = mApplyNotFinishInfos.get(mApplyNotFinishInfos.size() - 1)
					.getApplyID();
			// Removing before adding keeps exactly one copy of the footer attached, whether or not
			// it was already there.
			mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);
			mApplyItemList.get(0).lv.addFooterView(mApplyItemList.get(0).foot);
		} else {
			mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);
		}

		// The response object is built with the same applyId so broadcastHttp can tell a first
		// page from a following one when the result arrives.
		GetTeacherApplyUnProcessedListRequest request = new GetTeacherApplyUnProcessedListRequest(
				ApplyInfoListEntity.class,
				GlobalManager.getToken(mBaseActivity), applyId);
		GetTeacherApplyUnProcessedListResponse response = new GetTeacherApplyUnProcessedListResponse(
				applyId);
		// The outcome is handled in broadcastHttp, which is where mLoading is cleared again.
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Same paging steps as requestGetApplyUnProcessed, but for the person-type processed list: the
	 * cursor comes from mApplyFinishInfos and the footer belongs to tab 1.
	 */
	private void requestGetApplyProcessed(boolean refresh) {
		if (mLoading) {
			return;
		}

		mLoading = true;

		long applyId = 0l;
		if (mApplyFinishInfos != null && mApplyFinishInfos.size() > 0
				&& !refresh) {
			applyId = mApplyFinishInfos.get(mApplyFinishInfos.size() - 1)
					.getApplyID();
			mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);
			mApplyItemList.get(1).lv.addFooterView(mApplyItemList.get(1).foot);
		} else {
			mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);
		}

		GetTeacherApplyProcessedListRequest request = new GetTeacherApplyProcessedListRequest(
				ApplyInfoListEntity.class,
				GlobalManager.getToken(mBaseActivity), applyId);
		GetTeacherApplyProcessedListResponse response = new GetTeacherApplyProcessedListResponse(
				applyId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Visitor-type unprocessed list for tab 0; cursor and footer handling are the same as in
	 * requestGetApplyUnProcessed.
	 */
	private void requestGetTeacherOtherUnProcessed(boolean refresh) {
		if (mLoading) {
			return;
		}

		mLoading = true;

		long applyId = 0l;
		if (mApplyNotFinishInfos != null && mApplyNotFinishInfos.size() > 0
				&& !refresh) {
			applyId = mApplyNotFinishInfos.get(mApplyNotFinishInfos.size() - 1)
					.getApplyID();
			mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);
			mApplyItemList.get(0).lv.addFooterView(mApplyItemList.get(0).foot);
		} else {
			mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);
		}

		GetTeacherOtherUnProcessedListRequest request = new GetTeacherOtherUnProcessedListRequest(
				ApplyInfoListEntity.class,
				GlobalManager.getToken(mBaseActivity), applyId);
		GetTeacherOtherUnProcessedListResponse response = new GetTeacherOtherUnProcessedListResponse(
				applyId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Visitor-type processed list for tab 1, sharing mApplyFinishInfos with the other processed
	 * variants.
	 */
	private void requestGetTeacherOtherProcessed(boolean refresh) {
		if (mLoading) {
			return;
		}

		mLoading = true;

		long applyId = 0l;
		if (mApplyFinishInfos != null && mApplyFinishInfos.size() > 0
				&& !refresh) {
			applyId = mApplyFinishInfos.get(mApplyFinishInfos.size() - 1)
					.getApplyID();
			mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);
			mApplyItemList.get(1).lv.addFooterView(mApplyItemList.get(1).foot);
		} else {
			mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);
		}

		GetTeacherOtherProcessedListRequest request = new GetTeacherOtherProcessedListRequest(
				ApplyInfoListEntity.class,
				GlobalManager.getToken(mBaseActivity), applyId);
		GetTeacherOtherProcessedListResponse response = new GetTeacherOtherProcessedListResponse(
				applyId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Student-type unprocessed list for tab 0, paged by the last row's apply ID in
	 * mApplyNotFinishInfos.
	 */
	private void requestGetStudentUnProcessed(boolean refresh) {
		if (mLoading) {
			return;
		}

		mLoading = true;

		long applyId = 0l;
		if (mApplyNotFinishInfos != null && mApplyNotFinishInfos.size() > 0
				&& !refresh) {
			applyId = mApplyNotFinishInfos.get(mApplyNotFinishInfos.size() - 1)
					.getApplyID();
			mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);
			mApplyItemList.get(0).lv.addFooterView(mApplyItemList.get(0).foot);
		} else {
			mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);
		}

		GetTeacherStudentUnProcessedListRequest request = new GetTeacherStudentUnProcessedListRequest(
				ApplyInfoListEntity.class,
				GlobalManager.getToken(mBaseActivity), applyId);
		GetTeacherStudentUnProcessedListResponse response = new GetTeacherStudentUnProcessedListResponse(
				applyId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Student-type processed list for tab 1, paged by the last row's apply ID in
	 * mApplyFinishInfos.
	 */
	private void requestGetStudentProcessed(boolean refresh) {
		if (mLoading) {
			return;
		}

		mLoading = true;

		long applyId = 0l;
		if (mApplyFinishInfos != null && mApplyFinishInfos.size() > 0
				&& !refresh) {
			applyId = mApplyFinishInfos.get(mApplyFinishInfos.size() - 1)
					.getApplyID();
			mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);
			mApplyItemList.get(1).lv.addFooterView(mApplyItemList.get(1).foot);
		} else {
			mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);
		}

		GetTeacherStudentProcessedListRequest request = new GetTeacherStudentProcessedListRequest(
				ApplyInfoListEntity.class,
				GlobalManager.getToken(mBaseActivity), applyId);
		GetTeacherStudentProcessedListResponse response = new GetTeacherStudentProcessedListResponse(
				applyId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Dispatches each finished request by its response class. The six list branches merge a page
	 * into the matching backing list, rebind the tab's adapter with a mode number equal to
	 * reserveType, set the footer by page size, clear mLoading and close the refresh indicator.
	 * The read and confirm branches, on success, reload the unprocessed tab and empty the
	 * processed tab. A failure of either kind shows a toast with the task error message or the
	 * server's errReason.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetTeacherApplyUnProcessedListResponse) {
			GetTeacherApplyUnProcessedListResponse rsp = (GetTeacherApplyUnProcessedListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				ApplyInfoListEntity entity = (ApplyInfoListEntity) response
						.getBaseEntity();
				if (entity.getCode() == 0) {
					List<ApplyInfoEntity> infos = entity.getApplyInfos();
					// A response built with cursor 0 is a first page, so the old rows are dropped
					// before the new ones are added; any other cursor appends. Example: 10 rows
					// held with last ID 57, and the page after 57 brings 4 more, giving 14 rows.
					if (rsp.getApplyId() == 0l) {
						mApplyNotFinishInfos.clear();
					}
					mApplyNotFinishInfos.addAll(infos);
					((ACTeacherApplyAdapter) mApplyItemList.get(0).adapter)
							.setApplyInfos(mApplyNotFinishInfos, 0);
					// The footer is detached first so the size check below alone decides whether
					// it shows; a page of at least 10 rows is taken to mean more may follow, so 10
					// rows re-attach it, while 4 leave it off and stop onScroll from paging.
					mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);

					if (entity.getApplyInfos().size() >= 10) {
						mApplyItemList.get(0).lv.addFooterView(mApplyItemList.get(0).foot);
					}

				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
			// Cleared on success and on both kinds of failure, so a failed load does not block
			// later requests.
			mLoading = false;
			mApplyItemList.get(0).ptrl.onRefreshComplete();
		} else if (response instanceof GetTeacherApplyProcessedListResponse) {
			GetTeacherApplyProcessedListResponse rsp = (GetTeacherApplyProcessedListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				ApplyInfoListEntity entity = (ApplyInfoListEntity) response
						.getBaseEntity();
				if (entity.getCode() == 0) {
					List<ApplyInfoEntity> infos = entity.getApplyInfos();
					if (rsp.getApplyId() == 0l) {
						mApplyFinishInfos.clear();
					}
					mApplyFinishInfos.addAll(infos);
					((ACTeacherApplyAdapter) mApplyItemList.get(1).adapter)
							.setApplyInfos(mApplyFinishInfos, 0);
					mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);

					if (entity.getApplyInfos().size() >= 10) {
						mApplyItemList.get(1).lv.addFooterView(mApplyItemList.get(1).foot);
					}

				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
			mLoading = false;
			mApplyItemList.get(1).ptrl.onRefreshComplete();
		} else if (response instanceof TeacherApplyIsReadResponse) {
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					requestGetApplyUnProcessed(true);
					clearProcessed();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
		} else if (response instanceof ConfirmApplyTimeResponse
				|| response instanceof ApplyIsConfirmedResponse) {
			// Person-type time confirmation and confirmation results share one branch with the
			// same reload-and-clear steps as the read result.
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					requestGetApplyUnProcessed(true);
					clearProcessed();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
		} else if (response instanceof GetTeacherOtherUnProcessedListResponse) {
			// Visitor-type unprocessed page for tab 0, merged as in the first branch but bound
			// with adapter mode 1.
			GetTeacherOtherUnProcessedListResponse rsp = (GetTeacherOtherUnProcessedListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				ApplyInfoListEntity entity = (ApplyInfoListEntity) response
						.getBaseEntity();
				if (entity.getCode() == 0) {
					List<ApplyInfoEntity> infos = entity.getApplyInfos();
					if (rsp.getApplyId() == 0l) {
						mApplyNotFinishInfos.clear();
					}
					mApplyNotFinishInfos.addAll(infos);
					((ACTeacherApplyAdapter) mApplyItemList.get(0).adapter)
							.setApplyInfos(mApplyNotFinishInfos, 1);
					mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);

					if (entity.getApplyInfos().size() >= 10) {
						mApplyItemList.get(0).lv.addFooterView(mApplyItemList.get(0).foot);
					}

				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
			mLoading = false;
			mApplyItemList.get(0).ptrl.onRefreshComplete();
		} else if (response instanceof GetTeacherOtherProcessedListResponse) {
			// Visitor-type processed page for tab 1, merged the same way and bound with adapter
			// mode 1.
			GetTeacherOtherProcessedListResponse rsp = (GetTeacherOtherProcessedListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				ApplyInfoListEntity entity = (ApplyInfoListEntity) response
						.getBaseEntity();
				if (entity.getCode() == 0) {
					List<ApplyInfoEntity> infos = entity.getApplyInfos();
					if (rsp.getApplyId() == 0l) {
						mApplyFinishInfos.clear();
					}
					mApplyFinishInfos.addAll(infos);
					((ACTeacherApplyAdapter) mApplyItemList.get(1).adapter)
							.setApplyInfos(mApplyFinishInfos, 1);
					mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);

					if (entity.getApplyInfos().size() >= 10) {
						mApplyItemList.get(1).lv.addFooterView(mApplyItemList.get(1).foot);
					}

				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
			mLoading = false;
			mApplyItemList.get(1).ptrl.onRefreshComplete();
		} else if (response instanceof TeacherOtherIsReadResponse) {
			// A successful visitor read result reloads the visitor unprocessed rows and empties
			// the processed tab.
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					requestGetTeacherOtherUnProcessed(true);
					clearProcessed();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
		} else if (response instanceof GetTeacherStudentUnProcessedListResponse) {
			// Student-type unprocessed page for tab 0, bound with adapter mode 2.
			GetTeacherStudentUnProcessedListResponse rsp = (GetTeacherStudentUnProcessedListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				ApplyInfoListEntity entity = (ApplyInfoListEntity) response
						.getBaseEntity();
				if (entity.getCode() == 0) {
					List<ApplyInfoEntity> infos = entity.getApplyInfos();
					if (rsp.getApplyId() == 0l) {
						mApplyNotFinishInfos.clear();
					}
					mApplyNotFinishInfos.addAll(infos);
					((ACTeacherApplyAdapter) mApplyItemList.get(0).adapter)
							.setApplyInfos(mApplyNotFinishInfos, 2);
					mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);

					if (entity.getApplyInfos().size() >= 10) {
						mApplyItemList.get(0).lv.addFooterView(mApplyItemList.get(0).foot);
					}

				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
			mLoading = false;
			mApplyItemList.get(0).ptrl.onRefreshComplete();
		} else if (response instanceof GetTeacherStudentProcessedListResponse) {
			// Student-type processed page for tab 1, bound with adapter mode 2.
			GetTeacherStudentProcessedListResponse rsp = (GetTeacherStudentProcessedListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				ApplyInfoListEntity entity = (ApplyInfoListEntity) response
						.getBaseEntity();
				if (entity.getCode() == 0) {
					List<ApplyInfoEntity> infos = entity.getApplyInfos();
					if (rsp.getApplyId() == 0l) {
						mApplyFinishInfos.clear();
					}
					mApplyFinishInfos.addAll(infos);
					((ACTeacherApplyAdapter) mApplyItemList.get(1).adapter)
							.setApplyInfos(mApplyFinishInfos, 2);
					mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);

					if (entity.getApplyInfos().size() >= 10) {
						mApplyItemList.get(1).lv.addFooterView(mApplyItemList.get(1).foot);
					}

				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
			mLoading = false;
			mApplyItemList.get(1).ptrl.onRefreshComplete();
		} else if (response instanceof TeacherStudentOutInIsReadResponse) {
			// A successful student read result reloads the student unprocessed rows and empties
			// the processed tab.
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					requestGetStudentUnProcessed(true);
					clearProcessed();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
		} else if (response instanceof ConfirmOtherInResponse
				|| response instanceof TeacherOtherIsConfirmedResponse) {
			// Both visitor confirmation results share this branch; on success the visitor
			// unprocessed list reloads and the processed tab is emptied.
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					requestGetTeacherOtherUnProcessed(true);
					clearProcessed();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
		} else if (response instanceof ConfirmStudentInResponse
				|| response instanceof ConfirmStudentOutResponse) {
			// Student entry and exit confirmations share one branch, and both reload the student
			// unprocessed list.
			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0) {
					requestGetStudentUnProcessed(true);
					clearProcessed();
				} else {
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}
		}
	}

	/**
	 * Endless-scroll listener for one tab; mType is the tab index and selects both the ApplyItem
	 * whose footer is checked and the request family that is paged.
	 */
	public class mOnScrollListener implements AbsListView.OnScrollListener {

		private int mType;

		public mOnScrollListener(int type) {
			mType = type;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True once the visible rows reach the second-to-last item. Example: 10 rows plus the
			// footer give totalItemCount 11; with firstVisibleItem 3 and 8 rows visible, 11 >= 10
			// holds. onScroll fires repeatedly while scrolling, so the mLoading check in the
			// request methods keeps this from starting more than one request.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
				// isShown is false when the footer is detached or any ancestor is not VISIBLE, so
				// a short last page, which removed the footer, or the hidden tab never triggers
				// paging.
				if (mApplyItemList.get(mType).foot.isShown()) {
					switch (mType) {
					case 0:
						if (reserveType == TYPE_RESERVE_PERSON) {
							requestGetApplyUnProcessed(false);
						} else if (reserveType == TYPE_RESERVE_VISITOR) {
							requestGetTeacherOtherUnProcessed(false);
						} else if (reserveType == TYPE_RESERVE_STUDENT) {
							requestGetStudentUnProcessed(false);
						}

						break;
					case 1:
						if (reserveType == TYPE_RESERVE_PERSON) {
							requestGetApplyProcessed(false);
						} else if (reserveType == TYPE_RESERVE_VISITOR) {
							requestGetTeacherOtherProcessed(false);
						} else if (reserveType == TYPE_RESERVE_STUDENT) {
							requestGetStudentProcessed(false);
						}
						break;
					default:
						break;
					}
				}
			}
		}

	}

}
