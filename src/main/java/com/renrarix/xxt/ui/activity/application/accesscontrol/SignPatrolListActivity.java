/*
 * Shows two paged lists of patrol tasks, today's and history, in stacked panes that a radio group
 * switches between, and starts QR-code or NFC check-ins from a popup menu. Each pane's views sit
 * in a PatrolItem at index 0 or 1, and its requests go through HttpManager. Results come back in
 * broadcastHttp, which replaces or extends the list, decides whether the loading footer stays, and
 * clears the pane's loading flag. The last loaded task ID is the paging cursor, and 0 means the
 * first page. A permission check at start decides whether the add-point button shows, and a banner
 * counts locally stored patrol records waiting for upload.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.patrol.PatrolInfoResultSet;
import com.renrarix.xxt.data.database.patrol.PatrolInfoSet;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolTaskEntity;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolTaskListEntity;
import com.renrarix.xxt.data.entity.accesscontrol.UserPowerEntity;
import com.renrarix.xxt.http.request.accesscontrol.CheckUserPowerRequest;
import com.renrarix.xxt.http.request.accesscontrol.GetPatrolRecordListRequest;
import com.renrarix.xxt.http.request.accesscontrol.GetTodayPatrolTaskListRequest;
import com.renrarix.xxt.http.response.accesscontrol.CheckUserPowerResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetPatrolRecordListResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetTodayPatrolTaskListResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.adapter.PatrolListAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshBaseView;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡更记录列表
 * 
 */
public class SignPatrolListActivity extends BaseActivity
{
	/**
	 * Values stored in mType; they also equal the pane indices used in mPatrolItemList and
	 * rl_content.
	 */
	public static final int TYPE_PATROL_TODAY = 0;
	public static final int TYPE_PATROL_HISTORY = 1;
	/**
	 * Intent extra key under which the NFC screen returns the content it read.
	 */
	public static final String EXTRA_ENTITY = "extra_entity";
	/**
	 * Request codes that onActivityResult uses to tell an NFC result from a QR scan result.
	 */
	public static final int REQUEST_NFC = 1;
	public static final int REQUEST_CODE = 2;

	/**
	 * Menu offering QR or NFC check-in; the window is dimmed when it shows and restored in its
	 * dismiss listener, so the two must stay paired.
	 */
	private PopupWindow mPopupWindow;

