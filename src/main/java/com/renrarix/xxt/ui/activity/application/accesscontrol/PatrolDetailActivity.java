/*
 * Shows one patrol record, fetched by its id from the intent, with a main photo and a grid of
 * attachment thumbnails. onCreate reads the extras, sets up the back button and the real-name
 * rows, then starts the request. broadcastHttp stores a successful result in mPatrolInfo and calls
 * refreshView, which fills the text fields and builds the thumbnail rows from mAttachs. Tapping
 * any image opens ViewImageActivity with URLs built by the same id-or-path rule that requestImage
 * uses.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.xxt.http.request.accesscontrol.GetPatrolRecordInfoRequest;
import com.renrarix.xxt.http.response.accesscontrol.GetPatrolRecordInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

public class PatrolDetailActivity extends BaseActivity
{
	/**
	 * Intent key for the record id, read as a long that defaults to 0 when absent.
	 */
	public static final String EXTRA_PATROL_ID = "extra_patrol_id";
	
	/**
	 * Intent key for the main photo's image id; it comes from the caller, not from the fetched
	 * record.
	 */
	public static final String EXTRA_IMG_ID = "extra_img_id";
	
	private long mPatrolID;
	
	private String mImgID;
	
	private PatrolInfoEntity mPatrolInfo;
	
	/**
	 * Entries split from the record's comma-separated attach IDs; both the thumbnail builder and
	 * each thumbnail's click handler read this shared array.
	 */
	private String[] mAttachs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_detail);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		// Extras must be read first, because getPatrolDetail sends mPatrolID in the request.
		initDatas();
		initViews();
		getPatrolDetail();
	}
	
	private void initDatas()
	{
		mPatrolID = getIntent().getLongExtra(EXTRA_PATROL_ID, 0);
		
		mImgID = getIntent().getStringExtra(EXTRA_IMG_ID);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		
		// Both real-name rows share one rule: they are visible only when the current SN has patrol
		// point power, and GONE otherwise.
		findViewById(R.id.rl_real_name_line)
				.setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity))? View.VISIBLE : View.GONE);
		findViewById(R.id.rl_real_name)
				.setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity))? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Runs only after a successful detail response, so mPatrolInfo is already set.
	 */
	private void refreshView()
	{
		((TextView) findViewById(R.id.tv_job_name_detail)).setText(mPatrolInfo.getJobName());
		
		((TextView) findViewById(R.id.tv_patrol_name_detail)).setText(mPatrolInfo
				.getPatrolName());
		
		((TextView) findViewById(R.id.tv_real_name_detail)).setText(mPatrolInfo.getRealName());
		
		((TextView) findViewById(R.id.tv_patrol_time_detail)).setText(mPatrolInfo
				.getPatrolTime());
		
		((TextView) findViewById(R.id.tv_note_detail)).setText(mPatrolInfo.getNote());
		
		DynamicImageView dynImgView = findViewById(R.id.div_photo);
		// Thumbnail bounds are 1.5 times the screen size; the attachment thumbnails below use the
		// same bounds.
		dynImgView.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity) * 1.5f);
		dynImgView.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity) * 1.5f);
		dynImgView.setBackgroundResource(R.drawable.bg_album);
		// Registered with the base activity, as every attachment thumbnail is through
		// requestImage.
		mBaseActivity.addBroadcastView(dynImgView);
		dynImgView.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, mImgID,
				33, false));
		dynImgView.setOnClickListener(mOnClickListener);
		
		LinearLayout llImgs = findViewById(R.id.ll_images);
		// The whole attachment area is hidden when the record has no attach IDs.
		llImgs.setVisibility(StringUtil.isEmpty(mPatrolInfo.getAttachIDs())? View.GONE
				: View.VISIBLE);
		mAttachs = mPatrolInfo.getAttachIDs().split(",");
		if(mAttachs.length > 0)
		{
			clearDynamicImageView(llImgs);
			// ingSize is the side of each square thumbnail; pdSize is the gap both between rows
			// and between images in a row.
			int ingSize = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size80);
			int pdSize = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);
			// one horizontal row for every three images
			int ll3Num = (mAttachs.length - 1) / 3 + 1;
			// With 7 attachments, (7 - 1) / 3 + 1 = 3 rows; the rows hold 3, 3 and 1 images.
			for(int i = 0; i < ll3Num; ++i)
			{
				LinearLayout ll3 = new LinearLayout(mBaseActivity);
				LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only rows after the first get a top margin, so the gap falls between rows and
				// not above the first one.
				llLp.topMargin = (i > 0? pdSize : 0);
				ll3.setLayoutParams(llLp);
				ll3.setOrientation(LinearLayout.HORIZONTAL);
				// Every row is added before any image, so that getChildAt(i / 3) below finds its
				// row.
				llImgs.addView(ll3);
			}
			for(int i = 0; i < mAttachs.length; ++i)
			{
				// Image i goes into row i / 3, and only the first image of each row has no left
				// margin; for example, i = 4 lands in row 1 with a pdSize margin.
				dynImgView = createDynamicImageView(ingSize, ingSize, (i % 3 == 0? 0 : pdSize), i);
				dynImgView.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity) * 1.5f);
				dynImgView.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity) * 1.5f);
				dynImgView.setDefaultSrcResId(R.drawable.bg_gz_imgn);
				((LinearLayout) llImgs.getChildAt(i / 3)).addView(dynImgView);
				requestImage(dynImgView, mAttachs[i]);
			}
		}
	}
	
	/**
	 * An entry containing "/" is passed to the view unchanged; any other entry is treated as an id
	 * and turned into an image URL.
	 */
	private void requestImage(DynamicImageView dynImgView, String img)
	{
		mBaseActivity.addBroadcastView(dynImgView);
		if(img.contains("/"))
		{
			dynImgView.requestImage(img, "");
		}
		else
		{
			dynImgView.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, img,
					33, false));
		}
	}
	
	/**
	 * Builds one centre-cropped thumbnail; pos is its index in mAttachs and is captured so the
	 * viewer opens at that image.
	 */
	private DynamicImageView createDynamicImageView(int width, int height, int leftMargin,
			final int pos)
	{
		DynamicImageView dynImgView = new DynamicImageView(mBaseActivity);
		dynImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(width, height);
		imgLp.leftMargin = leftMargin;
		dynImgView.setLayoutParams(imgLp);
		dynImgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Rebuilds the full URL list on each click with the same rule as requestImage; the
				// string keeps a trailing comma, so two entries give "urlA,urlB,".
				String urls = "";
				for(int i = 0; i < mAttachs.length; ++i)
				{
					urls += ((mAttachs[i].contains("/")? mAttachs[i] : XxtUtil
							.getGZImageUrl(mBaseActivity, mAttachs[i], 33,
									false)) + ",");
				}
				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_pos", pos);
				intent.putExtra("extra_urls", urls);
				intent.putExtra("extra_default_resid",
						R.drawable.ic_default_big_img);
				mBaseActivity.startActivity(intent);
			}
		});
		return (dynImgView);
	}
	
	/**
	 * Recurses into the row layouts so that each nested thumbnail is unregistered from the base
	 * activity before removeAllViews drops the rows.
	 */
	private void clearDynamicImageView(LinearLayout llImgs)
	{
		for(int i = 0; i < llImgs.getChildCount(); ++i)
		{
			View view = llImgs.getChildAt(i);
			if(view instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) view);
			}
			else if(view instanceof LinearLayout)
			{
				clearDynamicImageView((LinearLayout) view);
			}
		}
		llImgs.removeAllViews();
	}
	
	/**
	 * The loading view stays up until broadcastHttp handles the matching response.
	 */
	private void getPatrolDetail()
	{
		showLoadingView();
		GetPatrolRecordInfoRequest request = new GetPatrolRecordInfoRequest(PatrolInfoEntity.class,
				GlobalManager.getToken(mBaseActivity),mPatrolID);
		GetPatrolRecordInfoResponse response = new GetPatrolRecordInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	/**
	 * Only the detail response is handled here: on code 0 the record is stored and drawn,
	 * otherwise the server's reason or the task error is shown as a toast.
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof GetPatrolRecordInfoResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PatrolInfoEntity baseEntity = (PatrolInfoEntity) response.getBaseEntity();
				if(baseEntity.getCode() == 0)
				{
					mPatrolInfo = baseEntity;
					refreshView();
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
			// Dismissed after success, server error and task error alike.
			dismissLoadingView();
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				// Opens only the main photo, built from mImgID, without an extra_pos.
				case R.id.div_photo:
					String imgUrl = XxtUtil.getGZImageUrl(mBaseActivity, mImgID,
							33, false);
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", imgUrl);
					intent.putExtra("extra_default_resid",
							R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
					break;
			}
		}
	};
	
	
}
