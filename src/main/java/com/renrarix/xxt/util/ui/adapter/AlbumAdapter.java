/*
 * Binds a list of albums to rows: setAlbums replaces the list and refreshes the view, and getView
 * fills a new or recycled row with the album's first image as cover, its name and its image count.
 * Row views are cached in a ViewHolder kept as the row's tag, so findViewById runs only when a row
 * is inflated.
 */
package com.renrarix.xxt.util.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.entity.sysimage.AlbumEntity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per album: its first image as cover, its name and image count. getItem returns the
 * AlbumEntity, which AlbumActivity passes on to SysImageActivity.
 */
public class AlbumAdapter extends BaseAdapter
{
	private BaseActivity		mBaseActivity;

	private LayoutInflater		mLayoutInflater;

	private List<AlbumEntity>	mAlbums	= new ArrayList<AlbumEntity>();

	public AlbumAdapter(BaseActivity context)
	{
		mBaseActivity = context;

		mLayoutInflater =
				(LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes to it show after the next
	 * notifyDataSetChanged.
	 */
	public void setAlbums(List<AlbumEntity> albums)
	{
		mAlbums = albums;

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mAlbums.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mAlbums.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the ID, so IDs do not follow an album across setAlbums calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		if(convertView == null)
		{
			viewHolder = new ViewHolder();

			// Only new rows are inflated; a recycled row already carries its ViewHolder as tag,
			// which the line after the block reads for both cases.
			convertView = mLayoutInflater.inflate(R.layout.item_album, null);
			viewHolder.div = convertView.findViewById(R.id.div);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.tvCount = convertView.findViewById(R.id.tv_count);

			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		AlbumEntity album = mAlbums.get(position);

		mBaseActivity.addBroadcastView(viewHolder.div);
		// The cover is requested at a 250 by 250 thumbnail size, with bg_album as the default
		// image.
		viewHolder.div.setThumbnailWidth(250f);
		viewHolder.div.setThumbnailHeight(250f);
		viewHolder.div.setDefaultSrcResId(R.drawable.bg_album);
		// Every album holds at least one image, since AlbumActivity creates it with its first one.
		viewHolder.div.requestImage(album.getImages().get(0).getPath(), "");

		viewHolder.tvName.setText(album.getName());
		// Example: an album of 12 images shows "(12)".
		viewHolder.tvCount.setText("(" + album.getImages().size() + ")");

		return convertView;
	}

	public static class ViewHolder
	{
		public DynamicImageView	div;
		public TextView			tvName;
		public TextView			tvCount;
	}
}