	/**
	 * Currently selected tab; refreshUploadState shows the upload banner only when this is
	 * TYPE_PATROL_HISTORY.
	 */
	private int mType;
	/**
	 * Set when a request for the pane starts and cleared only when its response reaches
	 * broadcastHttp, so any further request for the same pane is ignored while one is pending,
	 * including a pull-to-refresh reload.
	 */
	private boolean mTodayLoading;
	private boolean mHistoryLoading;
	/**
	 * Tasks loaded so far for each pane; the last element's task ID is the cursor for the next
	 * page.
	 */
	private List<PatrolTaskEntity> mPatrolTodays = new ArrayList<>();
	private List<PatrolTaskEntity> mPatrolHistorys = new ArrayList<>();
	/**
	 * Filled in initViews in the order of rl_content's children, so index 0 is today and index 1
	 * is history.
	 */
	private List<PatrolItem> mPatrolItemList = new ArrayList<>();// 巡更列表item
	/**
	 * Rebuilt by refreshUploadState from both local stores; only its size is used here.
	 */
	private List<PatrolInfoEntity> mPatrols = new ArrayList<>();
	/**
	 * Looked up each time the NFC option is chosen; null when the device has no NFC adapter.
	 */
	private NfcAdapter nfcAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_patrol_list);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		// initViews must run first: checking the today tab inside it fires the tab listener, which
		// already starts the first today request and needs mPatrolItemList to be filled.
		initViews();
		checkUserPower();
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_code).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_upload_count).setOnClickListener(mOnClickListener);
		ViewGroup rlContent = findViewById(R.id.rl_content);
		ViewGroup rlSub;
		// 初始化今日或历史View
		for (int i = 0; i < rlContent.getChildCount(); i++)
		{
			// Each child pane holds the empty-state image at position 0 and the pull-to-refresh
			// list at position 1.
			rlSub = (ViewGroup) rlContent.getChildAt(i);
			PatrolItem item = new PatrolItem();
			item.ptrl = ((PullToRefreshListView) rlSub.getChildAt(1));
			item.ptrl.setOnRefreshListener(new MyOnRefreshListener(i));
			item.iv = ((ImageView) rlSub.getChildAt(0));
			item.lv = item.ptrl.getRefreshableView();
			// The footer doubles as the loading row; the scroll listener checks whether it is
			// shown before asking for the next page.
			item.foot = mLayoutInflater.inflate(R.layout.item_list_head, null);
			// The footer is added before setAdapter so the ListView wraps the adapter in a way
			// that lets footers be added and removed later, then removed so the list starts with
			// none.
			item.lv.addFooterView(item.foot);
			item.adapter = new PatrolListAdapter(mBaseActivity);
			item.lv.setAdapter(item.adapter);
			item.lv.removeFooterView(item.foot);
			mPatrolItemList.add(item);
			item.lv.setOnScrollListener(new mOnScrollListener(i));
		}
		((RadioGroup) findViewById(R.id.rg)).setOnCheckedChangeListener(mOnCheckedChangeListener);
		((RadioButton) findViewById(R.id.rb_patrol_today)).setChecked(true);
		// 初始化pop
		mPopupWindow = new PopupWindow(mBaseActivity);
		View conView = mLayoutInflater.inflate(R.layout.item_patrol_pop, null);
		mPopupWindow.setContentView(conView);
		int width = getResources().getDimensionPixelSize(R.dimen.size90);
		int height = getResources().getDimensionPixelSize(R.dimen.size225);
		// A background drawable is set so that touches outside the popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Restores full opacity, undoing the 0.6 dimming applied when the popup opened.
				darkenBackground(1f);
			}
		});
		conView.findViewById(R.id.rl_code).setOnClickListener(mOnClickListener);
		conView.findViewById(R.id.rl_nfc).setOnClickListener(mOnClickListener);
	}

	/**
	 * true reloads both lists from their first page, while false only recounts pending uploads;
	 * the banner is refreshed in both cases.
	 */
	private void refreshData(boolean hasData)
	{
		if (hasData)
		{
			getTodayPatrolTaskList(true);
			getHistoryPatrolTaskList(true);
		}
		refreshUploadState();
	}

	private void refreshView()
	{
		// 判断有没权限增加巡更点
		View view = findViewById(R.id.btn_add);
		// Uses the flag cached by the power-check response, keyed by the device SN.
		view.setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity)) ? View.VISIBLE : View.GONE);
		view.setOnClickListener(mOnClickListener);
	}

	/**
	 * The pending count is the sum of both local stores, e.g. 2 unsent records plus 1 stored
	 * result shows "3"; the banner appears only on the history tab and only when that sum is above
	 * zero.
	 */
	private void refreshUploadState()
	{
		// 判断有没需要上传的巡更记录
		mPatrols.clear();
		List<PatrolInfoEntity> infosets = PatrolInfoSet.getPatrolInfoEntitys(mBaseActivity);
		for (PatrolInfoEntity ret : infosets)
		{
			mPatrols.add(ret);
		}
		List<PatrolInfoEntity> resultsets = PatrolInfoResultSet.getPatrolInfoEntitys(mBaseActivity);
		for (PatrolInfoEntity ret : resultsets)
		{
			mPatrols.add(ret);
		}
		((TextView) findViewById(R.id.tv_upload_count)).setText(getString(R.string.ac_patrol_upload_count, "" + mPatrols.size()));
		findViewById(R.id.rl_upload_count).setVisibility(mPatrols.size() > 0 && mType == TYPE_PATROL_HISTORY ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_add:
					Intent intent1 = new Intent(mBaseActivity, PatrolPointListActivity.class);
					startActivity(intent1);
					break;
				case R.id.rl_upload_count:
					// 跳转上传列表界面
					Intent intent = new Intent(mBaseActivity, PatrolUploadActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_code:
					// 打开巡更界面pop
					View view1 = findViewById(R.id.btn_code);
					// Drops the popup below the button, shifted 10 pixels up.
					mPopupWindow.showAsDropDown(view1, 0, -10);
					darkenBackground(0.6f);
					break;
				case R.id.rl_code:
					mPopupWindow.dismiss();
					// 二维码巡更
					if (PermissionManager.choseCameraCapture(mBaseActivity))
					{
						ScanUtil.startScan(mBaseActivity, REQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
					}
					break;
				case R.id.rl_nfc:
					// nfc巡更
					mPopupWindow.dismiss();
					nfcAdapter = NfcAdapter.getDefaultAdapter(mBaseActivity);
					// getNFCState chooses between a no-NFC message, a prompt to turn NFC on, or
					// opening the NFC reader.
					getNFCState();
					break;
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// All panes are hidden first, then the one matching the checked button is shown by
			// index.
			ViewGroup rlContent = findViewById(R.id.rl_content);
			ViewGroup rlSub;
			for (int i = 0; i < rlContent.getChildCount(); i++)
			{
				rlSub = (ViewGroup) rlContent.getChildAt(i);
				rlSub.setVisibility(View.INVISIBLE);
			}
			// The banner is hidden here and checked again by refreshUploadState at the end, after
			// mType has changed.
			findViewById(R.id.rl_upload_count).setVisibility(View.GONE);
			switch (checkedId)
			{
				case R.id.rb_patrol_today:
					mType = TYPE_PATROL_TODAY;
					rlSub = (ViewGroup) rlContent.getChildAt(0);
					rlSub.setVisibility(View.VISIBLE);
					// An empty list loads from the first page; a non-empty one passes false, which
					// requests the page after the last loaded task.
					getTodayPatrolTaskList(mPatrolTodays.size() > 0 ? false : true);
					break;
				case R.id.rb_patrol_history:
					mType = TYPE_PATROL_HISTORY;
					rlSub = (ViewGroup) rlContent.getChildAt(1);
					rlSub.setVisibility(View.VISIBLE);
					getHistoryPatrolTaskList(mPatrolHistorys.size() > 0 ? false : true);
					break;
			}
			refreshUploadState();
		}
	};

	private void checkUserPower()
	{
		// Asks the server whether the user holds the "PatrolPointList" power; the answer is
		// handled in broadcastHttp.
		CheckUserPowerRequest request = new CheckUserPowerRequest(UserPowerEntity.class, GlobalManager.getToken(mBaseActivity), "PatrolPointList");
		CheckUserPowerResponse response = new CheckUserPowerResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 获取今天巡更任务列表
	 * 
	 * @param reload 是否从头重新加载
	 */
	private void getTodayPatrolTaskList(boolean reload)
	{
		if (mTodayLoading == true)
		{
			return;
		}
		mTodayLoading = true;
		// 0 asks for the first page; otherwise the last loaded task's ID is sent so the server
		// returns the tasks after it.
		long id = 0;
		if ((mPatrolTodays != null) && (mPatrolTodays.size() > 0) && (reload == false))
		{
			PatrolTaskEntity task = mPatrolTodays.get(mPatrolTodays.size() - 1);
			id = task.getTaskID();
			// Removing before adding keeps at most one footer attached, so the loading row shows
			// while the next page is fetched.
			mPatrolItemList.get(0).lv.removeFooterView(mPatrolItemList.get(0).foot);
			mPatrolItemList.get(0).lv.addFooterView(mPatrolItemList.get(0).foot);
		}
		else
		{
			// For a full reload the footer is dropped until the response shows whether more pages
			// exist.
			mPatrolItemList.get(0).lv.removeFooterView(mPatrolItemList.get(0).foot);
		}
		GetTodayPatrolTaskListRequest request = new GetTodayPatrolTaskListRequest(PatrolTaskListEntity.class, GlobalManager.getToken(mBaseActivity), id);
		// The response keeps the cursor it was sent with, so broadcastHttp knows whether to
		// replace the list or append to it.
		GetTodayPatrolTaskListResponse response = new GetTodayPatrolTaskListResponse(id);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 获取历史巡更任务列表
	 * 
	 * @param reload 是否从头重新加载
	 */
	private void getHistoryPatrolTaskList(boolean reload)
	{
		if (mHistoryLoading == true)
		{
			return;
		}
		mHistoryLoading = true;
		// Paging works as in getTodayPatrolTaskList, using the history pane at index 1 and the
		// record list request.
		long id = 0;
		if ((mPatrolHistorys != null) && (mPatrolHistorys.size() > 0) && (reload == false))
		{
			PatrolTaskEntity task = mPatrolHistorys.get(mPatrolHistorys.size() - 1);
			id = task.getTaskID();
			mPatrolItemList.get(1).lv.removeFooterView(mPatrolItemList.get(1).foot);
			mPatrolItemList.get(1).lv.addFooterView(mPatrolItemList.get(1).foot);
		}
		else
		{
			mPatrolItemList.get(1).lv.removeFooterView(mPatrolItemList.get(1).foot);
		}
		GetPatrolRecordListRequest request = new GetPatrolRecordListRequest(PatrolTaskListEntity.class, GlobalManager.getToken(mBaseActivity), id);
		GetPatrolRecordListResponse response = new GetPatrolRecordListResponse(id);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 打开选择巡更过程操作界面
	 * 
	 * @param id 巡更点id
	 */
	private void ConfirmPatrolRecord(long id)
	{
		// Opens the screen for the scanned patrol point; the ID comes from the QR or NFC content.
		Intent intent = new Intent(mBaseActivity, PatrolUploadInfoActivity.class);
		intent.putExtra("extra_patrol_id", id);
		startActivity(intent);
	}

	@Override
	protected void broadcastPatrolPublishNew()
	{
		// A new record only changes the pending-upload count, so the lists are left as they are.
		refreshData(false);
	}

	@Override
	protected void broadcastPatrolPublishNewComplete()
	{
		// Once publishing completes, both lists reload from their first page and the count is
		// refreshed.
		refreshData(true);
	}

	@Override
	protected void broadcastPatrolPublishDelete()
	{
		refreshData(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled; any other result code does nothing.
		switch (resultCode)
		{
			case RESULT_OK:
				switch (requestCode)
				{
					case REQUEST_NFC:
						// 返回NFC读取的内容
						String nfcContent = data.getStringExtra(EXTRA_ENTITY);
						// The content must contain "001;" and its second ';'-separated field must
						// parse as a long, e.g. "001;42" gives ID 42; a missing field or a
						// non-number shows the NFC error instead.
						if ((StringUtil.isEmpty(nfcContent) == false) && nfcContent.contains("001;"))
						{
							try
							{
								ConfirmPatrolRecord(Long.parseLong(nfcContent.split(";")[1]));
							}
							catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
							{
								XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.nfc_err), false);
							}
						}
						else
						{
							XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.nfc_err), false);
						}
						break;
					case REQUEST_CODE:
						// 返回二维码的内容
						HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
						String qrContent = obj.originalValue;
						if ((StringUtil.isEmpty(qrContent) == false) && qrContent.contains("001;"))
						{
							try
							{
								ConfirmPatrolRecord(Long.parseLong(qrContent.split(";")[1]));
							}
							catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
							{
								XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
							}
						}
						else
						{
							XxtUtil.resultCodeInfo(mBaseActivity, getString(R.string.qrcode_err), false);
						}
						break;
				}
				break;
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Each response type carries its own cursor, so results for the two panes can arrive in
		// any order without mixing.
		if (response instanceof GetTodayPatrolTaskListResponse)
		{
			GetTodayPatrolTaskListResponse todayresponse = (GetTodayPatrolTaskListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PatrolTaskListEntity entity = (PatrolTaskListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					List<PatrolTaskEntity> points = entity.getPatrolTasks();
					// Cursor 0 means this is the first page, so earlier tasks are dropped before
					// the new ones are added.
					if (todayresponse.getPatrolId() == 0)
					{
						mPatrolTodays.clear();
					}
					mPatrolTodays.addAll(points);
					((PatrolListAdapter) mPatrolItemList.get(0).adapter).setPatrolPoints(mPatrolTodays, 0);
					mPatrolItemList.get(0).lv.removeFooterView(mPatrolItemList.get(0).foot);
					// A page of 10 or more tasks is taken to mean more may follow, so the footer
					// comes back; a shorter page leaves it off, which stops further paging from
					// the scroll listener.
					if (entity.getPatrolTasks().size() >= 10)
					{
						mPatrolItemList.get(0).lv.addFooterView(mPatrolItemList.get(0).foot);
					}
					// The empty-state image shows only when no tasks are loaded at all.
					mPatrolItemList.get(0).iv.setVisibility(mPatrolTodays.size() > 0 ? View.INVISIBLE : View.VISIBLE);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// Cleared on success and on both failure paths, so the pane can request again after an
			// error.
			mTodayLoading = false;
			mPatrolItemList.get(0).ptrl.onRefreshComplete();
		}
		else if (response instanceof GetPatrolRecordListResponse)
		{
			GetPatrolRecordListResponse historyresponse = (GetPatrolRecordListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PatrolTaskListEntity entity = (PatrolTaskListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					List<PatrolTaskEntity> points = entity.getPatrolTasks();
					// Same replace-or-append rule as the today list, applied to the history pane.
					if (historyresponse.getPatrolId() == 0)
					{
						mPatrolHistorys.clear();
					}
					mPatrolHistorys.addAll(points);
					((PatrolListAdapter) mPatrolItemList.get(1).adapter).setPatrolPoints(mPatrolHistorys, 1);
					mPatrolItemList.get(1).lv.removeFooterView(mPatrolItemList.get(1).foot);
					if (entity.getPatrolTasks().size() >= 10)
					{
						mPatrolItemList.get(1).lv.addFooterView(mPatrolItemList.get(1).foot);
					}
					mPatrolItemList.get(1).iv.setVisibility(mPatrolHistorys.size() > 0 ? View.INVISIBLE : View.VISIBLE);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			mHistoryLoading = false;
			mPatrolItemList.get(1).ptrl.onRefreshComplete();
		}
		else if (response instanceof CheckUserPowerResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				UserPowerEntity entity = (UserPowerEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// The power is granted only when the server returns exactly "True"; the result
					// is cached for the device SN before the add button is updated.
					ShareManager.setPatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity), entity.getPower().equals("True"));
					refreshView();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
		}
	}

	/**
	 * 今日或历史巡更列表的相关控件
	 */
	public class PatrolItem
	{
		private ImageView iv;
		private ListView lv;
		private PullToRefreshListView ptrl;
		private View foot;
		private BaseAdapter adapter;
	}

	/**
	 * 变暗窗口
	 * 
	 * @param backgroundAlpha 窗口透明度
	 */
	private void darkenBackground(Float backgroundAlpha)
	{
		// Sets the whole window's alpha; 0.6 dims it behind the popup and 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = backgroundAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * 获取nfc的开关状态
	 */
	private void getNFCState()
	{
		// Three outcomes: no adapter shows an alert with only a confirm button, a disabled adapter
		// offers to open the system NFC settings, and an enabled one opens PatrolNFCActivity,
		// whose result comes back with REQUEST_NFC.
		if (nfcAdapter == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.ac_patrol_nfc_err1);
			builder.setPositiveButton(R.string.confirm, null);
			builder.create().show();
		}
		else if ((nfcAdapter != null) && !nfcAdapter.isEnabled())
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
					startActivity(setNfc);
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.ac_patrol_nfc_err2);
			builder.setNegativeButton(R.string.cancel, null);
			builder.setPositiveButton(R.string.confirm, listener);
			builder.create().show();
		}
		else
		{
			Intent intent1 = new Intent(mBaseActivity, PatrolNFCActivity.class);
			startActivityForResult(intent1, REQUEST_NFC);
		}
	}

	/**
	 * Pull-to-refresh handler for one pane; type is the pane index, and a pull always reloads that
	 * pane from its first page.
	 */
	public class MyOnRefreshListener implements PullToRefreshBaseView.OnRefreshListener
	{
		private int type;

		public MyOnRefreshListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onRefresh()
		{
			switch (type)
			{
				case 0:
					getTodayPatrolTaskList(true);
					break;
				case 1:
					getHistoryPatrolTaskList(true);
					break;
			}
		}
	}

	/**
	 * Scroll handler that loads the next page of one pane; its mType is the pane index and hides
	 * the activity's own mType field.
	 */
	public class mOnScrollListener implements AbsListView.OnScrollListener
	{
		private int mType;

		public mOnScrollListener(int type)
		{
			this.mType = type;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Fires when the last visible row is within one row of the end, e.g. first item 5 plus
			// 6 visible gives 11, which meets 12 total minus 1.
			if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1))
			{
				// 底部“正在加载...”可见
				if (mPatrolItemList.get(mType).foot.isShown())
				{
					switch (mType)
					{
						case 0:
							getTodayPatrolTaskList(false);
							break;
						case 1:
							getHistoryPatrolTaskList(false);
							break;
					}
				}
			}
		}

	}
}
