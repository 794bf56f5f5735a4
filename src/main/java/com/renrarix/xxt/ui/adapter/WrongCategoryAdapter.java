/*
 * Lists wrong-question courses by name. A tap starts WrongBookActivity with the course entity as
 * an extra. A long press opens a two-item dialog: the first item reports rename straight to
 * OptionTypeListener, and the second opens a confirmation dialog that reports delete only on
 * confirm. The listener does the actual rename or delete, so it must be set before any row is
 * long-pressed.
 */
package com.renrarix.xxt.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.xxt.ui.activity.application.wrongbook.WrongBookActivity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本科目列表。A tap opens the course's wrong-question book; a long press offers rename
 * (type 0) or delete (type 1) through OptionTypeListener.
 */
public class WrongCategoryAdapter extends BaseAdapter
{
	private BaseActivity			mBaseActivity;

	private LayoutInflater			mLayoutInflater;

	private List<WrongCourseEntity>	mCourses	= new ArrayList<WrongCourseEntity>();

	private OptionTypeListener		mOptionTypeListener;

	/**
	 * Called from the dialog callbacks once an item or button is chosen; course is the entity
	 * bound to the long-pressed row.
	 */
	public interface OptionTypeListener
	{
		public void OptionType(WrongCourseEntity course, int type);
	}

	public WrongCategoryAdapter(BaseActivity context)
	{
		mBaseActivity = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOptionTypeListener(OptionTypeListener optionTypeListener)
	{
		mOptionTypeListener = optionTypeListener;
	}

	/**
	 * The caller's list is kept as given, not copied.
	 */
	public void setCourses(List<WrongCourseEntity> courses)
	{
		mCourses = courses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mCourses.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_wrong_category, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// final, so the click and long-click listeners, which are replaced on every bind, act on
		// this row's course.
		final WrongCourseEntity item = mCourses.get(position);
		viewHolder.tvName.setText(item.getName());

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mBaseActivity, WrongBookActivity.class);
				// The whole entity goes into the intent, so WrongCourseEntity has to be
				// Serializable or Parcelable for this putExtra call to compile.
				intent.putExtra(WrongBookActivity.EXTRA_ENTITY, item);
				mBaseActivity.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				showOptionDialog(item);
				// Returning true consumes the long press, so the click listener does not also open
				// the book.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Item 0 renames the course; item 1 asks again before deleting it.
	 */
	private void showOptionDialog(final WrongCourseEntity item)
	{
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the index of the chosen item in the array below: 0 is edit, and
				// anything else is delete.
				if (which == 0)
				{
					mOptionTypeListener.OptionType(item, 0);
				}
				else
				{
					showDelDialog(item);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(item.getName());
		builder.setItems(new String[]
		{
				mBaseActivity.getString(R.string.edit), mBaseActivity.getString(R.string.delete)
		}, onClickListener);
		builder.create().show();
	}

	private void showDelDialog(final WrongCourseEntity item)
	{
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the positive button has this listener; cancel has null and just closes the
				// dialog.
				mOptionTypeListener.OptionType(item, 1);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.wrong_course_delete_prompt);
		builder.setPositiveButton(R.string.confirm, onClickListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	public static class ViewHolder
	{
		public TextView	tvName;
	}
}
