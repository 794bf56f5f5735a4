/*
 * Shows the details of one patrol task for today. onCreate reads the patrol ID and image ID from
 * the intent, shows or hides the real-name rows by permission, then sends a task-info request.
 * broadcastHttp takes the reply and, on success, stores the entity in mPatrolInfo; refreshView
 * then fills the text views and loads the photo. Tapping the photo opens a full-size viewer with
 * the same URL the thumbnail used. The loading view is shown before the request and dismissed once
 * a task-info response arrives, whatever its outcome.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolTaskEntity;
import com.renrarix.xxt.http.request.accesscontrol.GetPatrolTaskInfoRequest;
import com.renrarix.xxt.http.response.accesscontrol.GetPatrolTaskInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

/*
 * 今日巡更详情类
 */
public class PatrolTodayDetailActivity extends BaseActivity
{
	/**
	 * Intent extra keys: the patrol ID is sent with the request, and the image ID is used only to
	 * build the photo URL.
	 */
	public static final String EXTRA_PATROL_ID = "extra_patrol_id";
	public static final String EXTRA_IMG_ID = "extra_img_id";
	
	private String mPatrolID;//巡更ID
	private String mImgID;//图片ID
	/**
	 * Null until a successful response arrives; refreshView runs only after this has been set.
	 */
	private PatrolTaskEntity mPatrolInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_today_detail);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		initDatas();
		initViews();
		
		// Runs after initDatas so that mPatrolID is already read from the intent.
		getTodayPatrolDetail();
	}

	private void initDatas()
	{
		mPatrolID = getIntent().getStringExtra(EXTRA_PATROL_ID);
		mImgID = getIntent().getStringExtra(EXTRA_IMG_ID);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		// The divider line and the row use the same permission check for the current SN, so they
		// show or hide together.
		findViewById(R.id.rl_real_name_line).setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity)) ?  View.VISIBLE:View.GONE);
		findViewById(R.id.rl_real_name).setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity)) ?  View.VISIBLE:View.GONE);
	}
	
	private void refreshView()
	{
		TextView patrolName = findViewById(R.id.tv_job_name_detail);
		patrolName.setText(mPatrolInfo.getTaskName());
		
		TextView pointName = findViewById(R.id.tv_patrol_name_detail);
		pointName.setText(mPatrolInfo.getPatrolName());
		
		TextView realName = findViewById(R.id.tv_real_name_detail);
		realName.setText(mPatrolInfo.getRealName());
		
		TextView time = findViewById(R.id.tv_patrol_time_detail);
		time.setText(mPatrolInfo.getTaskBeginTime() + " - " + mPatrolInfo.getTaskEndTime());
		
		TextView period = findViewById(R.id.tv_period_detail);
		// Keeps only the text before the first space of each begin and end value, so a value
		// holding a date and a time shows only its first part.
		period.setText(mPatrolInfo.getBeginTime().split(" ")[0] + " " +  "至" + " " + mPatrolInfo.getEndTime().split(" ")[0]);
		
		String temp = "";
		
		// The cycle text depends on the task type; any other type leaves it empty.
		if (mPatrolInfo.getTaskType() == PatrolTaskEntity.TASK_TYPE_DAY)
		{
			temp = getString(R.string.ac_patrol_time_day);
		}
		else if (mPatrolInfo.getTaskType() == PatrolTaskEntity.TASK_TYPE_WEEK)
		{
			// The week field is a comma-separated list of indexes into the string array, e.g.
			// "1,3" gives weekStr[1] + "," + weekStr[3]; each entry must parse as an int within
			// the array's bounds.
			String[] weeks = mPatrolInfo.getWeek().split(",");
			String[] weekStr = getResources().getStringArray(R.array.ac_patrol_time_week);
			
			for (int i = 0; i < weeks.length; i ++)
			{
				temp += weekStr[Integer.parseInt(weeks[i])] + ",";
			}
			
			if (!StringUtil.isEmpty(temp))
			{
				// Drops the trailing comma that the loop adds after every entry.
				temp = temp.substring(0, temp.length() - 1);
			}
		}
		else if (mPatrolInfo.getTaskType() == PatrolTaskEntity.TASK_TYPE_DATE)
		{
			String[] date = mPatrolInfo.getTaskDate().split(",");
			for (int i = 0; i < date.length; i ++)
			{
				// Each date is passed as the argument of a formatted string resource and followed
				// by a comma, which is trimmed below.
				temp += getString(R.string.ac_patrol_time_date,date[i]) + ",";
			}
			
			if (!StringUtil.isEmpty(temp))
			{
				temp = temp.substring(0, temp.length() - 1);
			}
		}
		
		TextView circulation = findViewById(R.id.tv_period_time_detail);
		circulation.setText(temp);
		
		DynamicImageView imageView = this.findViewById(R.id.div_photo);
		// Width and height are both the screen width, so the thumbnail is square.
		imageView.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		imageView.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
		imageView.setOnClickListener(mOnClickListener);
		imageView.setBackgroundResource(R.drawable.bg_album);
		imageView.setImageType(ImageTask.ImageType.ROUND);
		mBaseActivity.addBroadcastView(imageView);
		// The URL comes from the intent's image ID, not from the task entity; the click handler
		// builds the same URL so the viewer shows this image.
		imageView.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, mImgID, 33, false));
	}
	
	private void getTodayPatrolDetail()
	{
		showLoadingView();
		
		// The entity class given here matches the cast to PatrolTaskEntity in broadcastHttp.
		GetPatrolTaskInfoRequest request = new GetPatrolTaskInfoRequest(PatrolTaskEntity.class, GlobalManager.getToken(mBaseActivity), mPatrolID);
		GetPatrolTaskInfoResponse response = new GetPatrolTaskInfoResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Other response types are ignored and leave the loading view alone.
		if (response instanceof GetPatrolTaskInfoResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PatrolTaskEntity entity = (PatrolTaskEntity) response.getBaseEntity();
				// A code of 0 is success; any other code shows the server's error reason and
				// leaves the views unfilled.
				if (entity.getCode() == 0)
				{
					mPatrolInfo = entity;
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
			// Reached on success, on a server error code and on a task error alike.
			dismissLoadingView();
		}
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
				case R.id.div_photo:
					// Rebuilds the thumbnail URL and passes it as a single string under
					// "extra_urls".
					String imageUrl = XxtUtil.getGZImageUrl(mBaseActivity, mImgID, 33, false);
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", imageUrl);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
					break;
				default:
					break;
			}
		}
	};



}
