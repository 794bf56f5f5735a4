/*
 * Lists type entries as buttons, with selection kept in the entities' own selected flags. A tap
 * clears every flag, selects the tapped entry, redraws, and then calls the listener given at
 * construction. checkFollow clears all selection and redraws. checkItem marks the first entry with
 * a matching id without redrawing, so its change appears on the next refresh.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.SpItemTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class SpTypeAdapter extends BaseAdapter
{
	public interface OnClickSpTypeListener
	{
		public void onClickSpType(SpItemTypeEntity spItemTypeEntity);
	}

	private LayoutInflater				mLayoutInflater;
	private List<SpItemTypeEntity>		mSpItemTypes;
	private OnClickSpTypeListener	mOnClickSpTypeListener;

	/**
	 * The listener is called on every tap without a null check, so it must be non-null.
	 */
	public SpTypeAdapter(Context context, OnClickSpTypeListener onClickSpTypeListener)
	{
		mSpItemTypes = new ArrayList<SpItemTypeEntity>();
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOnClickSpTypeListener = onClickSpTypeListener;
	}

	public void setSpItemTypes(List<SpItemTypeEntity> spItemTypes)
	{
		mSpItemTypes = spItemTypes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSpItemTypes.size();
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
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.item_sp_type, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		final SpItemTypeEntity item = mSpItemTypes.get(position);
		viewHolder.tvName.setText(item.getName());
		// The view's selected state is reset from the entity flag on every bind, so a recycled
		// view does not keep another row's state.
		viewHolder.tvName.setSelected(item.isSelected());
		viewHolder.tvName.setBackgroundResource(R.drawable.btn_sp_type2);
		viewHolder.tvName.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearSelected();

				item.setSelected(true);
				// The redraw is requested before the listener runs, so the new selection is
				// already applied when the callback acts.
				notifyDataSetChanged();

				mOnClickSpTypeListener.onClickSpType(item);
			}
		});

		return convertView;
	}

	private void clearSelected()
	{
		for (int i = 0; i < mSpItemTypes.size(); i++)
		{
			mSpItemTypes.get(i).setSelected(false);
		}
	}

	public void checkFollow()
	{
		clearSelected();
		notifyDataSetChanged();
	}

	/**
	 * Stops at the first entry whose id matches and leaves the other entries' flags as they are.
	 * Callers wanting a single selection clear first, for example through checkFollow.
	 */
	public void checkItem(int id)
	{
		for (int i = 0; i < mSpItemTypes.size(); i++)
		{
			SpItemTypeEntity spItemTypeEntity = mSpItemTypes.get(i);
			if (spItemTypeEntity.getID() == id)
			{
				spItemTypeEntity.setSelected(true);
				break;
			}
		}
	}

	public static class ViewHolder
	{
		public TextView	tvName;
	}
}
