/*
 * Lets the user search schools by text and returns the org code of the checked school as the
 * activity result. A search checks the text first: it must be non-empty, at least two characters
 * long and not an exact entry of the filter array. It then requests page 1 with page size 10.
 * Replies reach broadcastHttp, which replaces or extends mSchools and hands that list to the
 * adapter. The list footer marks that more pages may exist, and scrolling near the end while it is
 * shown calls loadMore for the next page of the last accepted search. mLoading, mPageSearchString
 * and mBaseEntity together keep one next-page request pending and drop later-page replies that no
 * longer match it.
 */
package com.renrarix.xxt.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.SchoolEntity;
import com.renrarix.xxt.data.entity.SchoolListEntity;
import com.renrarix.xxt.http.request.SchoolCodeRequest;
import com.renrarix.xxt.http.response.SchoolCodeResponse;
import com.renrarix.xxt.ui.adapter.SchoolCodeAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SchoolCodeActivity extends BaseActivity
{
	/**
	 * Attached to the list only after a full page; while attached and shown it triggers loadMore.
	 */
	private View mFoot;

	private ListView mListView;

	/**
	 * True from loadMore until a SchoolCodeResponse is handled, so scrolling cannot stack
	 * next-page requests.
	 */
	private boolean mLoading;

	/**
	 * Last accepted reply; its page index plus one gives the next page. It stays null until a
	 * reply is accepted, and loadMore depends on the footer appearing only after that.
	 */
	private BaseEntity mBaseEntity;

	/**
	 * Search text of the last accepted reply, reused by loadMore.
	 */
	private String mSearchString;

	/**
	 * Search text of the pending next-page request; when null, any reply for page 2 or later is
	 * discarded.
	 */
	private String mPageSearchString;

	private SchoolCodeAdapter mAdapter;

	/**
	 * Results accumulated across pages; the adapter receives this same list after each change.
	 */
	private List<SchoolEntity> mSchools = new ArrayList<SchoolEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_school_code);

		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initViews();
	}

	private void initViews()
	{
		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.btn_selected);
		// Selection stays disabled until a reply brings at least one school.
		view.setEnabled(false);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.ib_search_clear);
		view.setOnClickListener(mOnClickListener);
		view.setVisibility(View.INVISIBLE);

		findViewById(R.id.btn_search).setOnClickListener(mOnClickListener);

		mListView = findViewById(R.id.lv);
		view = findViewById(R.id.iv_empty);
		view.setVisibility(View.INVISIBLE);

		EditText editText = findViewById(R.id.et_search);
		editText.addTextChangedListener(mTextWatcher);

		// The footer is added before setAdapter and removed right after, because on older Android
		// versions footers can be added only before an adapter is set.
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);

		mAdapter = new SchoolCodeAdapter(mBaseActivity);
		mListView.setAdapter(mAdapter);

		mListView.removeFooterView(mFoot);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_search:
				doSearch();
				break;

			case R.id.ib_search_clear:
				clearSearch();
				break;

			case R.id.btn_selected:
				selectSchool();
				break;

			}
		}
	};

	private void doSearch()
	{
		EditText editText = findViewById(R.id.et_search);
		String string = editText.getText().toString().trim();
		if (StringUtil.isEmpty(string))
		{
			NormalUtil.showToast(mBaseActivity, R.string.school_code_search_hint);
			return;
		}

		// Counts the trimmed text, so "a" is rejected and "ab" passes.
		if (string.length() < 2)
		{
			NormalUtil.showToast(mBaseActivity, R.string.school_code_must_more_two_char);
			return;
		}

		// Only exact matches with a filter entry are rejected, and the message names the typed
		// text.
		String[] filters = this.getResources().getStringArray(R.array.school_code_char_filter);
		for (int index = 0; index < filters.length; index++)
		{
			if (string.equals(filters[index]))
			{
				string = getString(R.string.school_code_filter, string);
				NormalUtil.showToast(mBaseActivity, string);
				return;
			}
		}

		NormalUtil.hideSoftInput(mBaseActivity, editText);
		showLoadingView();
		// A new search starts at page 1, so a next-page reply still pending for the old search
		// must be ignored.
		mPageSearchString = null;
		startSearch(string, 1);
	}

	private void startSearch(String string, int pageIndex)
	{
		// The response keeps the search text so broadcastHttp can match the reply to the search
		// that asked for it.
		SchoolCodeRequest schoolCodeRequest = new SchoolCodeRequest(SchoolListEntity.class, string, 10, pageIndex);
		SchoolCodeResponse schoolCodeResponse = new SchoolCodeResponse(string);

		HttpManager.startRequest(mBaseActivity, schoolCodeRequest, schoolCodeResponse);
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		if (httpResponse instanceof SchoolCodeResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SchoolListEntity entity = (SchoolListEntity) httpResponse.getBaseEntity();
				if (entity.getCode() == 0)
				{
					String searchString = ((SchoolCodeResponse) httpResponse).getSearchString();
					// A later page is used only when it answers the page request still pending.
					if (entity.getPageIndex() > 1 && (mPageSearchString == null || !mPageSearchString.equals(searchString)
							|| entity.getPageIndex() != mBaseEntity.getPageIndex() + 1))
					{
						return;
					}
					mPageSearchString = null;

					mSearchString = searchString;
					mBaseEntity = entity;

					// Page 1 replaces the list and later pages append to it.
					if (entity.getPageIndex() == 1)
					{
						mSchools.clear();
					}
					mSchools.addAll(entity.getSchools());

					findViewById(R.id.iv_empty).setVisibility(mSchools.size() > 0 ? View.INVISIBLE : View.VISIBLE);
					findViewById(R.id.btn_selected).setEnabled(mSchools.size() > 0);
					mAdapter.setSchools(mSchools);

					// The footer is removed first so it is never attached twice, and re-added only
					// when the page came back full, such as 10 schools for page size 10; a shorter
					// page means no more results.
					mListView.removeFooterView(mFoot);

					if (entity.getSchools().size() >= entity.getPageSize())
					{
						mListView.addFooterView(mFoot);
					}
				} else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			} else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
			// Reset on every handled reply, including errors, so scrolling can request a page
			// again.
			mLoading = false;
		}
	}

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Fires when the visible rows reach within one item of the end; for example, rows from
			// 5 with 10 visible out of 16 items give 5+10 >= 15.
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 1)
			{
				// isShown is false while the footer is detached, so nothing is requested after a
				// short page.
				if (mFoot.isShown())
				{
					loadMore();
				}
			}
		}
	};

	private void loadMore()
	{
		if (mLoading)
		{
			return;
		}
		mLoading = true;

		mPageSearchString = mSearchString;
		// After page 2 is accepted, this asks for page 3 of the same text.
		startSearch(mSearchString, mBaseEntity.getPageIndex() + 1);
	}

	private void clearSearch()
	{
		EditText editText = findViewById(R.id.et_search);
		// Setting empty text also runs mTextWatcher, which resets the same screen state.
		editText.setText("");
		NormalUtil.showSoftInput(mBaseActivity, editText);

		mSchools.clear();
		mAdapter.setSchools(mSchools);
		mListView.removeFooterView(mFoot);
	}

	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Emptying the box clears the results and nulls mPageSearchString, so a pending
			// next-page reply is dropped.
			if (StringUtil.isEmpty(s.toString()))
			{
				findViewById(R.id.iv_empty).setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_selected).setEnabled(false);
				findViewById(R.id.ib_search_clear).setVisibility(View.INVISIBLE);
				mPageSearchString = null;
				mSchools.clear();
				mAdapter.setSchools(mSchools);
				mListView.removeFooterView(mFoot);
			} else
			{
				findViewById(R.id.ib_search_clear).setVisibility(View.VISIBLE);
			}
		}
	};

	private void selectSchool()
	{
		String string = "";
		// Only the first checked school in list order is used.
		Iterator<SchoolEntity> iterator = mSchools.iterator();
		while (iterator.hasNext())
		{
			SchoolEntity entity = iterator.next();
			if (entity.isChecked())
			{
				string = entity.getOrgCode();
				break;
			}
		}

		if (StringUtil.isEmpty(string))
		{
			NormalUtil.showToast(mBaseActivity, R.string.school_code_check_prompt);
			return;
		}

		Intent intent = new Intent();
		// The org code goes back to the caller under extra_school_code with RESULT_OK.
		intent.putExtra("extra_school_code", string);
		setResult(RESULT_OK, intent);
		finish();
	}
}
