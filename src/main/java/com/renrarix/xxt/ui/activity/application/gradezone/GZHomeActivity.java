/*
 * Shows a grade-zone feed in one of three modes, taken from an intent extra: a class home page,
 * another person's space, or the user's own space. Creation and every pull-to-refresh start three
 * loads: the class list (home mode only, and only while none is held), the viewed person's
 * profile, and a new-post count. All replies come back through broadcastHttp, which dispatches on
 * the response type. Once a class is known, refreshClass attaches the header, footer and adapter
 * to the list and requests the first page of posts; scrolling near the end then asks for older
 * pages, using the last loaded post's id as the cursor. Row actions from the adapter send requests
 * whose replies patch mGZNews in place and redraw it, while mSelectClass, mTotal and the
 * mRequestingNew guard are shared by all of these paths.
 */
package com.renrarix.xxt.ui.activity.application.gradezone;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.gradezone.GZNewSet;
import com.renrarix.xxt.data.database.gradezone.PublishNewSet;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.gradezone.GZClassEntity;
import com.renrarix.xxt.data.entity.gradezone.GZClassListEntity;
import com.renrarix.xxt.data.entity.gradezone.GZCommentEntity;
import com.renrarix.xxt.data.entity.gradezone.GZCommentListEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewListEntity;
import com.renrarix.xxt.data.entity.gradezone.GZPraiseEntity;
import com.renrarix.xxt.data.entity.gradezone.GZUnreadEntity;
import com.renrarix.xxt.data.entity.gradezone.GZUnreadListEntity;
import com.renrarix.xxt.http.request.GetPersonInfoRequest;
import com.renrarix.xxt.http.request.gradezone.AddFavoriteBlogRequest;
import com.renrarix.xxt.http.request.gradezone.AddPraiseRequest;
import com.renrarix.xxt.http.request.gradezone.DeleteBlogRequest;
import com.renrarix.xxt.http.request.gradezone.DeleteCommentRequest;
import com.renrarix.xxt.http.request.gradezone.DeletePraiseRequest;
import com.renrarix.xxt.http.request.gradezone.GetBlogCommentsRequest;
import com.renrarix.xxt.http.request.gradezone.GetBlogsRequest;
import com.renrarix.xxt.http.request.gradezone.GetStudentClassRequest;
import com.renrarix.xxt.http.request.gradezone.GetTeacherClassRequest;
import com.renrarix.xxt.http.response.GetPersonInfoResponse;
import com.renrarix.xxt.http.response.gradezone.AddBlogCommentResponse;
import com.renrarix.xxt.http.response.gradezone.AddFavoriteBlogResponse;
import com.renrarix.xxt.http.response.gradezone.AddPraiseResponse;
import com.renrarix.xxt.http.response.gradezone.DeleteBlogResponse;
import com.renrarix.xxt.http.response.gradezone.DeleteCommentResponse;
import com.renrarix.xxt.http.response.gradezone.DeletePraiseResponse;
import com.renrarix.xxt.http.response.gradezone.GetBlogCommentsResponse;
import com.renrarix.xxt.http.response.gradezone.GetBlogsResponse;
import com.renrarix.xxt.http.response.gradezone.GetNoReadBlogCountResponse;
import com.renrarix.xxt.http.response.gradezone.GetStudentClassResponse;
import com.renrarix.xxt.http.response.gradezone.GetTeacherClassResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.ApplicationActivity;
import com.renrarix.xxt.ui.adapter.GZClassesAdapter;
import com.renrarix.xxt.ui.adapter.GZNewAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshBaseView;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Relies on GZCommentActivity for getListView, doComment, clearComment, the loading view and the
 * broadcast hooks that it overrides here.
 */
public class GZHomeActivity extends GZCommentActivity
{
	/**
	 * Intent extra keys read in initDatas. The avatar click handlers in this class also use them
	 * to open another instance of this same activity in a person mode.
	 */
	public static final String EXTRA_SN = "extra_sn";//学号
	public static final String EXTRA_NAME = "extra_name";//姓名
	public static final String EXTRA_TYPE = "extra_type";//个人空间类型
	public static final String EXTRA_CLASS = "extra_class";//当前班级选项

	/**
	 * In TYPE_HOME the feed lists posts under mSelectClass's message SN. The other two modes list
	 * posts under mSn. TYPE_PERSON also hides the publish and favourites buttons.
	 */
	public static final int TYPE_HOME = 1;//班级主页
	public static final int TYPE_PERSON = 2;//个人空间
	public static final int TYPE_PERSON_MYSELF = 3;//自己的个人空间
	private int mType = TYPE_HOME;//个人空间类型
	
	/**
	 * Request code for GZMessageActivity. onActivityResult refreshes the unread badge only for
	 * this code, and only when the result is RESULT_OK.
	 */
	private static final int REQUEST_GZ_MSG = 1;

	/**
	 * Stays null until a class-list reply arrives, and is requested only in TYPE_HOME. In the
	 * person modes it remains null, and refreshClass works from the class passed in EXTRA_CLASS.
	 */
	private GZClassListEntity mGZClassListEntity;

	/**
	 * Class picker dialog, rebuilt on every title tap and dismissed by mOnPopReportTypeListener
	 * when a class is chosen.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Inflated in initViews but added to the list only in refreshClass.
	 */
	private View mHeadView;
	/**
	 * Created in refreshClass and shown as the loading row while an older page is fetched. It is
	 * null until refreshClass runs.
	 */
	private View mFootView;

