package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.gradezone.GZClassEntity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级家园的班级选择列表，带未读数。Picking a class moves the check mark to it and tells the
 * listener.
 */
public class GZClassesAdapter extends BaseAdapter
{
	private BaseActivity			mContext;

	private LayoutInflater			mLayoutInflater;

	private List<GZClassEntity>		mClasses	= new ArrayList<GZClassEntity>();

	private OnPopReportTypeListener	mOnPopReportTypeListener;

	public interface OnPopReportTypeListener
	{
		public void OnPopReportType(GZClassEntity gzClassEntity);
	}

	public GZClassesAdapter(BaseActivity context)
	{
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnPopReportTypeListener(OnPopReportTypeListener onPopReportTypeListener)
	{
		mOnPopReportTypeListener = onPopReportTypeListener;
	}

	public void setClasses(List<GZClassEntity> classes)
	{
		mClasses = classes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mClasses.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			ViewHolder viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_gz_class, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.tvUnread = convertView.findViewById(R.id.tv_unread);
			viewHolder.ivCheck = convertView.findViewById(R.id.iv_check);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final GZClassEntity item = mClasses.get(position);

		viewHolder.tvName.setText(item.getClassName());
		viewHolder.tvName.setTextColor(mContext.getResources().getColor(item.isCheck() ? R.color.blue_default : R.color.black));
		viewHolder.tvUnread.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
		viewHolder.tvUnread.setText(item.getUnreadCount() + "");
		viewHolder.ivCheck.setVisibility(item.isCheck() ? View.VISIBLE : View.INVISIBLE);

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (GZClassEntity entity : mClasses)
				{
					entity.setCheck(false);
				}
				item.setCheck(true);
				mOnPopReportTypeListener.OnPopReportType(item);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView		tvName;

		public TextView		tvUnread;

		public ImageView	ivCheck;
	}
}
