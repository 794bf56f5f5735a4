/*
 * Pages through an array of image references for a full-screen viewer, building one DragImageView
 * per page. instantiateItem sizes the view to the screen, registers it with the activity, sets the
 * placeholder and starts the load. destroyItem removes and unregisters the same view, and the view
 * itself is the page key returned to the pager.
 */
package com.renrarix.xxt.ui.adapter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.widget.DragImageView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

public class WrongBookDetailsAdapter extends PagerAdapter
{

	private BaseActivity	mBaseActivity;

	private String[]		mImages;

	private int				mDefaultResid;

	public WrongBookDetailsAdapter(BaseActivity baseActivity, String[] images, int defaultResid)
	{
		mBaseActivity = baseActivity;
		mImages = images;
		mDefaultResid = defaultResid;
	}

	@Override
	public int getCount()
	{
		return mImages.length;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View view = (View) object;
		container.removeView(view);

		// The cast relies on the page view made in instantiateItem being a DynamicImageView.
		DynamicImageView imageView = (DynamicImageView) view;
		mBaseActivity.removeBroadcastView(imageView);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		DragImageView imageView = new DragImageView(mBaseActivity);
		imageView.setTag(mImages[position]);
		imageView.setmActivity(mBaseActivity);
		Rect rect = new Rect();
		mBaseActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		WindowManager manage = mBaseActivity.getWindowManager();
		imageView.setScreen_W(manage.getDefaultDisplay().getWidth());
		// Subtracts rect.top, the top of the visible window frame, so the usable height leaves out
		// what sits above it, such as the status bar.
		imageView.setScreen_H(manage.getDefaultDisplay().getHeight() - rect.top);
		mBaseActivity.addBroadcastView(imageView);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		imageView.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
		imageView.setShowType(FileTask.ShowType.NONE);
		imageView.setImageResource(mDefaultResid);
		imageView.setDefaultSrcResId(mDefaultResid);
		imageView.setScaleTypes(ImageView.ScaleType.FIT_CENTER);
		// References that contain the app's HTTP host are requested directly. Anything else first
		// has its cached image cleared and is then requested with an empty second argument, as
		// WrongBookAdapter does for ids containing a slash.
		if (mImages[position].contains(ShareManager.getHttpHostAddress(mBaseActivity, HttpRequest.URL_TYPE_NULL)))
		{
			imageView.requestImage(mImages[position]);
		}
		else
		{
			imageView.clearImage(mImages[position], "");
			imageView.requestImage(mImages[position], "");
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Identity comparison works because instantiateItem returns the view itself as the key.
		return view == object;
	}

}