	/**
	 * Compared with the logged-in SN to decide whether locally stored posts from PublishNewSet are
	 * merged into the feed.
	 */
	private String mSn;//学号
	private String mName;
	/**
	 * Set only from a GetPersonInfoResponse whose SN equals mSn. It stays null on failure, and the
	 * own-space shortcut on the avatar then does nothing.
	 */
	private PersonEntity mPersonEntity;//用户
	private GZClassesAdapter mGZClassesAdapter;//班级列表
	/**
	 * Comes from EXTRA_CLASS, or is chosen from the class list in refreshClass when the extra is
	 * absent. The class picker replaces it.
	 */
	private GZClassEntity mSelectClass;

	private PullToRefreshListView mPtrl;
	private ListView mListViewNew;//查看班级主页列表
	private GZNewAdapter mGZNewAdapter;//班级主页列表适配器
	/**
	 * Accumulates pages in server order. The first page replaces the contents and each later page
	 * is appended.
	 */
	private List<GZNewEntity> mGZNews = new ArrayList<GZNewEntity>();//班级主页List
	/**
	 * Server-reported total. onScroll stops requesting pages once mGZNews reaches it.
	 */
	private int mTotal;//动态条数
	/**
	 * Single-flight guard for post requests. It is set in requestNews and cleared when a
	 * GetBlogsResponse for the current view arrives, or when the class is switched.
	 */
	private boolean mRequestingNew;//是否正在加载动态

