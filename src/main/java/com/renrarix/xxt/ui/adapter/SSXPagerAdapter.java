/*
 * Shows a book's pages in a ViewPager, inflating a new view for each page. Each page is either
 * text sized from the saved text-size setting or an image loaded from a URL built from the page
 * id. setPages with a map picks out the unbroken run of numbered pages around a given page and
 * records the run's first page number. setPages with a list uses the list as given.
 * instantiateItem registers the image and progress views with the activity through
 * addBroadcastView, and destroyItem removes them again. Every page also has a note button that
 * opens ContentAnalysisActivity for that page.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.PageEntity;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.suishixue.ContentAnalysisActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.renrarix.xxt.util.ui.widget.DynamicProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SSXPagerAdapter extends PagerAdapter
{
	private BaseActivity mBaseActivity;

	private LayoutInflater mLayoutInflater;

	private List<PageEntity> mPages;

	/**
	 * Page number of the first entry in mPages. After the map-based setPages, pager position p
	 * shows page mStartIndex + p. The list-based setPages leaves this value unchanged.
	 */
	private long mStartIndex;

	private String mBookName;

	/**
	 * Read once in the constructor, so a changed setting applies only to a newly created adapter.
	 */
	private int mTextSize;

	public SSXPagerAdapter(BaseActivity baseActivity)
	{
		mStartIndex = 1;
		mPages = new ArrayList<PageEntity>();
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTextSize = ShareManager.getTextSize(mBaseActivity);
	}

	public long getStartIndex()
	{
		return mStartIndex;
	}

	// collects the run of consecutive pages around pageIndex
	public void setPages(long pageIndex, Map<String, PageEntity> pages, String bookName)
	{
		// Keys are page numbers written as decimal strings. If the requested page is missing, the
		// method returns and the current pages stay as they are.
		PageEntity pageEntity = pages.get("" + pageIndex);
		if (pageEntity == null)
		{
			return;
		}
		List<PageEntity> list = new ArrayList<PageEntity>();
		list.add(pageEntity);
		long i = pageIndex;
		// Walks backward, inserting at the front, until a number is missing. For example, with
		// keys "3" to "7" and pageIndex 5, pages 4 and 3 are added and the loop stops at i = 2.
		for (i--; pages.get("" + i) != null; i--)
		{
			list.add(0, pages.get("" + i));
		}
		// i stopped one below the first page found, hence the +1. In the example it becomes 3, and
		// the forward loop then appends 6 and 7, giving pages 3 to 7 with page 5 at position 2.
		mStartIndex = (i + 1);
		i = pageIndex;
		for (i++; pages.get("" + i) != null; i++)
		{
			list.add(pages.get("" + i));
		}
		mPages = list;
		mBookName = bookName;
		this.notifyDataSetChanged();
	}

	/**
	 * Stores the list by reference and leaves mStartIndex at its previous value.
	 */
	public void setPages(List<PageEntity> pages, String bookName)
	{
		mPages = pages;
		mBookName = bookName;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Removes the page view and then calls removeBroadcastView for the same two views that
		// instantiateItem registered.
		View view = (View) object;
		container.removeView(view);
		DynamicImageView divQuestion = view.findViewById(R.id.div_question);
		mBaseActivity.removeBroadcastView(divQuestion);
		DynamicProgressBar dpb = view.findViewById(R.id.dpb);
		mBaseActivity.removeBroadcastView(dpb);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		// Inflated without a parent. The view is attached to the container by hand at the end of
		// the method.
		View view = mLayoutInflater.inflate(R.layout.item_ssx_content, null);
		ScrollView sv = view.findViewById(R.id.sv);
		sv.setVerticalFadingEdgeEnabled(false);
		sv.setHorizontalFadingEdgeEnabled(false);
		TextView tvContent = view.findViewById(R.id.tv_content);
		TextView tvName = view.findViewById(R.id.tv_name);
		tvName.setText(mBookName);
		// setTextSize takes sp, so settings 0, 1 and 2 give 20, 23 and 26 sp. Any other value
		// keeps the size set in the layout.
		if (mTextSize == 0)
		{
			tvContent.setTextSize(20);
		}
		else if (mTextSize == 1)
		{
			tvContent.setTextSize(23);
		}
		else if (mTextSize == 2)
		{
			tvContent.setTextSize(26);
		}

		// Text is visible only for show type 1 and the image only for show type 2, so any other
		// show type shows neither.
		tvContent.setVisibility(mPages.get(position).getShowType() == 1 ? View.VISIBLE : View.INVISIBLE);
		Button btNote = view.findViewById(R.id.bt_note);
		final PageEntity page = mPages.get(position);
		// The note button is hidden only when the analysis show type is 1 and the analysis text is
		// empty. Otherwise it stays visible and opens the analysis.
		if (page.getShowTypeAn() == 1 && StringUtil.isEmpty(page.getContentAn()))
		{
			btNote.setVisibility(View.INVISIBLE);
		}
		btNote.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mBaseActivity, ContentAnalysisActivity.class);
				intent.putExtra("extra_pagelist", page);
				mBaseActivity.startActivity(intent);
			}
		});
		final DynamicImageView divQuestion = view.findViewById(R.id.div_question);
		// Registered for every page, whatever its show type, and unregistered in destroyItem.
		mBaseActivity.addBroadcastView(divQuestion);
		divQuestion.setVisibility(mPages.get(position).getShowType() == 2 ? View.VISIBLE : View.INVISIBLE);
		DynamicProgressBar dpb = view.findViewById(R.id.dpb);
		mBaseActivity.addBroadcastView(dpb);
		// show type 2 is an image page, otherwise the page is text
		if (mPages.get(position).getShowType() == 2)
		{
			final String url = XxtUtil.getImageUrl(mBaseActivity, "" + mPages.get(position).getPageId(), 10);
			divQuestion.setShowType(FileTask.ShowType.BARS);
			divQuestion.setImageType(ImageTask.ImageType.FIXWIDTH);
			divQuestion.setScaleType(ImageView.ScaleType.MATRIX);
			// The image width is the screen width minus the size26 dimension. For example, a 1080
			// px screen and a 52 px dimension give 1028 px. Thumbnails use the full screen size.
			int vSpace = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size26);
			divQuestion.setFixWidth(NormalUtil.getScreenWidth(mBaseActivity) - vSpace);
			divQuestion.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			divQuestion.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
			dpb.setImageTag(url);
			divQuestion.requestImage(url);
			divQuestion.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					// Opens the full-screen viewer with just this page's URL and a fallback
					// drawable.
					intent.putExtra("extra_urls", url);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
			});
		}
		else
		{
			tvContent.setText(mPages.get(position).getContent());
		}

		// The view must be added here and returned, because isViewFromObject compares the returned
		// object with the view.
		container.addView(view);
		return view;
	}

}
