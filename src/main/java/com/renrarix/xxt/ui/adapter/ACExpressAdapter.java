/*
 * Builds the rows of a parcel list, each showing a name, avatar, creation date and pickup state,
 * and opens a detail screen when a row is tapped. setExpresss supplies the entities and a type.
 * The type decides whose name and avatar a row shows, which not-picked-up text it uses, and
 * whether the unread marker can appear. The same type is passed on to MailInfoActivity.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.accesscontrol.MailInfoActivity;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ACExpressAdapter extends BaseAdapter
{
	private BaseActivity			mContext;
	private LayoutInflater			mLayoutInflater;
	private List<ExpressEntity>		mExpresss;
	/**
	 * 1 shows the person's name and avatar and any other value shows the staff member's; 2 also
	 * picks the teacher wording and allows the unread marker.
	 */
	private int						mType;

	public ACExpressAdapter(BaseActivity context)
	{
		mExpresss = new ArrayList<ExpressEntity>();
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the given list itself rather than a copy; it must not be null, because getCount calls
	 * size on it.
	 */
	public void setExpresss(List<ExpressEntity> expresss, int type)
	{
		mExpresss = expresss;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mExpresss.size();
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
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ac_info_list, null);
			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.tvDate = convertView.findViewById(R.id.tv_time);
			holder.tvState = convertView.findViewById(R.id.tv_state);
			holder.ivState = convertView.findViewById(R.id.iv_state);
			holder.divAvatar = convertView.findViewById(R.id.div_avatar);
			convertView.setTag(holder);
		}
		final ExpressEntity model = mExpresss.get(position);
		holder = (ViewHolder) convertView.getTag();
		holder.tvDate.setText(model.getCreateDate());
		// Example: with mType 1 the row shows getPersonName and loads a circular avatar for
		// getPersonSN; with mType 0 or 2 it uses getStaffName and getStaffSN instead.
		if (mType == 1)
		{
			holder.tvName.setText(model.getPersonName());
			int res = XxtUtil.getDefaultAvatarResid(mContext, model.getPersonSN());
			holder.divAvatar.setBackgroundResource(res);
			String avatarUrl = XxtUtil.getAvatarUrl(mContext, model.getPersonSN(), true);
			mContext.addBroadcastView(holder.divAvatar);
			holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
			holder.divAvatar.requestImage(avatarUrl);
		} else
		{
			holder.tvName.setText(model.getStaffName());
			int res = XxtUtil.getDefaultAvatarResid(mContext, model.getStaffSN());
			holder.divAvatar.setBackgroundResource(res);
			String avatarUrl = XxtUtil.getAvatarUrl(mContext, model.getStaffSN(), true);
			mContext.addBroadcastView(holder.divAvatar);
			holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
			holder.divAvatar.requestImage(avatarUrl);
		}

		// A parcel not yet picked up shows the teacher wording only when mType is 2.
		if (model.getExpressState() == ExpressEntity.EXPRESS_TYPE_UN_GET)
		{
			holder.tvState.setText(mType == 2 ? R.string.ac_teacher_express_un_get : R.string.ac_express_un_get);
		} else
		{
			// The pickup type is stored as a string and must parse as a decimal integer, or
			// parseInt throws NumberFormatException. It is compared against the teacher, guard and
			// other pickup constants in that order.
			if (Integer.parseInt(model.getExpressType()) == ExpressEntity.EXPRESS_TYPE_GET_TEACHER)
				holder.tvState.setText(R.string.ac_express_get_teacher);
			else if (Integer.parseInt(model.getExpressType()) == ExpressEntity.EXPRESS_TYPE_GET_GUARD)
				holder.tvState.setText(R.string.ac_express_get_guard);
			else if (Integer.parseInt(model.getExpressType()) == ExpressEntity.EXPRESS_TYPE_GET_OTHER)
				holder.tvState.setText(R.string.ac_express_get_other);
		}
		// The unread marker shows only when teacherIsRead is 0 and mType is 2; INVISIBLE keeps its
		// space, so rows stay aligned.
		holder.ivState.setVisibility(model.getTeacherIsRead() == 0 && mType == 2 ? View.VISIBLE : View.INVISIBLE);

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The entity travels as an intent extra, so ExpressEntity must be Serializable or
				// Parcelable; the adapter type travels with it.
				Intent intent = new Intent(mContext, MailInfoActivity.class);
				intent.putExtra("extra_entity", model);
				intent.putExtra("extra_express_type", mType);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public DynamicImageView	divAvatar;
		public TextView			tvName;
		public TextView			tvDate;
		public TextView			tvState;
		public ImageView		ivState;
	}
}