	/**
	 * Views must exist before the first load, because refreshClass and onRefresh both touch the
	 * list and the header.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gzhome);
		initDatas();
		initViews();
		
		// The person modes need no class list, so they build the feed straight from the extras.
		// mSelectClass must then be present.
		if(mType != TYPE_HOME)
		{
			refreshClass();
		}
		// Starts the same loads as a pull gesture. In a person mode requestClass goes to its else
		// branch and calls requestNews(true) again, but mRequestingNew, already set by
		// refreshClass, makes that second call return at once.
		mOnRefreshListener.onRefresh();
		// Restores state only after the list and adapter exist. Any exception is swallowed so that
		// creation still completes.
		try
		{
			super.onRestoreInstanceState(savedInstanceState);
		}
		catch (Exception e)
		{
		}
	}

	private void initDatas()
	{
		mType = getIntent().getIntExtra(EXTRA_TYPE,TYPE_HOME);
		mSn = getIntent().getStringExtra(EXTRA_SN);
		mName = getIntent().getStringExtra(EXTRA_NAME);
		// An empty or missing EXTRA_SN falls back to the logged-in user, which is how the class
		// home page views the user's own profile.
		if(StringUtil.isEmpty(mSn))
		{
			mSn = GlobalManager.getSN(mBaseActivity);
		}
		// Null when the extra is absent. refreshClass then picks a class from the list.
		mSelectClass = (GZClassEntity) getIntent().getSerializableExtra(EXTRA_CLASS);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_publish_new).setOnClickListener(mOnClickListener);//监听发表动态
		findViewById(R.id.tv_title).setOnClickListener(mOnClickListener);
		findViewById(R.id.iv_arrow_down).setOnClickListener(mOnClickListener);//监听下拉箭头

		// Inflated with no parent so that refreshClass can add it to the list as a header view.
		mHeadView = mLayoutInflater.inflate(R.layout.layout_zg_head, null);
		mHeadView.findViewById(R.id.div_photo).setOnClickListener(mOnClickListener);
		mHeadView.findViewById(R.id.iv_favorites).setOnClickListener(mOnClickListener);
		mHeadView.findViewById(R.id.btn_msg).setOnClickListener(mOnClickListener);

		// A long press on the class background opens the image viewer. It passes the false-flag
		// avatar URL with the logo update date appended, so a changed date gives a different URL.
		mHeadView.findViewById(R.id.div_gz_bg).setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Returning false leaves the long press unconsumed when no class is selected yet.
				if (null == mSelectClass)
				{
					return false;
				}
				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				String url = XxtUtil.getGZAvatarUrl(mBaseActivity, mSelectClass.getMsgSN(), false);
				url += "&UserLogoUpdateDate=" + mSelectClass.getUserLogoUpdateDate();
				intent.putExtra("extra_urls", url);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				mBaseActivity.startActivity(intent);
				return true;
			}
		});

		mPtrl = findViewById(R.id.ptrl_gzhome);
		mPtrl.setOnRefreshListener(mOnRefreshListener);

		// Only the inner ListView is kept. Its header, footer, adapter and scroll listener are
		// attached later in refreshClass.
		mListViewNew = mPtrl.getRefreshableView();
		
		// Only another person's space hides publishing and favourites. TYPE_PERSON_MYSELF keeps
		// both buttons.
		if(mType == TYPE_PERSON)
		{
			findViewById(R.id.btn_publish_new).setVisibility(View.INVISIBLE);
			mHeadView.findViewById(R.id.iv_favorites).setVisibility(View.INVISIBLE);
		}
		
		// Created empty here. It is filled in refreshClass when the user has several classes, and
		// again in the title click handler.
		mGZClassesAdapter = new GZClassesAdapter(mBaseActivity);
	}

	/**
	 * Installed only in refreshClass, so no paging or title fading happens before a class is
	 * known.
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// count is the number of rows still below the visible window, header and footer
			// included. With totalItemCount 30, firstVisibleItem 20 and visibleItemCount 6, count
			// is 4, so the next page is requested. At count 0 a request is also made, but none is
			// made once mGZNews already holds mTotal entries.
			int count = totalItemCount - firstVisibleItem - visibleItemCount;
			if (count < 7 && count >= 0)
			{
				if (mGZNews.size() < mTotal)
				{
					requestNews(false);
				}
			}
			// The title bar fades in as the header scrolls off. For example, with a header 1000 px
			// tall, d is 600, and a scroll of 300 px gives alpha 0.5. Past 50 px the white icons
			// are swapped for the coloured ones.
			View view1 = mHeadView;
			View title = findViewById(R.id.iv_title);
			TextView titleContent = findViewById(R.id.tv_title);
			ImageView titleDownArrow = findViewById(R.id.iv_arrow_down);
			ImageButton publish = findViewById(R.id.btn_publish_new);
			ImageButton back = findViewById(R.id.btn_back);
			if (null != view1)
			{
				// 标题栏透明度随滚动渐变
				int top = -view1.getTop();
				// When the header is 400 px tall or less, d is 0 or below, so the fade range is
				// empty. Any positive scroll then falls into the fully opaque branch.
				final int d = view1.getHeight() - 400;
				if (top > 0 && top <= d)
				{
					final float p = (float) top / d;
					title.setAlpha(p * 1f);
					if (top > 50)
					{
						titleContent.setTextColor(getResources().getColor(XxtUtil.isKindergarten(mBaseActivity) ? R.color.orange_default : R.color.blue_default));
						titleDownArrow.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_gz_arrow_down_kid : R.drawable.ic_gz_arrow_down);
						publish.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.nor_ic_send_kid : R.drawable.nor_ic_send);
						back.setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.nor_ic_back_kid : R.drawable.nor_ic_back);
					}
				}
				else if (top == 0)
				{
					title.setAlpha(0f);
					titleContent.setTextColor(getResources().getColor(R.color.white));
					titleDownArrow.setBackgroundResource(R.drawable.ic_gz_arrow_down_white);
					publish.setBackgroundResource(R.drawable.nor_ic_send_white);
					back.setBackgroundResource(R.drawable.nor_ic_back_white);
				}
				else
				{
					// Covers scrolling past the fade range, where both the background drawable and
					// the view are made fully opaque.
					title.getBackground().setAlpha(255);
					title.setAlpha(1f);
				}
			}
		}
	};

	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			// Shows the refresh indicator even when onRefresh is called from code, as in onCreate
			// and after a class switch. Each reply handler later calls onRefreshComplete to clear
			// it.
			mPtrl.setRefreshingInternal(true);

			// 获取用户所有班级信息,右上角是 eg:四年级二班
			requestClass();
			// 获取用户信息
			requestUserInfo(mSn);
			// 请求班级新动态
			ApplicationActivity.requestGZNewCount(mBaseActivity);
		}
	};

	/**
	 * Has two paths. In home mode with no classes held, it fetches the class list, and that reply
	 * goes on to refreshClass. Otherwise it reloads the current class's feed directly, which needs
	 * mSelectClass and mGZNewAdapter already set by refreshClass.
	 */
	private void requestClass()
	{
		if ((null == mGZClassListEntity || mGZClassListEntity.isEmpty()) && mType == TYPE_HOME)
		{
			String token = GlobalManager.getToken(mBaseActivity);
			// The loading view is dismissed in the class-list branch of broadcastHttp, on success
			// and on failure.
			showLoadingView();
			// Teachers and students fetch their classes from different requests. Both replies are
			// handled by the same branch of broadcastHttp.
			if (XxtUtil.isTeacherAccount(mBaseActivity))
			{
				GetTeacherClassRequest getTeacherClassRequest = new GetTeacherClassRequest(GZClassListEntity.class, token);
				GetTeacherClassResponse getTeacherClassResponse = new GetTeacherClassResponse();
				HttpManager.startRequest(mBaseActivity, getTeacherClassRequest, getTeacherClassResponse);
			}
			else
			{
				// 获取学生所在班级
				GetStudentClassRequest getStudentClassRequest = new GetStudentClassRequest(GZClassListEntity.class, token);
				GetStudentClassResponse getStudentClassResponse = new GetStudentClassResponse();
				HttpManager.startRequest(mBaseActivity, getStudentClassRequest, getStudentClassResponse);
			}
		}
		else
		{
			// Locally stored posts for this class are shown only when the viewer is looking at
			// their own posts.
			if(mSn.equals(GlobalManager.getSN(mBaseActivity)))
			{		
				List<GZNewEntity> gzNewEntities = PublishNewSet.getGZNewEntitys(mBaseActivity, mSelectClass.getClassID());
				mGZNewAdapter.setGZPublishNews(gzNewEntities);
			}
			refreshNewMsg();
			requestNews(true);
			refreshClassPhoto();
		}
	}

	/**
	 * The badge shows GZNewSet's locally counted unread comments for the current class. It is
	 * hidden at 0 and only used in home mode.
	 */
	private void refreshNewMsg()
	{
		if (mType == TYPE_HOME && null != mSelectClass)
		{
			int count = GZNewSet.getUnreadCommentCount(mBaseActivity, mSelectClass.getClassID());
			Button btn = mHeadView.findViewById(R.id.btn_msg);
			btn.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			btn.setText(getString(R.string.notification_content, "" + count));
		}
	}

