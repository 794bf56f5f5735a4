/*
 * Lists service-provider entries, each with a rounded logo and a name. Tapping an entry opens the
 * provider's home screen if it is followed, or its details screen otherwise. setSps swaps in a new
 * list and redraws, and getView binds each row by position. The logo placeholder and default image
 * switch between two drawables according to kindergarten mode, and each logo view is registered
 * with the host activity.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.sp.SPDetailsActivity;
import com.renrarix.xxt.ui.activity.application.sp.SPHomeActivity;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class SPAdapter extends BaseAdapter {

	private BaseActivity mBaseActivity;
	/**
	 * Empty until setSps is called, and then holds the caller's list by reference; a null list
	 * would make getCount throw.
	 */
	private List<SpEntity> mSps = new ArrayList<>();
	private LayoutInflater mLayoutInflater;

	public SPAdapter(BaseActivity context) {
		mBaseActivity = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSps(List<SpEntity> sps) {
		mSps = sps;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSps.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and child lookups happen once per fresh row; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_sp, null);
			holder.rl = convertView.findViewById(R.id.rl);
			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.divLogo = (DynamicImageView) convertView
					.findViewById(R.id.div_sp_logo);

			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final SpEntity sp = mSps.get(position);
		String logoUrl = XxtUtil.getSpLogoUrl(mBaseActivity, sp.getImageId(),
				true);
		mBaseActivity.addBroadcastView(holder.divLogo);
		// The same mode-dependent drawable is set as both the current image and the default
		// source, so a logo is visible before and without a loaded one.
		holder.divLogo
				.setImageResource(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_sp_logo_kid
						: R.drawable.ic_sp_logo);
		holder.divLogo
				.setDefaultSrcResId(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_sp_logo_kid
						: R.drawable.ic_sp_logo);
		holder.divLogo.setImageType(ImageTask.ImageType.ROUND);
		holder.divLogo.requestImage(logoUrl);

		holder.tvName.setText(sp.getName());

		// The listener goes on the rl container and is replaced on each bind, so it always
		// captures the sp currently shown in that row.
		holder.rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both screens receive the whole entity under "extra_sp", which requires SpEntity
				// to be storable as an Intent extra.
				if (sp.isFollow()) {
					Intent intent = new Intent(mBaseActivity,
							SPHomeActivity.class);
					intent.putExtra("extra_sp", sp);
					mBaseActivity.startActivity(intent);
				} else {
					Intent intent = new Intent(mBaseActivity,
							SPDetailsActivity.class);
					intent.putExtra("extra_sp", sp);
					mBaseActivity.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		public DynamicImageView divLogo;
		public TextView tvName;
		public RelativeLayout rl;
	}
}
