package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.timing.CreateTimingActivity;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 未来信收件人列表。Only in create mode does each row get a delete button.
 */
public class CteateTimingAdapter extends BaseAdapter
{
	private BaseActivity		mContext;

	private LayoutInflater		mLayoutInflater;

	private int					mType;

	private List<PersonEntity>	mPersons	= new ArrayList<PersonEntity>();

	private DelListener			mDelListener;

	public interface DelListener
	{
		public void deleteUser(PersonEntity entity);
	}

	public void setDelListener(DelListener delListener)
	{
		mDelListener = delListener;
	}

	/**
	 * type is CreateTimingActivity.TYPE_CREATE or TYPE_PREVIEW.
	 */
	public CteateTimingAdapter(BaseActivity context, int type)
	{
		mContext = context;
		mType = type;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The caller's list is kept as given, not copied.
	 */
	public void setPersons(List<PersonEntity> persons)
	{
		mPersons = persons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mPersons.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_create_timing_person, null);
			viewHolder.divAvatar = convertView.findViewById(R.id.div_avatar);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.ibDel = convertView.findViewById(R.id.ib_delete);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final PersonEntity item = mPersons.get(position);

		int defResId = XxtUtil.getDefaultAvatarResid(mContext, item.getSN());
		mContext.addBroadcastView(viewHolder.divAvatar);
		viewHolder.divAvatar.setImageResource(defResId);
		viewHolder.divAvatar.setDefaultSrcResId(defResId);
		viewHolder.divAvatar.setImageType(ImageTask.ImageType.ROUND);
		viewHolder.divAvatar.requestImage(XxtUtil.getAvatarUrl(mContext, item.getSN(), true));

		viewHolder.tvName.setText(item.getRealName());

		viewHolder.ibDel.setVisibility(mType == CreateTimingActivity.TYPE_CREATE ? View.VISIBLE : View.GONE);
		viewHolder.ibDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDelListener.deleteUser(item);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public DynamicImageView	divAvatar;

		public TextView			tvName;

		public ImageButton		ibDel;
	}
}
