/*
 * Shows a list of test papers, one row per TestPaperEntity, and sends each tap to one of three
 * screens. Rows are recycled by keeping a ViewHolder in each row view's tag, so findViewById runs
 * only when a row is first inflated. The data changes only through setTestPapers or
 * clearTestPapers, and both redraw the list. How a row looks and where a tap goes both depend on
 * whether the account is a teacher account and, for other accounts, on whether the paper's score
 * is negative.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.TestPaperEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.suishenlian.PaperActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.SPReportActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.TPReportActivity;

import java.util.ArrayList;
import java.util.List;

public class SSLPaperAdapter extends BaseAdapter
{
	public LayoutInflater mLayoutInflater;
	
	private Context mContext;

	/**
	 * Starts as an empty list so getCount returns 0 before any papers are set.
	 */
	private List<TestPaperEntity> mTestPapers = new ArrayList<TestPaperEntity>();
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SSLPaperAdapter( Context context )
	{
		mContext = context;
		
		mLayoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	/**
	 * 重置试卷数据
	 * 
	 * @param paperList
	 */
	public void setTestPapers( List<TestPaperEntity> paperList )
	{
		// Keeps the caller's list reference itself, so later changes to that list show up after
		// the next notifyDataSetChanged.
		mTestPapers = paperList;
		
		notifyDataSetChanged();
	}

	/**
	 * 清空列表数据
	 */
	public void clearTestPapers()
	{
		// Assigns a new empty list instead of clearing the old one, so a list passed earlier to
		// setTestPapers is left unchanged.
		mTestPapers = new ArrayList<TestPaperEntity>();
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mTestPapers.size();
	}

	@Override
	public Object getItem( int position )
	{
		return null;
	}

	@Override
	public long getItemId( int position )
	{
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// A new row is inflated only when there is no recycled view, and its holder goes into the
		// tag so later binds can reuse the looked-up views.
		if( convertView == null )
		{
			ViewHolder holder = new ViewHolder();
			
			convertView = mLayoutInflater.inflate( R.layout.item_ssl_paper, null );
			
			holder.tvName = convertView.findViewById( R.id.tv_name );
			holder.tvScore = convertView.findViewById( R.id.tv_score );
			holder.tvCourse = convertView.findViewById( R.id.tv_course );
			
			convertView.setTag( holder );
		}
		
		final TestPaperEntity item = mTestPapers.get( position );
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		// Alternates the row background by position: rows 0, 2, 4 get list1 and rows 1, 3, 5 get
		// list2.
		if( position % 2 == 0 )
		{
			convertView.setBackgroundResource( R.drawable.bg_ssx_list1 );
		}
		else
		{
			convertView.setBackgroundResource( R.drawable.bg_ssx_list2 );
		}
		
		// Padding is set after the background so these values are the ones the row keeps.
		convertView.setPadding( 0, 10, 0, 10 );
		
		int score = item.getScore();
		
		// Teacher rows hide the score and show the course in brackets, so a course named Math
		// reads "[Math]".
		if( XxtUtil.isTeacherAccount( mContext ) )
		{
			holder.tvScore.setVisibility( View.INVISIBLE );
			holder.tvCourse.setText( "[" + item.getCourseName() + "]" );
			holder.tvCourse.setTextColor( mContext.getResources().getColor( R.color.ssx_disable ) );
			holder.tvName.setText( item.getName() );
			holder.tvName.setTextColor( mContext.getResources().getColor( R.color.black ) );
		}
		else
		{
			// A score of -1 hides both score and course and shows the name in black; a score of 0
			// or more shows the formatted score and dims the name.
			if( score < 0 )//未做
			{
				holder.tvScore.setVisibility( View.INVISIBLE );
				holder.tvCourse.setVisibility( View.GONE );
				
				holder.tvName.setText( item.getName() );
				holder.tvName.setTextColor( mContext.getResources().getColor( R.color.black ) );
			}
			else
			{
				holder.tvScore.setVisibility( View.VISIBLE );
				holder.tvScore.setText( mContext.getString( R.string.suishenlian_score, score ) );
				holder.tvCourse.setVisibility( View.GONE );
				
				holder.tvName.setText( item.getName() );
				holder.tvName.setTextColor( mContext.getResources().getColor( R.color.ssx_disable ) );
			}
		}
		
		// A new listener is attached on every bind so that a recycled row opens the paper now at
		// this position, not the one it showed before.
		convertView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Teachers open the class report with the whole entity as an extra; other accounts
				// go by score, as the row display does.
				if( XxtUtil.isTeacherAccount( mContext ) )
				{
					Intent intent = new Intent( mContext, TPReportActivity.class );
					intent.putExtra( "extra_paper", item );
					mContext.startActivity( intent );
				}
				else
				{
					// A paper not yet done opens PaperActivity by id and name; a done paper opens
					// SPReportActivity in report mode.
					if( item.getScore() < 0 )
					{
						Intent intent = new Intent( mContext, PaperActivity.class );
						intent.putExtra( "extra_paper_id", item.getId() );
						intent.putExtra( "extra_name", item.getName() );
						mContext.startActivity( intent );
					}
					else
					{
						Intent intent = new Intent( mContext, SPReportActivity.class );
						intent.putExtra( "extra_paper_id", item.getId() );
						intent.putExtra( "extra_type", SPReportActivity.TYPE_REPORT );
						intent.putExtra( "extra_name", item.getName() );
						mContext.startActivity( intent );	
					}
				}
			}
		} );
		
		return convertView;
	}

	/**
	 * 列表项布局元素包装类
	 */
	public static class ViewHolder
	{
		public TextView tvName;
		
		public TextView tvScore;
		
		public TextView tvCourse;
	}
}
