/*
 * Builds the rows of a person's own visit applications, each showing its creation date, a state
 * line naming the teacher and a state icon. setApplyInfos supplies the list, and getView maps each
 * apply state to a text and an icon. Tapping a row opens ReserveDetailsActivity with that entity.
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
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ReserveDetailsActivity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ACPersonApplyAdapter extends BaseAdapter
{
	private LayoutInflater				mLayoutInflater;
	private BaseActivity				mContext;
	/**
	 * Starts as an empty list so that getCount returns zero before setApplyInfos is first called.
	 */
	private List<ApplyInfoEntity>	mApplyInfos;

	public ACPersonApplyAdapter(BaseActivity context)
	{
		mApplyInfos = new ArrayList<ApplyInfoEntity>();
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the given list itself; it must not be null, because getCount calls size on it.
	 */
	public void setApplyInfos(List<ApplyInfoEntity> applyInfos)
	{
		mApplyInfos = applyInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mApplyInfos.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_ac_reserve_teacher, null);
			holder.tvDate = convertView.findViewById(R.id.tv_date);
			holder.tvState = convertView.findViewById(R.id.tv_state);
			holder.ivState = convertView.findViewById(R.id.iv_state);
			convertView.setTag(holder);
		}
		final ApplyInfoEntity model = mApplyInfos.get(position);
		holder = (ViewHolder) convertView.getTag();
		
		holder.tvDate.setText(model.getCreateDate());
		// Agreed, entered and left applications all show the same agreed text and success icon,
		// because each of those states follows an approval. The formatted strings put the
		// teacher's name into the text.
		if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_UNTREATED)
		{
			holder.tvState.setText(mContext.getString(R.string.ac_apply_untreated, model.getTeacherName()));
			holder.ivState.setBackgroundResource(R.drawable.ic_ac_list_wait);
		} else if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_AGREE || model.getApplyState() == ApplyInfoEntity.STATE_APPLY_ENTER || model.getApplyState() == ApplyInfoEntity.STATE_APPLY_OUT)
		{
			holder.tvState.setText(mContext.getString(R.string.ac_apply_agree, model.getTeacherName()));
			holder.ivState.setBackgroundResource(R.drawable.ic_ac_list_success);
		} else if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_REFUSE)
		{	
			holder.tvState.setText(mContext.getString(R.string.ac_apply_refuse, model.getTeacherName()));
			holder.ivState.setBackgroundResource(R.drawable.ic_ac_list_fail);
		} else if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_CANCEL) {
			// The cancelled text takes no teacher name.
			holder.tvState.setText(R.string.ac_apply_cancel);
			holder.ivState.setBackgroundResource(R.drawable.ic_ac_list_cancel);
		}
		convertView.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// The entity is passed as an intent extra, so ApplyInfoEntity must be Serializable
				// or Parcelable.
				Intent intent = new Intent(mContext, ReserveDetailsActivity.class);
				intent.putExtra("extra_entity", model);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView		tvDate;
		public TextView		tvState;
		public ImageView	ivState;
	}
}
