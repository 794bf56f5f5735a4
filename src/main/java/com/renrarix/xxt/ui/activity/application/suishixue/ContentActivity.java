/*
 * Shows a book's pages in a swipeable pager in one of three modes chosen by the intent: free
 * reading over the whole book, or browsing the saved (collection) list or the error list. onCreate
 * reads the mode and book, builds the views and sends the first page request. Every server call
 * goes through HttpManager.startRequest, and its result comes back in broadcastHttp, which updates
 * the cached pages, mIndex and the total, then rebuilds the adapter. Reading mode caches pages in
 * mPages by order id. The list modes append server batches to mPageList, using the last entry's id
 * as the cursor. Leaving reading mode returns the book, with its possibly updated order id, as the
 * activity result.
 */
package com.renrarix.xxt.ui.activity.application.suishixue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.BookEntity;
import com.renrarix.xxt.data.entity.ssl.PageEntity;
import com.renrarix.xxt.data.entity.ssl.PageListEntity;
import com.renrarix.xxt.http.request.ssl.DelBookErrPageRequest;
import com.renrarix.xxt.http.request.ssl.DelBookFavPageRequest;
import com.renrarix.xxt.http.request.ssl.GetBookErrPageListRequest;
import com.renrarix.xxt.http.request.ssl.GetBookFavPageListRequest;
import com.renrarix.xxt.http.request.ssl.GetBookPageRequest;
import com.renrarix.xxt.http.request.ssl.SetBookErrPageRequest;
import com.renrarix.xxt.http.request.ssl.SetBookFavPageRequest;
import com.renrarix.xxt.http.request.ssl.SubBookPageLogRequest;
import com.renrarix.xxt.http.response.ssl.DelBookErrPageResponse;
import com.renrarix.xxt.http.response.ssl.DelBookFavPageResponse;
import com.renrarix.xxt.http.response.ssl.GetBookErrPageListResponse;
import com.renrarix.xxt.http.response.ssl.GetBookFavPageListResponse;
import com.renrarix.xxt.http.response.ssl.GetBookPageResponse;
import com.renrarix.xxt.http.response.ssl.SetBookErrPageResponse;
import com.renrarix.xxt.http.response.ssl.SetBookFavPageResponse;
import com.renrarix.xxt.http.response.ssl.SubBookPageLogResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.adapter.SSXPagerAdapter;
import com.renrarix.xxt.ui.widget.MyViewPager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentActivity extends BaseActivity
{	
	/**
	 * Read once in initDatas; when absent, reading mode is used.
	 */
	public static final String EXTRA_TYPE = "extra_type";// int,随时学、收藏、错题集
	public static final String EXTRA_BOOK = "extra_book";// Book Object类型
	
	/**
	 * The mode decides the page store (mPages or mPageList), the total shown, the top-right
	 * button's job and whether the collect and error buttons appear.
	 */
	public static final int TYPE_SUISHIXUE = 0;// 随时学
	public static final int TYPE_COLLECTIONS = 1;// 收藏
	public static final int TYPE_ERRORS = 2;// 错题集
	
	public static final int TEXT_SIZE_DEFAULT = 0;
	public static final int TEXT_SIZE_MEDIUM = 1;
	public static final int TEXT_SIZE_BEST = 2;
	
	private MyViewPager mViewPager;// 页面容器
	private SSXPagerAdapter mAdapter;// 适配器
	
	private BookEntity mBookEntity;// 书籍实体
	/**
	 * 1-based number of the page on screen, shown in the title as mIndex/total. In the list modes
	 * the entry on screen is mPageList.get(mIndex - 1), and 0 means nothing is loaded yet.
	 */
	private long mIndex = 1;// 当前页索引
	private PopupWindow mPopupWindow;
	
	/**
	 * Keys are the page order id written as a decimal string, so lookups must build the key the
	 * same way, as getPageByOrderId does with "" + orderId.
	 */
	private Map<String, PageEntity> mPages;// 页实体，只供随时学
	private List<PageEntity> mPageList;// 页实体，收藏或错题集
	/**
	 * Set from each list response as the entries already loaded plus the server's total, and
	 * lowered by one on each deletion.
	 */
	private int mTotalPage = 0;//错题集或收藏的总页数，不是书本的总页数

	private int mType;
	/**
	 * In-flight guards: each request method returns at once while its flag is set, and
	 * broadcastHttp clears the flag when the matching response is handled.
	 */
	private boolean mGettingQue = false;
	private boolean mGettingCollect = false;
	private boolean mGettingErr = false;
	private boolean mDelingCollect = false;
	private boolean mDelingErr = false;
	/**
	 * Becomes true after the first successful list response. Together with mTotalPage <= 0, it
	 * stops further list fetches once the server has reported an empty list.
	 */
	private boolean mRequestedTotalPage;//是否请求过总页数
	
	/**
	 * Creates the collections and clears the flags before onCreate, so the refreshPage and
	 * requestTypePage calls made during onCreate can read them.
	 */
	public ContentActivity()
	{
		mPages = new HashMap<String, PageEntity>();
		mPageList = new ArrayList<PageEntity>();
		mGettingQue = false;
		mGettingCollect = false;
		mGettingErr = false;
		mDelingCollect = false;
		mDelingErr = false;
		mRequestedTotalPage = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ssx_content);
		
		StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity, true);
		
		initDatas();// 初始化数据

		initViews();// 初始化视图
		
		refreshPage();
		
		// Offset 0 keeps mIndex where initDatas put it. In the list modes the response then moves
		// index 0 up to 1 if any entries exist.
		requestTypePage(mIndex, 0);// 第一次请求当前页
	}
	
	/**
	 * The book extra is read without a null check, and later code calls methods on it.
	 */
	private void initDatas()
	{
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SUISHIXUE);
		mBookEntity = (BookEntity)getIntent().getSerializableExtra(EXTRA_BOOK);
		
		// Reading mode resumes at the saved order id, raised to 1 if it is below 1; for example,
		// order id 0 starts at page 1. The list modes start at 0 until their first batch arrives.
		if (mType == TYPE_SUISHIXUE)
		{
			mIndex = (mBookEntity.getOrderId() < 1) ? 1 : mBookEntity.getOrderId();
		}
		else
		{
			mIndex = 0;
		}
	}

	/**
	 * Listeners are attached before the adapter gets the page cache, which may still be empty
	 * here; the first response replaces the adapter.
	 */
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		
		ImageButton moreButton = findViewById(R.id.btn_more);
		moreButton.setOnClickListener(mOnClickListener);
		// Outside reading mode, the more button shows a delete icon and its click deletes the
		// current list entry.
		if (mType != TYPE_SUISHIXUE)
		{
			moreButton.setImageResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_ssl_delete_kid : R.drawable.ic_ssl_delete);
		}
		
		findViewById(R.id.ib_pre).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_next).setOnClickListener(mOnClickListener);
		
		View collectBt = findViewById(R.id.btn_collect);
		collectBt.setOnClickListener(mOnClickListener);
		// INVISIBLE rather than GONE keeps the buttons' space in the layout.
		collectBt.setVisibility((mType == TYPE_SUISHIXUE) ? View.VISIBLE : View.INVISIBLE);
		View errBt = findViewById(R.id.btn_err);
		errBt.setOnClickListener(mOnClickListener);
		errBt.setVisibility((mType == TYPE_SUISHIXUE) ? (View.VISIBLE) : (View.INVISIBLE));
		
		// The popup, and with it the tag, restart, collections and errors items, exists only in
		// reading mode, so mPopupWindow stays null in the other modes.
		if (mType == TYPE_SUISHIXUE)
		{
			mPopupWindow = new PopupWindow(mBaseActivity);
			View view = mLayoutInflater.inflate(R.layout.item_ssx_pop, null);
			mPopupWindow.setContentView(view);
			int width = getResources().getDimensionPixelSize(R.dimen.size130);
			int height = getResources().getDimensionPixelSize(R.dimen.size225);
			// The empty background, together with outside-touchable and focusable, lets a tap
			// outside the popup close it.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable());
			mPopupWindow.setWidth(width);
			mPopupWindow.setHeight(height);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			view.findViewById(R.id.rl_tag).setOnClickListener(mOnClickListener);
			view.findViewById(R.id.rl_restart).setOnClickListener(mOnClickListener);
			view.findViewById(R.id.rl_collections).setOnClickListener(mOnClickListener);
			view.findViewById(R.id.rl_errors).setOnClickListener(mOnClickListener);
		}
		
		mViewPager = findViewById(R.id.vp);
		mAdapter = new SSXPagerAdapter(mBaseActivity);
		mViewPager.setAdapter(mAdapter);
		// In reading mode the adapter is given the page cache and the current page number as its
		// starting point.
		mAdapter.setPages(mIndex, mPages, mBookEntity.getBookName());
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mViewPager.setOnPagerMoveListener(mOnPagerMoveListener);
	}
	
	@Override
	public void onBackPressed()
	{
		back();
	}

	/**
	 * One listener serves the screen buttons and the popup items. The popup cases close the popup
	 * after acting.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:// 返回
					back();
					break;
				// What the button does depends on the mode: open the popup, delete the current
				// saved entry, or delete the current error entry.
				case R.id.btn_more:// 更多按钮
					if (mType == TYPE_SUISHIXUE)
					{
						selectOptionMethod();
					}
					else if (mType == TYPE_COLLECTIONS)
					{
						requestDelCollectPage();//删除收藏
					}
					else
					{
						requestDelErrPage();//删除错题
					}
					break;
				case R.id.btn_collect:// 收藏
					setCollect();
					break;
				case R.id.btn_err:// 报错
					setError();
					break;
				case R.id.ib_pre:// 前翻按钮
					prePage();
					break;
				case R.id.ib_next:// 后翻按钮
					nextPage();
					break;
				// Saves the current page as the book's reading position on the server, as
				// subPageLog does.
				case R.id.rl_tag:// 标签
					subPageLog();
					mPopupWindow.dismiss();
					break;
				case R.id.rl_restart:// 重新开始
					restart();
					mPopupWindow.dismiss();
					break;
				case R.id.rl_collections:// 收藏集
					// Opens a new instance of this same activity in collection mode for the same
					// book, on top of this one.
					Intent intent4 = new Intent(mBaseActivity, ContentActivity.class);
					intent4.putExtra(ContentActivity.EXTRA_TYPE, ContentActivity.TYPE_COLLECTIONS);
					intent4.putExtra(ContentActivity.EXTRA_BOOK, mBookEntity);
					startActivity(intent4);
					mPopupWindow.dismiss();
					break;
				case R.id.rl_errors:// 错题集
					Intent intent5 = new Intent(mBaseActivity, ContentActivity.class);
					intent5.putExtra(ContentActivity.EXTRA_TYPE, ContentActivity.TYPE_ERRORS);
					intent5.putExtra(ContentActivity.EXTRA_BOOK, mBookEntity);
					startActivity(intent5);
					mPopupWindow.dismiss();
					break;
			}
		}
	};
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		// Turns the pager position back into a page number by adding the adapter's start index.
		// prePage, nextPage and the response handlers do the reverse, using mIndex -
		// getStartIndex().
		@Override
		public void onPageSelected(int position)
		{
			mIndex = (mAdapter.getStartIndex() + position);
			
			refreshPage();
		}
	};

	/**
	 * Fires when the user drags past an end of the pager. At the first or last adapter item, the
	 * drag becomes a prePage or nextPage call, which may fetch more pages.
	 */
	private MyViewPager.OnPagerMoveListener mOnPagerMoveListener = new MyViewPager.OnPagerMoveListener()
	{
		@Override
		public void pagerMove(boolean left)
		{
			if (left)
			{
				if (mViewPager.getCurrentItem() <= 0)
				{
					prePage();
				}
			}
			else
			{
				if (mViewPager.getCurrentItem() >= mAdapter.getCount() - 1)
				{
					nextPage();
				}
			}
		}
	};
	
	/**
	 * Brings the title, buttons and empty view in line with mIndex and the loaded data. It must
	 * run after every change to mIndex, the caches or the flags.
	 */
	private void refreshPage()
	{
		TextView titleText = findViewById(R.id.tv_title);
		titleText.setText(mIndex + "/" + getTypeTotalPage());
		
		if (mType == TYPE_SUISHIXUE)
		{
			View collectBt = findViewById(R.id.btn_collect);
			View err_bt = findViewById(R.id.btn_err);
			// Collect and error stay disabled until the current page is cached, because setCollect
			// and setError read its page id from mPages. Each button is also disabled once its
			// flag is set on the page.
			PageEntity page = getPageByOrderId(mIndex);
			if (page == null)
			{
				collectBt.setEnabled(false);
				err_bt.setEnabled(false);
			}
			else
			{				
				collectBt.setEnabled(!page.isCollect());
				err_bt.setEnabled(!page.isError());
			}
		}
		else
		{
			int total = getTypeTotalPage();
			
			// Deleting needs a current entry in mPageList, so the button is disabled while the
			// list is empty.
			findViewById(R.id.btn_more).setEnabled(mPageList.size() != 0);
			
			TextView emptyText = findViewById(R.id.tv_empty);
			emptyText.setText((mType == TYPE_COLLECTIONS) ? (R.string.ssx_collect_empty) : (R.string.ssx_err_empty));
			// The empty message appears only when the total is 0 or less, for example after the
			// last entry has been deleted.
			findViewById(R.id.rl_empty).setVisibility((total <= 0) ? View.VISIBLE : View.INVISIBLE);
		}
		
		View pre_bt = findViewById(R.id.ib_pre);
		View next_bt = findViewById(R.id.ib_next);
		
		// Hides the previous button on page 1 and the next button at or past the total. At index 0
		// with a total of 0, both are hidden.
		pre_bt.setVisibility((mIndex <= 1) ? View.INVISIBLE : View.VISIBLE);
		next_bt.setVisibility((mIndex >= getTypeTotalPage()) ? View.INVISIBLE : View.VISIBLE);
	}
	
	/**
	 * Reading mode uses the book's own page count. The list modes use the server-derived
	 * mTotalPage.
	 */
	private int getTypeTotalPage()
	{
		if (mType == TYPE_SUISHIXUE)
		{
			return mBookEntity.getTotalPage();
		}
		else
		{
			return mTotalPage;
		}
	}
	
	/**
	 * Fetches pages of the book from the given page number. indexOffset travels in the response
	 * object, and the handler adds it to mIndex once the data is in the cache.
	 */
	private void requestPage(long index, long indexOffset)
	{
		if (mGettingQue)
		{
			return;
		}
		mGettingQue = true;
		
		showLoadingView();
		
		// Pages are requested by page number. The list modes use a cursor id instead.
		GetBookPageRequest request = new GetBookPageRequest(PageListEntity.class, GlobalManager.getToken(mBaseActivity), mBookEntity.getBookId(), index);
		GetBookPageResponse response = new GetBookPageResponse(mBookEntity.getBookId(), indexOffset);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Fetches the next batch of saved pages after lastCollectId, where 0 means from the start.
	 * indexOffset is applied to mIndex when the response arrives.
	 */
	private void requestCollectPage(long lastCollectId, long indexOffset)
	{
		if (mGettingCollect)
		{
			return;
		}
		mGettingCollect = true;
		
		// Returns without a request when a previous response already reported an empty list.
		if (mTotalPage <= 0 && mRequestedTotalPage)
		{
			return;
		}
		
		showLoadingView();
		
		GetBookFavPageListRequest request = new GetBookFavPageListRequest(PageListEntity.class, GlobalManager.getToken(mBaseActivity), mBookEntity.getBookId(), lastCollectId);
		GetBookFavPageListResponse response = new GetBookFavPageListResponse(mBookEntity.getBookId(), indexOffset);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Same flow as requestCollectPage, but for the error list, with lastErrId as the cursor.
	 */
	private void requestErrPage(long lastErrId, long indexOffset)
	{
		if (mGettingErr)
		{
			return;
		}
		mGettingErr = true;

		if (mTotalPage <= 0 && mRequestedTotalPage)
		{
			return;
		}
		
		showLoadingView();
		
		GetBookErrPageListRequest request = new GetBookErrPageListRequest(PageListEntity.class, GlobalManager.getToken(mBaseActivity),
				mBookEntity.getBookId(), lastErrId);
		GetBookErrPageListResponse response = new GetBookErrPageListResponse(mBookEntity.getBookId(), indexOffset);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * Deletes the entry on screen in error mode. It reads mPageList at mIndex - 1, so it relies on
	 * refreshPage disabling the button while the list is empty.
	 */
	private void requestDelErrPage()
	{
		if (mDelingErr)
		{
			return;
		}
		mDelingErr = true;

		showLoadingView();
		
		DelBookErrPageRequest request = new DelBookErrPageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mPageList.get((int)mIndex - 1).getErrId());
		// The response carries the book ids, the current index and the entry's order id, so the
		// handler can check the book and find the entry to remove.
		DelBookErrPageResponse response = new DelBookErrPageResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(), mIndex,
				mPageList.get((int)mIndex - 1).getOrderId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Collection-mode counterpart of requestDelErrPage. It takes the saved entry's collect id from
	 * position mIndex - 1.
	 */
	private void requestDelCollectPage()
	{
		if (mDelingCollect)
		{
			return;
		}
		mDelingCollect = true;

		showLoadingView();
		
		DelBookFavPageRequest request = new DelBookFavPageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity),
				mPageList.get((int)mIndex - 1).getCollectId());
		DelBookFavPageResponse response = new DelBookFavPageResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(), mIndex,
				mPageList.get((int)mIndex - 1).getOrderId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Sends the request that fits the mode. Only reading mode uses index. The list modes ignore it
	 * and continue after the last loaded entry's id, or from 0 when the list is empty.
	 */
	private void requestTypePage(long index, long indexOffset)
	{
		if (mType == TYPE_SUISHIXUE)
		{
			requestPage(index, indexOffset);
		}
		else if (mType == TYPE_COLLECTIONS)
		{
			long lastCollectId = 0;
			if (mPageList.size() > 0)
			{
				lastCollectId = mPageList.get(mPageList.size() - 1).getCollectId();
			}
			requestCollectPage(lastCollectId, indexOffset);
		}
		else if (mType == TYPE_ERRORS)
		{
			long lastErrid = 0;
			if (mPageList.size() > 0)
			{
				lastErrid = mPageList.get(mPageList.size() - 1).getErrId();
			}
			requestErrPage(lastErrid, indexOffset);
		}
	}

	/**
	 * Returns null for any page not yet fetched.
	 */
	private PageEntity getPageByOrderId(long orderId)
	{
		if (mPages.containsKey("" + orderId))
		{
			return mPages.get("" + orderId);
		}
		return null;
	}
	
	/**
	 * Goes back one page, fetching first if the previous page is not cached in reading mode.
	 */
	private void prePage()
	{
		if (mIndex <= 1)
		{
			return;
		}
		
		if (mType == TYPE_SUISHIXUE && getPageByOrderId(mIndex - 1) == null)
		{
			// Fetches from up to ten pages back, but never below page 1, with offset -1 so the
			// response moves mIndex back by one. For example, mIndex 15 requests page 5, and
			// mIndex 4 requests page 1.
			long newIndex = (mIndex - 10 < 1) ? 1 : (mIndex - 10);
			requestTypePage(newIndex, -1);
		}
		else
		{
			--mIndex;
			refreshPage();
			
			// The cached case moves at once and scrolls the pager to the new position with
			// animation.
			mViewPager.setCurrentItem((int)(mIndex - mAdapter.getStartIndex()), true);
		}
	}
	
	/**
	 * Goes forward one page. When the page is not loaded, it fetches first and lets the response
	 * advance mIndex.
	 */
	private void nextPage()
	{
		if (mIndex >= getTypeTotalPage())
		{
			return;
		}
		
		// Reading mode: page mIndex + 1 is missing, so that page is requested with offset 1.
		if (mType == TYPE_SUISHIXUE && getPageByOrderId(mIndex + 1) == null)
		{
			requestTypePage(mIndex + 1, 1);
		}
		else if (mType != TYPE_SUISHIXUE && mIndex >= mPageList.size())
		{
			// List modes: every loaded entry has been shown but the total says more exist, so the
			// next batch is fetched after the last id. The index argument 0 is ignored in these
			// modes.
			requestTypePage(0, 1);
		}
		else
		{
			++mIndex;
			refreshPage();
			
			mViewPager.setCurrentItem((int)(mIndex - mAdapter.getStartIndex()), true);
		}
	}
	
	/**
	 * Jumps back to page 1 in reading mode. The request uses offset 0 so the response leaves
	 * mIndex at 1. The adapter is rebuilt at once so the pager starts from page 1 even before any
	 * fetch returns.
	 */
	private void restart()
	{
		mIndex = 1;
		refreshPage();
		
		if (getPageByOrderId(mIndex) == null)
		{
			requestTypePage(mIndex, 0);
		}
		mAdapter = new SSXPagerAdapter(mBaseActivity);
		mViewPager.setAdapter(mAdapter);
		mAdapter.setPages(mIndex, mPages, mBookEntity.getBookName());
	}
	
	/**
	 * Drops the popup below the more button, shifted up by 10 pixels.
	 */
	private void selectOptionMethod()
	{
		View anchor = findViewById(R.id.btn_more);
		mPopupWindow.showAsDropDown(anchor, 0, -10);
	}
	
	/**
	 * Marks the current page as an error on the server. It reads the page from mPages without a
	 * check, which is why refreshPage disables the button until the page is cached. No in-flight
	 * guard applies here, and the response handler ignores repeats.
	 */
	private void setError()
	{
		SetBookErrPageRequest request = new SetBookErrPageRequest(BaseEntity.class,
				GlobalManager.getToken(mBaseActivity), mBookEntity.getBookId(), mPages.get(mIndex + "").getPageId());
		SetBookErrPageResponse response = new SetBookErrPageResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(), mIndex);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Same pattern as setError, for saving the page. The response carries mIndex so the handler
	 * can flag the right cached page.
	 */
	private void setCollect()
	{
		SetBookFavPageRequest request = new SetBookFavPageRequest(BaseEntity.class,
				GlobalManager.getToken(mBaseActivity), mBookEntity.getBookId(), mPages.get(mIndex + "").getPageId());
		SetBookFavPageResponse response = new SetBookFavPageResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(), mIndex);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Sends the current page as the book's reading position. It does nothing when the page is not
	 * cached. On success, broadcastHttp copies the order id into mBookEntity.
	 */
	private void subPageLog()
	{
		if (getPageByOrderId(mIndex) == null)
		{
			return;
		}
		
		SubBookPageLogRequest request = new SubBookPageLogRequest(BaseEntity.class,
				GlobalManager.getToken(mBaseActivity), mBookEntity.getBookId(), mPages.get(mIndex + "").getPageId());
		SubBookPageLogResponse response = new SubBookPageLogResponse(mBookEntity.getCourseId(), mBookEntity.getBookId(), mIndex);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Single entry point for all HTTP results, dispatched by response class. Each branch first
	 * drops responses for another book or for a mode that does not use them. It then either shows
	 * the transport or server error as a toast, or applies the data.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetBookPageResponse)
		{
			GetBookPageResponse getBookPageResponse = (GetBookPageResponse)response;
			// In reading mode, only page-fetch responses for this book are applied.
			if (getBookPageResponse.getBookId() != mBookEntity.getBookId() || mType != TYPE_SUISHIXUE)
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PageListEntity pageListEntity = (PageListEntity)response.getBaseEntity();
				if (pageListEntity.getCode() == 0)
				{
					long indexOffset = getBookPageResponse.getIndexOffset();
					
					// Applies the offset chosen when the request was sent: -1 from prePage, +1
					// from nextPage, 0 for the first load and restart.
					mIndex += indexOffset;
					
					for (PageEntity page : pageListEntity.getPages())
					{
						// Merges the batch into the cache by order id. A page that is fetched
						// again replaces its older copy.
						mPages.put(page.getOrderId() + "", page);
					}

					refreshPage();
					// A new adapter is built from the whole cache with mIndex as its start, and
					// the pager is placed on it without animation.
					mAdapter = new SSXPagerAdapter(mBaseActivity);
					mViewPager.setAdapter(mAdapter);
					mAdapter.setPages(mIndex, mPages, mBookEntity.getBookName());
					mViewPager.setCurrentItem((int)(mIndex - mAdapter.getStartIndex()));
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, pageListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			// Cleared on both success and failure so that later navigation can send requests
			// again.
			mGettingQue = false;
			
			dismissLoadingView();
		}
		else if (response instanceof GetBookFavPageListResponse)
		{
			GetBookFavPageListResponse getBookFavPageListResponse = (GetBookFavPageListResponse)response;
			if (getBookFavPageListResponse.getBookId() != mBookEntity.getBookId() || mType == TYPE_SUISHIXUE)
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PageListEntity pageListEntity = (PageListEntity)response.getBaseEntity();
				if (pageListEntity.getCode() == 0)
				{
					long indexOffset = getBookFavPageListResponse.getIndexOffset();
					
					// After the offset, an index of 0 or less becomes 1 unless the server's total
					// is 0 or less. For example, on the first load, 0 + 0 = 0 with a total of 8
					// gives page 1. With a total of 0 it stays at 0, and the title reads 0/0.
					mIndex += indexOffset;
					
					//有数据但索引无效时回到第一页
					mIndex = (mIndex > 0 || ((pageListEntity.getTotal() <= 0) ? true : false)) ? mIndex : 1;
					mRequestedTotalPage = true;
					// The total is computed before the new entries are appended, so the list size
					// counts only earlier batches. For example, with 10 loaded and a reported
					// total of 5, mTotalPage becomes 15.
					mTotalPage = mPageList.size() + pageListEntity.getTotal();
					mPageList.addAll(pageListEntity.getPages());
					
					refreshPage();
					mAdapter = new SSXPagerAdapter(mBaseActivity);
					mViewPager.setAdapter(mAdapter);
					// List modes hand the adapter the whole list instead of a start page and a
					// map.
					mAdapter.setPages(mPageList, mBookEntity.getBookName());
					mViewPager.setCurrentItem((int)(mIndex - mAdapter.getStartIndex()));
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, pageListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			mGettingCollect = false;
			
			dismissLoadingView();
		}
		else if (response instanceof GetBookErrPageListResponse)
		{
			// Mirrors the collection branch above, for error-list batches.
			GetBookErrPageListResponse getBookErrListResponse = (GetBookErrPageListResponse)response;
			if (getBookErrListResponse.getBookId() != mBookEntity.getBookId() || mType == TYPE_SUISHIXUE)
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PageListEntity pageListEntity = (PageListEntity)response.getBaseEntity();
				if (pageListEntity.getCode() == 0)
				{
					long indexOffset = getBookErrListResponse.getIndexOffset();
					
					mIndex += indexOffset;
					
					//有数据但索引无效时回到第一页
					mIndex = (mIndex > 0 || ((pageListEntity.getTotal() <= 0) ? true : false)) ? mIndex : 1;
					mRequestedTotalPage = true;
					mTotalPage = mPageList.size() + pageListEntity.getTotal();
					mPageList.addAll(pageListEntity.getPages());
					
					refreshPage();
					mAdapter = new SSXPagerAdapter(mBaseActivity);
					mViewPager.setAdapter(mAdapter);
					mAdapter.setPages(mPageList, mBookEntity.getBookName());
					mViewPager.setCurrentItem((int)(mIndex - mAdapter.getStartIndex()));
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, pageListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			mGettingErr = false;
			
			dismissLoadingView();
		}
		else if (response instanceof SetBookErrPageResponse)
		{
			// Only applied in reading mode. The order id carried by the response is the mIndex at
			// the time of the click, not the page now on screen.
			SetBookErrPageResponse errResponse = (SetBookErrPageResponse)response;
			if (errResponse.getBookId() != mBookEntity.getBookId() || mType != TYPE_SUISHIXUE)
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// A repeated success for a page that is already flagged returns early, with no
					// refresh and no toast.
					if (mPages.get(errResponse.getOrderId() + "").isError())
					{
						return;
					}
					mPages.get(errResponse.getOrderId() + "").setError(true);
					
					refreshPage();
					
					NormalUtil.showToast(mBaseActivity, R.string.ssx_err_success);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
		}
		else if (response instanceof SetBookFavPageResponse)
		{
			// Mirrors the error-marking branch, for saving a page.
			SetBookFavPageResponse collectResponse = (SetBookFavPageResponse)response;
			if (collectResponse.getBookId() != mBookEntity.getBookId() || mType != TYPE_SUISHIXUE)
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					if (mPages.get(collectResponse.getOrderId() + "").isCollect())
					{
						return;
					}
					mPages.get(collectResponse.getOrderId() + "").setCollect(true);
					
					refreshPage();
					
					NormalUtil.showToast(mBaseActivity, R.string.ssx_collect_success);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
		}
		else if (response instanceof DelBookFavPageResponse)
		{
			// Removal of a saved entry. Reading mode never sends this request, so there the branch
			// only clears the flag on the cached page, found by getPageNo().
			DelBookFavPageResponse delCollectResponse = (DelBookFavPageResponse)response;
			if (delCollectResponse.getBookId() != mBookEntity.getBookId())
			{
				return;
			}
			if (mType == TYPE_SUISHIXUE)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					BaseEntity entity = response.getBaseEntity();
					if (entity.getCode() == 0)
					{
						if (mPages.get(delCollectResponse.getPageNo() + "") != null)
						{
							mPages.get(delCollectResponse.getPageNo() + "").setCollect(false);
						}
						
						refreshPage();
					}
				}
				return;
			}
			
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// The response's order id is treated as the 1-based list position, so
					// subtracting 1 gives the index to remove from mPageList.
					int delNo = (int)(delCollectResponse.getOrderId() - 1);
					mPageList.remove(delNo);
					--mTotalPage;
					
					NormalUtil.showToast(mBaseActivity, R.string.ssx_del_success);
					
					// Deleting the last loaded entry leaves mIndex past the list, so it steps back
					// one. For example: 3 entries loaded, total 5, viewing entry 3. After the
					// delete there are 2 entries, the total is 4 and mIndex is 2.
					boolean nextPage = false;
					if (mIndex > mPageList.size())
					{
						nextPage = true;
						--mIndex;
					}
					
					refreshPage();
					mAdapter = new SSXPagerAdapter(mBaseActivity);
					mViewPager.setAdapter(mAdapter);
					mAdapter.setPages(mPageList, mBookEntity.getBookName());
					mViewPager.setCurrentItem((int)(mIndex - mAdapter.getStartIndex()));
					
					// When the server still has more entries (2 < 4 in the example), nextPage
					// fetches the next batch with offset 1. The fetch lands on index 3, so the
					// screen moves to the entry that followed the deleted one.
					if (nextPage && mIndex < mTotalPage)
					{
						nextPage();
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			mDelingCollect = false;
			
			dismissLoadingView();
		}
		else if (response instanceof DelBookErrPageResponse)
		{
			// Same steps as the saved-entry deletion above, applied to the error list and the
			// error flag.
			DelBookErrPageResponse delCollectResponse = (DelBookErrPageResponse)response;
			if (delCollectResponse.getBookId() != mBookEntity.getBookId())
			{
				return;
			}
			if (mType == TYPE_SUISHIXUE)
			{
				if (response.getTaskError() == AsyncTask.TaskError.NONE)
				{
					BaseEntity entity = response.getBaseEntity();
					if (entity.getCode() == 0)
					{
						if (mPages.get(delCollectResponse.getPageNo() + "") != null)
						{
							mPages.get(delCollectResponse.getPageNo() + "").setError(false);
						}
						
						refreshPage();
					}
				}
				return;
			}
			
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					int delNo = (int)(delCollectResponse.getOrderId() - 1);
					mPageList.remove(delNo);
					--mTotalPage;
					
					NormalUtil.showToast(mBaseActivity, R.string.ssx_del_success);
					
					boolean nextPage = false;
					if (mIndex > mPageList.size())
					{
						nextPage = true;
						--mIndex;
					}
					
					refreshPage();
					mAdapter = new SSXPagerAdapter(mBaseActivity);
					mViewPager.setAdapter(mAdapter);
					mAdapter.setPages(mPageList, mBookEntity.getBookName());
					mViewPager.setCurrentItem((int)(mIndex - mAdapter.getStartIndex()));
					
					if (nextPage && mIndex < mTotalPage)
					{
						nextPage();
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			mDelingErr = false;
			
			dismissLoadingView();
		}
		else if (response instanceof SubBookPageLogResponse)
		{
			// On success, the book's stored order id follows the response, so back() no longer
			// treats this page as unsaved.
			SubBookPageLogResponse subBookPageLogResponse = (SubBookPageLogResponse)response;
			if (subBookPageLogResponse.getBookId() != mBookEntity.getBookId() || mType != TYPE_SUISHIXUE)
			{
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					mBookEntity.setOrderId(subBookPageLogResponse.getOrderId());
				}
			}
		}
	}
	
	/**
	 * Asks whether to keep the current page as the reading position before leaving. Both answers
	 * finish with the book as the result. Only confirm sends the position.
	 */
	private void showExitDialog()
	{
		DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				subPageLog();
				if (getPageByOrderId(mIndex) != null)
				{
					// Sets the order id on the book directly because the activity finishes before
					// the subPageLog response can arrive. The check skips pages that were never
					// loaded, for which subPageLog also sent nothing.
					mBookEntity.setOrderId(mIndex);
				}
				finishResult();
			}
		};
		DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finishResult();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.ssx_exit_questions);
		builder.setPositiveButton(R.string.confirm, listener1);
		builder.setNegativeButton(R.string.cancel, listener2);
		builder.create().show();
	}
	
	/**
	 * Reading mode asks before leaving only when the page on screen differs from the book's saved
	 * order id. The list modes just close.
	 */
	private void back()
	{
		if (mType == TYPE_SUISHIXUE)
		{
			if (mBookEntity.getOrderId() != mIndex)
			{
				showExitDialog();
			}
			else
			{
				finishResult();
			}
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * Returns the possibly updated book with RESULT_OK so the caller can see the new reading
	 * position.
	 */
	private void finishResult()
	{
		Intent intent = new Intent();
		intent.putExtra(EXTRA_BOOK, mBookEntity);
		setResult(RESULT_OK, intent);
		finish();
	}
}
