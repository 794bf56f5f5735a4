/*
 * Pages through the question entries of one paper, building one ViewPager page per entry. An entry
 * is either a question group (groupId above 0) or a single QuestionEntity, and it is shown as text
 * when its showType is 1, otherwise as an image loaded from a URL built by XxtUtil. When a page
 * has an image, its image view and progress bar are registered with the hosting BaseActivity
 * through addBroadcastView, and destroyItem unregisters them when the page is removed. The mark
 * checkbox writes straight back into the QuestionEntity, so the mark survives the page being
 * destroyed and rebuilt.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.QGroupEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.widget.QuestionsView;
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

public class SSLQuestionAdapter extends PagerAdapter
{
	private BaseActivity mBaseActivity;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Starts empty so getCount returns 0 until setGroupQs is called.
	 */
	private List<QGroupEntity> mGroupQs = new ArrayList<QGroupEntity>();
	
	private String mName;
	
	/**
	 * 构造方法
	 * 
	 */
	public SSLQuestionAdapter( BaseActivity activity )
	{
		mBaseActivity = activity;
		
		mLayoutInflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	/**
	 * 设置题组数据
	 * 
	 * @param groupQs
	 */
	public void setGroupQs( List<QGroupEntity> groupQs ,String name )
	{
		// The name is shown at the top of every page, so pages built after this call use the new
		// name.
		mGroupQs = groupQs;
		mName = name;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mGroupQs.size();
	}

	@Override
	public boolean isViewFromObject( View view, Object object )
	{
		// The key object for each page is the page View itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem( ViewGroup container, int position, Object object )
	{
		// Removes the page from the pager, then unregisters the image and progress views from the
		// activity.
		View view = (View)object;
		
		container.removeView( view );
		
		DynamicImageView divQuestion = view.findViewById( R.id.div_question );
		mBaseActivity.removeBroadcastView( divQuestion );
		
		DynamicProgressBar dpb = view.findViewById( R.id.dpb );
		mBaseActivity.removeBroadcastView( dpb );
	}

	@Override
	public Object instantiateItem( ViewGroup container, int position )
	{
		final QGroupEntity q = mGroupQs.get( position );
		
		// Inflated without a parent; the page is added to the container at the end of this method.
		View view = mLayoutInflater.inflate( R.layout.item_ssl_question, null );
		
		TextView tvQuestion = view.findViewById( R.id.tv_question );
		TextView tvName = view.findViewById( R.id.tv_name );
		CheckBox cbMark = view.findViewById( R.id.cb_mark );
		LinearLayout llOption = view.findViewById( R.id.ll_option );
		
		tvName.setText( mName );
		
		// An empty URL means the page has no image; the check below shows or hides the image view
		// based on it.
		String imgUrl = "";
		
		// An entry with groupId above 0 is treated as a group; any other entry is cast to
		// QuestionEntity, so such entries must be of that type or the cast throws
		// ClassCastException.
		if( q.getGroupId() > 0 )
		{
			if( q.getShowType() == 1 )
			{
				tvQuestion.setText( q.getContent() );
			}
			else
			{
				imgUrl = XxtUtil.getImageUrl( mBaseActivity, "" + q.getGroupId(), XxtUtil.TYPE_GET_IMAGE_SSL_GROUP_MOBILE );
			}
			
			// Group pages offer no mark and no answer options.
			cbMark.setVisibility( View.INVISIBLE );
			
			llOption.setVisibility( View.GONE );
		}
		else
		{
			final QuestionEntity tmpQ = (QuestionEntity)q;
			
			if( tmpQ.getShowType() == 1 )
			{
				tvQuestion.setText( tmpQ.getContent() );
			}
			else
			{
				imgUrl = XxtUtil.getImageUrl( mBaseActivity, tmpQ.getQuestionId() + "", XxtUtil.TYPE_GET_IMAGE_SSL_QUESTION_MOBILE );
			}
			
			// The listener is set before setChecked, so the setChecked call below also passes
			// through it and writes back the value it just read.
			cbMark.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
				{
					tmpQ.setMark( isChecked );
				}
			} );
			
			cbMark.setChecked( tmpQ.isMark() );
			
			// Subjective questions have no option panel; other types show the order number, for
			// example "3.", and the QuestionsView bound to the question.
			if( tmpQ.getType() == QuestionEntity.TYPE_SUBJECTIVITY )
			{
				llOption.setVisibility( View.GONE );
			}
			else
			{
				llOption.setVisibility( View.VISIBLE );
				
				TextView tvIndex = view.findViewById( R.id.tv_order_id );
				tvIndex.setText( tmpQ.getOrderID() + "." );
				
				QuestionsView qv = view.findViewById( R.id.qv );
				qv.setQuestionEntity( tmpQ );
			}
		}
		
		DynamicImageView div = view.findViewById( R.id.div_question );
		
		// Only pages with an image URL register views with the activity and start a download.
		if( !StringUtil.isEmpty( imgUrl ) )
		{
			mBaseActivity.addBroadcastView( div );
			
			div.setVisibility( View.VISIBLE );
			
			DynamicProgressBar dpb = view.findViewById( R.id.dpb );
			mBaseActivity.addBroadcastView( dpb );
			
			div.setShowType( FileTask.ShowType.BARS );
			div.setImageType( ImageTask.ImageType.FIXWIDTH );
			div.setScaleType( ImageView.ScaleType.MATRIX );
			
			// The image is scaled to a fixed width equal to the screen width minus the size26
			// dimension, for example 1080 - 52 = 1028 pixels.
			int padding = mBaseActivity.getResources().getDimensionPixelSize( R.dimen.size26 );
			div.setFixWidth( NormalUtil.getScreenWidth( mBaseActivity ) - padding );
			
			// The thumbnail is bounded by the full screen width and height.
			div.setThumbnailWidth( NormalUtil.getScreenWidth( mBaseActivity ) );
			div.setThumbnailHeight( NormalUtil.getScreenHeight( mBaseActivity ) );
			
			// The progress bar is tagged with the same URL that the image requests, which pairs
			// the two.
			dpb.setImageTag( imgUrl );
			div.requestImage( imgUrl );
			
			// A final copy is needed so the click listener below can capture the URL.
			final String urls = imgUrl; 
			
			div.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Intent intent = new Intent( mBaseActivity, ViewImageActivity.class );
					intent.putExtra( "extra_urls", urls );
					intent.putExtra( "extra_default_resid", R.drawable.ic_default_big_img );
					
					mBaseActivity.startActivity( intent );
				}
			} );
		}
		else
		{
			// INVISIBLE rather than GONE keeps the image area's space in the layout.
			div.setVisibility( View.INVISIBLE );
		}
		
		// ViewPager expects instantiateItem to add the page to the container itself before
		// returning it.
		container.addView( view );
		
		return view;
	}
}