	/**
	 * With refresh true, or an empty list, the cursor is -1 and the first page is fetched.
	 * Otherwise the id of the last loaded post is sent, so the server returns older posts.
	 */
	private void requestNews(boolean refresh)
	{
		if (mRequestingNew)
		{
			return;
		}
		mRequestingNew = true;
		String token = GlobalManager.getToken(mBaseActivity);
		String sn = mSelectClass.getMsgSN();
		// Person modes fetch one user's posts, but the class id from mSelectClass is still sent,
		// so a class is needed in every mode.
		if(mType != TYPE_HOME)
		{
			sn = mSn;
		}
		long lastNewId = -1;
		if (mGZNews != null && mGZNews.size() > 0 && !refresh)
		{
			GZNewEntity gzNewEntity = mGZNews.get(mGZNews.size() - 1);
			lastNewId = gzNewEntity.getId();
			// Removing before adding keeps exactly one footer, even when a previous load left it
			// attached.
			mListViewNew.removeFooterView(mFootView);
			mListViewNew.addFooterView(mFootView);
		}
		else
		{
			mListViewNew.removeFooterView(mFootView);
		}
		GetBlogsRequest getBlogsRequest = new GetBlogsRequest(GZNewListEntity.class, token, sn, lastNewId, mSelectClass.getClassID());
		// The response keeps the mode flag, SN and cursor, so broadcastHttp can drop replies meant
		// for another view and tell a first page from a later one.
		GetBlogsResponse getBlogsResponse = new GetBlogsResponse(mType == TYPE_HOME ? false : true, sn, lastNewId);
		HttpManager.startRequest(mBaseActivity, getBlogsRequest, getBlogsResponse);
	}

	/**
	 * Loads the class background into the header at full screen size, with bg_gz shown until the
	 * true-flag avatar URL resolves. The logo update date is appended as in the long-press
	 * handler.
	 */
	private void refreshClassPhoto()
	{
		DynamicImageView avatar2 = mHeadView.findViewById(R.id.div_gz_bg);
		avatar2.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		avatar2.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
		avatar2.setDefaultSrcResId(R.drawable.bg_gz);
		String url1 = XxtUtil.getGZAvatarUrl(mBaseActivity, mSelectClass.getMsgSN(), true);
		url1 += "&UserLogoUpdateDate=" + mSelectClass.getUserLogoUpdateDate();
		addBroadcastView(avatar2);
		avatar2.requestImage(url1);
	}

