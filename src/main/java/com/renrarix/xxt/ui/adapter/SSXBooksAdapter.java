/*
 * Lists books as striped rows showing the name, the reading position as "orderId/totalPage", and a
 * marker when the book is flagged as updated. When a row is tapped, a book with orderId 0 is first
 * passed to the SubmitBookUserListener. The book is then saved through BookSet.updateBook and its
 * updated flag is cleared. Finally the list refreshes and ContentActivity opens with the book
 * attached. setBooks and clearBooks replace the backing list.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.ssl.BookSet;
import com.renrarix.xxt.data.entity.ssl.BookEntity;
import com.renrarix.xxt.ui.activity.application.suishixue.ContentActivity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SSXBooksAdapter extends BaseAdapter
{
	private BaseActivity mContext;

	private LayoutInflater mLayoutInflater;

	private List<BookEntity> mBooks;

	/**
	 * Called without a null check when the tapped book has orderId 0. It must therefore be set
	 * before such a tap, or a NullPointerException follows.
	 */
	private SubmitBookUserListener mSubmitBookUserListener;

	public SSXBooksAdapter(BaseActivity context)
	{
		mBooks = new ArrayList<BookEntity>();
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSubmitBookUserListener(SubmitBookUserListener listener)
	{
		mSubmitBookUserListener = listener;
	}

	public void setBooks(List<BookEntity> books)
	{
		mBooks = books;
		this.notifyDataSetChanged();
	}

	public void clearBooks()
	{
		// Assigns a fresh empty list instead of clearing the current one, so the list given
		// earlier to setBooks is left untouched.
		mBooks = new ArrayList<BookEntity>();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mBooks.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ssx_books, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.tvIndex = convertView.findViewById(R.id.tv_index);
			viewHolder.tvTotal = convertView.findViewById(R.id.tv_total);
			viewHolder.ivUpdate = convertView.findViewById(R.id.iv_update);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final BookEntity book = mBooks.get(position);
		// Chosen on every bind so recycled rows keep the stripes correct. For example, position 0
		// gets bg_ssx_list1 and position 3 gets bg_ssx_list2.
		if (position % 2 == 0)
		{
			convertView.setBackgroundResource(R.drawable.bg_ssx_list1);
		}
		else
		{
			convertView.setBackgroundResource(R.drawable.bg_ssx_list2);
		}
		// Applied after the background because setting a background drawable can replace the
		// view's padding with the drawable's own padding.
		convertView.setPadding(0, 10, 0, 10);
		viewHolder.tvName.setText(book.getBookName());
		// For example, orderId 5 and totalPage 120 show as "5" and "/120" side by side.
		viewHolder.tvIndex.setText("" + book.getOrderId());
		viewHolder.tvTotal.setText("/" + book.getTotalPage());
		// INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not a
		// book is flagged.
		viewHolder.ivUpdate.setVisibility(book.isUpdated() ? View.VISIBLE : View.INVISIBLE);
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// a book without reading progress is submitted first
				if (book.getOrderId() == 0)
				{
					mSubmitBookUserListener.SubmitBook(book.getBookId());
				}
				BookSet.updateBook(mContext, book);
				// Clears the flag on the in-memory entry and refreshes, so the marker is gone when
				// the user returns to the list.
				book.setUpdated(false);
				SSXBooksAdapter.this.notifyDataSetChanged();
				Intent intent = new Intent(mContext, ContentActivity.class);
				intent.putExtra("extra_type", ContentActivity.TYPE_SUISHIXUE);
				// Sent as an extra, which requires BookEntity to be Serializable or Parcelable.
				intent.putExtra("extra_book", book);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvName;

		public TextView tvIndex;

		public TextView tvTotal;

		public ImageView ivUpdate;
	}

	/**
	 * Lets the host act when a book without reading progress is opened. It receives only the book
	 * id.
	 */
	public interface SubmitBookUserListener
	{
		public void SubmitBook(long bookId);
	}
}
