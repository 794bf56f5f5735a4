/*
 * Pages through image strings, one DragImageView per page, created in instantiateItem and
 * registered with the activity, then unregistered in destroyItem. Dragging on a page turns the
 * pager's sliding on or off. When type is 1, a tap goes to the listener's ClickImage and a long
 * press opens a menu routed to SaveImage or ShareImage.
 */
package com.renrarix.xxt.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.widget.BanSlidViewPager;
import com.renrarix.xxt.ui.widget.DragImageView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

/**
 * 图片适配器
 * @ClassName: ImagesAdapter 
 * @Description: 图片适配器
 *
 */
public class ImagesAdapter extends PagerAdapter{

	/**
	 * One entry per page; getCount is its length.
	 */
	private String[] mImages;
	private BaseActivity mBaseActivity;
	private int mDefaultResid;
	private boolean mReload;
	private int mType;
	private DragImageListener mDragImageListener;
	
	private BanSlidViewPager mBanSlidViewPager;
	/**
	 * When 2, pages load without a token and always through the single-argument request.
	 */
	private int mHttpRequestType;
	
	public ImagesAdapter(BaseActivity baseActivity,BanSlidViewPager banSlidViewPager,String[] images,int defaultResid,boolean reload,int httpRequestType,int type) {
		mBaseActivity = baseActivity;
		mImages = images;
		mDefaultResid = defaultResid;
		mReload = reload;
		mBanSlidViewPager = banSlidViewPager;
		mHttpRequestType = httpRequestType;
		mType = type;
	}
	
	/**
	 * 设置监听事件
	 * @param dragImageListener
	 * @return void 
	 */
	public void setDragImageListener(DragImageListener dragImageListener) {
		mDragImageListener = dragImageListener;
	}
	
	/**
	 * Shared by all pages; forwards each drag flag straight to setBanSlid on the pager.
	 */
	private DragImageView.OnDragedListener mOnDragedListener = new DragImageView.OnDragedListener() {
		
		@Override
		public void drag(boolean flag) {
			mBanSlidViewPager.setBanSlid(flag);
		}
	};

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View)object;
		container.removeView(view);
		// The cast relies on every page being the DragImageView made in instantiateItem.
		DynamicImageView div = (DynamicImageView)view;
		mBaseActivity.removeBroadcastView(div);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DragImageView dragImageView = new DragImageView(mBaseActivity);
		dragImageView.setTag(mImages[position]);
		dragImageView.setOnDragedListener(mOnDragedListener);
		dragImageView.setmActivity(mBaseActivity);
		Rect frame = new Rect();   
		mBaseActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);   
		// The visible frame's top is subtracted from the display height, e.g. 1920 with top 72
		// gives 1848 for the drag view.
		int statusBarHeight = frame.top;  
		dragImageView.setScreen_W(mBaseActivity.getWindowManager().getDefaultDisplay().getWidth());
		dragImageView.setScreen_H(mBaseActivity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);   
		mBaseActivity.addBroadcastView(dragImageView);
		dragImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		dragImageView.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		dragImageView.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
		dragImageView.setShowType(FileTask.ShowType.NONE);
		dragImageView.setReload(mReload);
		dragImageView.setNeedToken(mHttpRequestType != 2);
		dragImageView.setImageResource(mDefaultResid);
		dragImageView.setDefaultSrcResId(mDefaultResid);
		dragImageView.setScaleTypes(ImageView.ScaleType.FIT_CENTER);
		// Strings on the app's own host, or any string when the request type is 2, use the
		// single-argument request; others call clearImage with the same arguments first.
		if (mImages[position].contains(ShareManager.getHttpHostAddress(mBaseActivity, HttpRequest.URL_TYPE_NULL))
				|| mHttpRequestType == 2) {
			dragImageView.requestImage(mImages[position]);
		} else {
			dragImageView.clearImage(mImages[position], "");
			dragImageView.requestImage(mImages[position], "");
		}
		dragImageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (mType == 1) {
					showOpertionDialog();
				}
				// The long press is consumed, so no click (which closes the viewer) follows it.
				return true;
			}
		});
		dragImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mType == 1) {
					// Only for type 1, and it needs the listener to be set.
					mDragImageListener.ClickImage();
				}
			}
		});
		container.addView(dragImageView);
		return dragImageView;
	}
	
	/**
	 * 展示选择框
	 * @return void 
	 */
	private void showOpertionDialog(){
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int position) {
				// Item 0 saves; every other index shares.
				if (position == 0) {
					mDragImageListener.SaveImage();
				}else {
					mDragImageListener.ShareImage();
				}
			}

		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setItems(mBaseActivity.getResources().getStringArray(R.array.view_image_save), clickListener);
		builder.create().show();
	}

	/**
	 * 监听事件
	 * @ClassName: DragImageListener 
	 * @Description: 监听事件
	 *
	 */
	public interface DragImageListener{
		/**
		 * 保存文件
		 * @return void 
		 */
		public void SaveImage();
		/**
		 * 分享图片
		 * @return void 
		 */
		public void ShareImage();
		/**
		 * 点击图片
		 * @return void 
		 */
		public void ClickImage();
	}
	
}