	/**
	 * Tags the response with the SN it asked for. broadcastHttp ignores replies whose SN no longer
	 * matches mSn.
	 */
	private void requestUserInfo(String sn)
	{
		GetPersonInfoRequest getPersonInfoRequest = new GetPersonInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity), sn);
		GetPersonInfoResponse getPersonInfoResponse = new GetPersonInfoResponse();
		getPersonInfoResponse.setSn(sn);
		HttpManager.startRequest(mBaseActivity, getPersonInfoRequest, getPersonInfoResponse);
	}

	/**
	 * Sets up the feed once a class is known. In home mode it runs after the class-list reply, and
	 * in the person modes it runs straight from onCreate.
	 */
	private void refreshClass()
	{
		// Home mode cannot proceed without a class list. The class-list reply calls this again
		// when one arrives.
		if ((null == mGZClassListEntity || mGZClassListEntity.isEmpty()) && mType == TYPE_HOME)
		{
			return;
		}
		if (null == mSelectClass)
		{
			// 选中第一个
			mSelectClass = mGZClassListEntity.getSelectedClass();
			mGZClassListEntity.getClasses().get(0).setCheck(true);
		}
		TextView title = findViewById(R.id.tv_title);
		// Home mode titles the page with the class name and shows the drop-down arrow only for
		// several classes. Own space uses a fixed title, while another person's space uses
		// EXTRA_NAME, which also fills the header name.
		if(mType == TYPE_HOME)
		{
			title.setText(mSelectClass.getClassName());
			findViewById(R.id.iv_arrow_down).setVisibility(mGZClassListEntity.isMul() ? View.VISIBLE : View.GONE);
			if (mGZClassListEntity.isMul())
			{
				mGZClassesAdapter.setClasses(mGZClassListEntity.getClasses());
			}
		}
		else if(mType == TYPE_PERSON_MYSELF)
		{
			title.setText(R.string.gradezone_my_blog_title);
			((TextView) mHeadView.findViewById(R.id.tv_name)).setText(mName);
		}
		else
		{
			title.setText(mName);
			((TextView) mHeadView.findViewById(R.id.tv_name)).setText(mName);
		}

		// The header and a footer are attached before setAdapter, as older ListView versions
		// accept header and footer views only if some existed when the adapter was set. The footer
		// is then removed so no loading row shows until paging begins.
		mListViewNew.addHeaderView(mHeadView);
		mFootView = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListViewNew.addFooterView(mFootView);
		mListViewNew.setOnScrollListener(mOnScrollListener);
		mGZNewAdapter = new GZNewAdapter(mBaseActivity, 0);
		mGZNewAdapter.setOpertionListener(mOpertionListener);
		mListViewNew.setAdapter(mGZNewAdapter);
		mListViewNew.removeFooterView(mFootView);
		if (mSn.equals(GlobalManager.getSN(mBaseActivity)))
		{		
			List<GZNewEntity> gzNewEntities = PublishNewSet.getGZNewEntitys(mBaseActivity, mSelectClass.getClassID());
			mGZNewAdapter.setGZPublishNews(gzNewEntities);
		}
		refreshNewMsg();
		requestNews(true);
		refreshClassPhoto();
	}

	/**
	 * Does nothing until a profile reply arrives. In home mode the header name comes from the
	 * profile. The other modes already set it from EXTRA_NAME in refreshClass, and the signature
	 * and avatar are set in every mode.
	 */
	private void refreshUserInfo()
	{
		if (null == mPersonEntity)
		{
			return;
		}
		if(mType == TYPE_HOME)
		{
			((TextView) mHeadView.findViewById(R.id.tv_name)).setText(mPersonEntity.getRealName());
		}
		((TextView) mHeadView.findViewById(R.id.tv_signature)).setText(mPersonEntity.getWebSign());
		// 用户头像
		refreshUserAvatar();
	}

	/**
	 * Shows the SN-specific default avatar at once, and keeps it as the fallback while the
	 * circular image downloads.
	 */
	private void refreshUserAvatar()
	{
		DynamicImageView avatar = mHeadView.findViewById(R.id.div_photo);
		int resId = XxtUtil.getGZDefaultAvatarResid(mBaseActivity, mPersonEntity.getSN());
		avatar.setImageResource(resId);
		avatar.setDefaultSrcResId(resId);
		String url = XxtUtil.getAvatarUrl(mBaseActivity, mPersonEntity.getSN(), true);
		avatar.setReload(true);
		addBroadcastView(avatar);
		avatar.setImageType(ImageTask.ImageType.CIRCLE);
		avatar.requestImage(url);
	}

	/**
	 * Gives GZCommentActivity the feed list.
	 */
	@Override
	protected ListView getListView()
	{
		return mListViewNew;
	}

	/**
	 * Called when locally stored posts change. It rereads them for the current class and redraws,
	 * but only when the feed shows the user's own posts.
	 */
	@Override
	protected void broadcastGZPublishNew()
	{
		if(mSn.equals(GlobalManager.getSN(mBaseActivity)) && null != mSelectClass)
		{		
			List<GZNewEntity> gzNewEntities = PublishNewSet.getGZNewEntitys(mBaseActivity, mSelectClass.getClassID());
			mGZNewAdapter.setGZPublishNews(gzNewEntities);
			mGZNewAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * After a publish completes, requestClass reloads the first page and the local posts, because
	 * classes are already held at this point.
	 */
	@Override
	protected void broadcastGZPublishNewComplete(GZNewEntity gzNewEntity)
	{
		if(mSn.equals(GlobalManager.getSN(mBaseActivity)) && null != mSelectClass && null != mGZNewAdapter)
		{
			requestClass();
		}
	}

	/**
	 * Each branch first checks the transport result (TaskError.NONE) and then the server code,
	 * where 0 means success. Failures of either kind show a toast.
	 */
	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		if (httpResponse instanceof GetTeacherClassResponse || httpResponse instanceof GetStudentClassResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					mGZClassListEntity = (GZClassListEntity) baseEntity;
					// With no classes the refresh ends here, and the back button gets the coloured
					// icon that onScroll otherwise uses on an opaque bar.
					if (mGZClassListEntity.isEmpty())
					{
						mPtrl.onRefreshComplete();
						findViewById(R.id.btn_back).setBackgroundResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.nor_ic_back_kid : R.drawable.nor_ic_back);
					}
					else
					{
						refreshClass();
					}
					// The empty-class image is visible exactly when the class list is empty.
					findViewById(R.id.iv_empty_class).setVisibility(mGZClassListEntity.isEmpty() ? View.VISIBLE : View.INVISIBLE);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
					mPtrl.onRefreshComplete();
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
				mPtrl.onRefreshComplete();
			}
			dismissLoadingView();
		}
		else if (httpResponse instanceof GetPersonInfoResponse)
		{
			GetPersonInfoResponse getPersonInfoResponse = (GetPersonInfoResponse) httpResponse;
			// Drops profile replies for an SN that is no longer being viewed, leaving
			// mPersonEntity untouched.
			if(!mSn.equals(getPersonInfoResponse.getSn()))
			{
				return;
			}
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					mPersonEntity = (PersonEntity) baseEntity;
					refreshUserInfo();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
		}
		else if (httpResponse instanceof GetBlogsResponse)
		{
			GetBlogsResponse getBlogsResponse = (GetBlogsResponse) httpResponse;
			// Personal-feed replies are kept only in a person mode with the same SN. Class-feed
			// replies are kept only in home mode for the current class's message SN. A reply for a
			// class left through the picker is therefore dropped, after the picker has already
			// cleared mRequestingNew.
			if(getBlogsResponse.isPerson())
			{
				if(mType == TYPE_HOME || !mSn.equals(getBlogsResponse.getSN()))
				{
					return;
				}
			}
			else
			{
				if(mType != TYPE_HOME)
				{
					return;
				}
				else if(!mSelectClass.getMsgSN().equals(getBlogsResponse.getSN()))
				{
					return;
				}
			}
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					GZNewListEntity gzNewListEntity = (GZNewListEntity) baseEntity;
					List<GZNewEntity> gzNewEntities = gzNewListEntity.getGZNews();
					// A cursor of -1 marks a first page. In home mode the newest post's id is
					// saved to GZNewSet for this class, and then the list is cleared and mTotal
					// taken from the server.
					if (getBlogsResponse.getNewId() == -1)
					{
						if(mType == TYPE_HOME)
						{							
							if(gzNewEntities.size() > 0)
							{
								GZNewSet.updateGZNewBlog(mBaseActivity, mSelectClass.getClassID(), gzNewEntities.get(0).getId());
							}
						}
						mGZNews.clear();
						mTotal = gzNewListEntity.getTotal();
					}
					else if (gzNewEntities.isEmpty())
					{
						// No older posts are left (some were deleted): stop paging.
						mTotal = mGZNews.size();
					}
					// For example, with mTotal at 25 and 20 posts loaded, an empty older page sets
					// mTotal to 20, and onScroll stops asking for more.
					mGZNews.addAll(gzNewEntities);
					mGZNewAdapter.setGZNews(mGZNews);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			// Runs for every matched reply, whether it succeeded or failed: the loading row is
			// hidden, the guard is released and the refresh spinner stops.
			mListViewNew.removeFooterView(mFootView);
			mRequestingNew = false;
			mPtrl.onRefreshComplete();
		}
		else if (httpResponse instanceof AddFavoriteBlogResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				// Code 1005 gets the same success toast as code 0.
				if (baseEntity.getCode() == 0 || baseEntity.getCode() == 1005)
				{
					NormalUtil.showToast(mBaseActivity, R.string.gradezone_favorite_success);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
		}
		else if (httpResponse instanceof DeleteBlogResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// The post id travels on the response object, because the server reply carries
					// only a code.
					deleteGzNew(((DeleteBlogResponse) httpResponse).getGZNewId());
					mGZNewAdapter.notifyDataSetChanged();
					NormalUtil.showToast(mBaseActivity, R.string.gradezone_del_success);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		
		//班级主页点赞
		else if (httpResponse instanceof AddPraiseResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// The response holds the post id, and the reply entity is the new praise,
					// which addZanGzNew records as the user's own.
					addZanGzNew(((AddPraiseResponse) httpResponse).getGZNewId(), (GZPraiseEntity) baseEntity);
					mGZNewAdapter.notifyDataSetChanged();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		
		//取消点赞
		else if (httpResponse instanceof DeletePraiseResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// Uses both ids stored on the response when the request was made, so the
					// praise is removed only if it is still the user's current one.
					DeletePraiseResponse deletePraiseResponse = (DeletePraiseResponse) httpResponse;
					deleteZanGzNew(deletePraiseResponse.getGZNewId(), deletePraiseResponse.getPraiseId());
					mGZNewAdapter.notifyDataSetChanged();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (httpResponse instanceof AddBlogCommentResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// 添加一条评论
					AddBlogCommentResponse addBlogCommentResponse = (AddBlogCommentResponse) httpResponse;
					int blogId = addBlogCommentResponse.getBlogId();
					GZCommentEntity gzCommentEntity = (GZCommentEntity) baseEntity;
					gzCommentEntity.setComment(addBlogCommentResponse.getComment());
					gzCommentEntity.setSN(GlobalManager.getSN(mBaseActivity));
					gzCommentEntity.setCategory(addBlogCommentResponse.getCategory());
					addCommentGzNew(blogId, gzCommentEntity);
					mGZNewAdapter.notifyDataSetChanged();
					clearComment();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
		}
		//拉取评论
		else if (httpResponse instanceof GetBlogCommentsResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// The full comment list from the server replaces the post's partial list.
					GetBlogCommentsResponse getBlogCommentsResponse = (GetBlogCommentsResponse) httpResponse;
					int blogId = getBlogCommentsResponse.getBlogId();
					GZCommentListEntity gzCommentListEntity = (GZCommentListEntity) baseEntity;
					replaceGZComments(blogId, gzCommentListEntity);
					mGZNewAdapter.notifyDataSetChanged();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		//删除评论
		else if (httpResponse instanceof DeleteCommentResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					DeleteCommentResponse deleteCommentResponse = (DeleteCommentResponse) httpResponse;
					deleteGZComments(deleteCommentResponse.getBlogId(), deleteCommentResponse.getCommentId());
					mGZNewAdapter.notifyDataSetChanged();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (httpResponse instanceof GetNoReadBlogCountResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				// The feed is left as is, and only the local unread-comment badge is redrawn.
				GZUnreadListEntity gzUnreadListEntity = (GZUnreadListEntity) httpResponse.getBaseEntity();
				if(gzUnreadListEntity.getCode()== 0)
				{					
					refreshNewMsg();
				}
			}
		}
	}

	/**
	 * Stops right after removing the first match, since advancing a for-each iterator after
	 * removing from its list throws ConcurrentModificationException.
	 */
	private void deleteGzNew(int gzNewId)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == gzNewId)
			{
				mGZNews.remove(gzNewEntity);
				break;
			}
		}
	}

	/**
	 * Records the new praise as the user's own and puts it first among the post's praises.
	 */
	private void addZanGzNew(int gzNewId, GZPraiseEntity gzPraiseEntity)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == gzNewId)
			{
				gzNewEntity.setMyPraiseId(gzPraiseEntity.getId());
				gzNewEntity.getPraises().add(0, gzPraiseEntity);
				break;
			}
		}
	}

	/**
	 * Acts only if the post's current praise id still equals the one sent. Resetting it to -1
	 * makes zan treat the post as not praised. Both loops break right after a removal for the
	 * iterator reason given in deleteGzNew.
	 */
	private void deleteZanGzNew(int gzNewId, int praiseId)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == gzNewId && gzNewEntity.getMyPraiseId() == praiseId)
			{
				gzNewEntity.setMyPraiseId(-1);
				for (GZPraiseEntity gzPraiseEntity : gzNewEntity.getPraises())
				{
					if (gzPraiseEntity.getId() == praiseId)
					{
						gzNewEntity.getPraises().remove(gzPraiseEntity);
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Puts the new comment first and raises the count by one, so it matches what the adapter draws
	 * without a reload.
	 */
	private void addCommentGzNew(int blogId, GZCommentEntity gzCommentEntity)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == blogId)
			{
				gzNewEntity.setCommentCount(gzNewEntity.getCommentCount() + 1);
				gzNewEntity.getComments().add(0, gzCommentEntity);
				break;
			}
		}
	}
	/**
	 * The count is taken from the returned list, so 12 comments returned sets it to 12. The post's
	 * reply flag is also reopened.
	 */
	private void replaceGZComments(int blogId, GZCommentListEntity gzCommentListEntity)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == blogId)
			{
				gzNewEntity.setCommentCount(gzCommentListEntity.getGZComments().size());
				gzNewEntity.setComments(gzCommentListEntity.getGZComments());
				gzNewEntity.setReplyIsClosed(false);
				break;
			}
		}
	}

	/**
	 * The count drops only when the comment is found in the loaded list. Otherwise nothing
	 * changes.
	 */
	private void deleteGZComments(int blogId, int commentId)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == blogId)
			{
				for (GZCommentEntity gzCommentEntity : gzNewEntity.getComments())
				{
					if (commentId == gzCommentEntity.getId())
					{
						gzNewEntity.getComments().remove(gzCommentEntity);
						gzNewEntity.setCommentCount(gzNewEntity.getCommentCount() - 1);
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Row callbacks from GZNewAdapter. Each builds a request plus a response object that carries
	 * the ids needed later to patch mGZNews in broadcastHttp.
	 */
	private GZNewAdapter.OpertionListener mOpertionListener = new GZNewAdapter.OpertionListener()
	{
		@Override
		public void deleteNew(GZNewEntity gzNewEntity)
		{
			showLoadingView();
			DeleteBlogRequest deleteBlogRequest = new DeleteBlogRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), gzNewEntity.getId());
			DeleteBlogResponse deleteBlogResponse = new DeleteBlogResponse(gzNewEntity.getId());
			HttpManager.startRequest(mBaseActivity, deleteBlogRequest, deleteBlogResponse);
		}

		@Override
		public void favNew(GZNewEntity gzNewEntity)
		{
			AddFavoriteBlogRequest addFavoriteBlogRequest = new AddFavoriteBlogRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), gzNewEntity.getId());
			AddFavoriteBlogResponse addFavoriteBlogResponse = new AddFavoriteBlogResponse();
			HttpManager.startRequest(mBaseActivity, addFavoriteBlogRequest, addFavoriteBlogResponse);
		}

		@Override
		public void zan(GZNewEntity gzNewEntity)
		{
			showLoadingView();
			//请求点赞
			if (gzNewEntity.getMyPraiseId() <= 0)
			{
				AddPraiseRequest addPraiseRequest = new AddPraiseRequest(GZPraiseEntity.class, GlobalManager.getToken(mBaseActivity), gzNewEntity.getId());
				AddPraiseResponse addPraiseResponse = new AddPraiseResponse(gzNewEntity.getId());
				HttpManager.startRequest(mBaseActivity, addPraiseRequest, addPraiseResponse);
			}
			//取消点赞
			else
			{
				DeletePraiseRequest deletePraiseRequest = new DeletePraiseRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), gzNewEntity.getMyPraiseId());
				DeletePraiseResponse deletePraiseResponse = new DeletePraiseResponse(gzNewEntity.getId(), gzNewEntity.getMyPraiseId());
				HttpManager.startRequest(mBaseActivity, deletePraiseRequest, deletePraiseResponse);
			}
		}

		@Override
		public void comment(String comment, GZNewEntity gzNewEntity, String toName, int toId, int category)
		{
			// Hands off to the inherited doComment with the post id. The reply arrives as an
			// AddBlogCommentResponse.
			doComment(comment, gzNewEntity.getId(), toName, toId, category);
		}

		@Override
		public void moreComments(GZNewEntity gzNewEntity)
		{
			showLoadingView();
			GetBlogCommentsRequest getBlogCommentsRequest = new GetBlogCommentsRequest(GZCommentListEntity.class, GlobalManager.getToken(mBaseActivity), gzNewEntity.getId());
			GetBlogCommentsResponse getBlogCommentsResponse = new GetBlogCommentsResponse(gzNewEntity.getId());
			HttpManager.startRequest(mBaseActivity, getBlogCommentsRequest, getBlogCommentsResponse);
		}

		@Override
		public void deleteComment(GZNewEntity gzNewEntity, GZCommentEntity gzCommentEntity)
		{
			showLoadingView();
			DeleteCommentRequest deleteCommentRequest = new DeleteCommentRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), gzCommentEntity.getId());
			DeleteCommentResponse deleteCommentResponse = new DeleteCommentResponse(gzNewEntity.getId(), gzCommentEntity.getId());
			HttpManager.startRequest(mBaseActivity, deleteCommentRequest, deleteCommentResponse);

		}

		@Override
		public void onClickAvatar(GZNewEntity gzNewEntity)
		{
			// Only the class home page opens a poster's personal space, passing on the current
			// class, which the person mode needs in order to load.
			if(mType != TYPE_HOME)
			{
				return;
			}
			Intent personal = new Intent(mBaseActivity, GZHomeActivity.class);
			personal.putExtra(GZHomeActivity.EXTRA_TYPE, GZHomeActivity.TYPE_PERSON);
			personal.putExtra(GZHomeActivity.EXTRA_NAME, gzNewEntity.getRealName());
			personal.putExtra(GZHomeActivity.EXTRA_CLASS,	mSelectClass);
			personal.putExtra(GZHomeActivity.EXTRA_SN, gzNewEntity.getSN());
			startActivity(personal);
		}
		
	};

	@Override
	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Handles the title bar buttons and the header buttons. Publishing needs a selected class, and
	 * favourites passes mSelectClass as it stands, which may be null.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_back://返回键
				finish();
				break;
			case R.id.btn_publish_new:
				if (null == mSelectClass)
				{
					return;
				}
				Intent publishNews = new Intent(mBaseActivity, GZPublishNewActivity.class);
				publishNews.putExtra("extra_class_id", mSelectClass.getClassID());
				startActivity(publishNews);
				break;
			case R.id.iv_favorites:
				Intent favItent = new Intent(mBaseActivity, GZFavoritesActivity.class);
				favItent.putExtra("extra_class",	mSelectClass);
				startActivity(favItent);
				break;
			case R.id.tv_title:
			case R.id.iv_arrow_down:
				{
					// The picker opens only in home mode with several classes. Otherwise the title
					// tap is ignored.
					if (mType != TYPE_HOME)
					{
						return;
					}
					if (null == mGZClassListEntity || !mGZClassListEntity.isMul())
					{
						return;
					}
					mAlertDialog = new AlertDialog.Builder(mBaseActivity).create();
					mAlertDialog.setView(new ListView(mBaseActivity));
					mAlertDialog.show();
					// The custom layout is set on the dialog window after show(), replacing the
					// alert's own layout.
					Window window = mAlertDialog.getWindow();
					window.setBackgroundDrawableResource(R.color.transparent);
					window.setContentView(R.layout.item_listview_dialog);
					TextView title = window.findViewById(R.id.tv_title);
					title.setText("选择班级");
					ListView listView = window.findViewById(R.id.lv);
					listView.setAdapter(mGZClassesAdapter);
					mGZClassesAdapter.setOnPopReportTypeListener(mOnPopReportTypeListener);
					List<GZClassEntity> classes = mGZClassListEntity.getClasses();
					Map<String, GZUnreadEntity> gzUnreadEntityMap = GZNewSet.getGZUnreadsMap(mBaseActivity);
					// Each class's badge is the sum of its unread post and comment counts in
					// GZNewSet, keyed by class id as a string. For example, 3 posts and 2 comments
					// give 5, and classes with no entry keep their previous count.
					for(GZClassEntity gzClassEntity : classes)
					{
						GZUnreadEntity gzUnreadEntity = gzUnreadEntityMap.get(gzClassEntity.getClassID()+"");
						if(null != gzUnreadEntity)
						{						
							gzClassEntity.setUnreadCount(gzUnreadEntity.getBlogCount() + gzUnreadEntity.getCommentCount());
						}
					}
					mGZClassesAdapter.setClasses(classes);
					break;
				}
			case R.id.btn_msg:
				Intent msg = new Intent(mBaseActivity, GZMessageActivity.class);
				msg.putExtra("extra_class", mSelectClass);
				// Opened for a result, so that returning with RESULT_OK redraws the unread badge.
				startActivityForResult(msg, REQUEST_GZ_MSG);
				break;
			case R.id.div_photo:
				// Opens the user's own space with the logged-in SN, but only from home mode and
				// only once the profile has loaded.
				if(mType != TYPE_HOME || null == mPersonEntity)
				{
					return;
				}
				Intent personal = new Intent(mBaseActivity, GZHomeActivity.class);
				personal.putExtra(GZHomeActivity.EXTRA_TYPE, GZHomeActivity.TYPE_PERSON_MYSELF);
				personal.putExtra(GZHomeActivity.EXTRA_NAME, mPersonEntity.getRealName());
				personal.putExtra(GZHomeActivity.EXTRA_CLASS,	mSelectClass);
				personal.putExtra(GZHomeActivity.EXTRA_SN, GlobalManager.getSN(mBaseActivity));
				startActivity(personal);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Switching class resets all feed state, including the guard, so the new class can load at
	 * once. onRefresh then reloads the profile and, with classes already held, the new class's
	 * posts.
	 */
	private GZClassesAdapter.OnPopReportTypeListener mOnPopReportTypeListener = new GZClassesAdapter.OnPopReportTypeListener()
	{
		@Override
		public void OnPopReportType(GZClassEntity gzClassEntity)
		{
			mAlertDialog.dismiss();
			mSelectClass = gzClassEntity;
			mGZNews.clear();
			mGZNewAdapter.setGZPublishNews(new ArrayList<GZNewEntity>());
			mTotal = 0;
			mRequestingNew = false;
			mGZNewAdapter.notifyDataSetChanged();
			((TextView) findViewById(R.id.tv_title)).setText(mSelectClass.getClassName());
			refreshClassPhoto();
			mOnRefreshListener.onRefresh();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		if (requestCode == REQUEST_GZ_MSG)
		{
			refreshNewMsg();
		}
	}

}
