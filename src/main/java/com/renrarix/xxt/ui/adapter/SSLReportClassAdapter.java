/*
 * Shows a teacher's class list for a paper as buttons, one per ABGroupEntity, in one of two modes.
 * On a tap the class id and name are first passed to the registered OnTPReportTypeListener, then
 * the check flag moves to the tapped class. In TYPE_TPREPORT mode the tap then opens
 * TPDetailReportActivity for that class; in TYPE_TPDETAILREPORT mode it redraws the list so the
 * selected button shows. The listener is called without a null check, so setOnTPReportTypeListener
 * has to be called before any button can be tapped.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ABGroupEntity;
import com.renrarix.xxt.data.entity.TestPaperEntity;
import com.renrarix.xxt.ui.activity.application.suishenlian.TPDetailReportActivity;

import java.util.ArrayList;
import java.util.List;

public class SSLReportClassAdapter extends BaseAdapter
{
	private Context mContext;
	
	public LayoutInflater mLayoutInflater;
	
	private OnTPReportTypeListener mOnTPReportTypeListener;
	
	/**
	 * Mode where a tap opens the detail report for the tapped class.
	 */
	public static final int TYPE_TPREPORT = 0;
	
	/**
	 * Mode where a tap only moves the selection and redraws.
	 */
	public static final int TYPE_TPDETAILREPORT = 1;
	
	private int mType;
	
	/**
	 * The paper is only forwarded to TPDetailReportActivity in TYPE_TPREPORT mode.
	 */
	private TestPaperEntity mTestPapers;
	
	/**
	 * 自定义OnTPReportType监听器接口，在回调方法中，可以继续实现界面跳转
	 */
	public interface OnTPReportTypeListener
	{
		void OnTPReportType( int classID, String name );
	}
	
	private List<ABGroupEntity> mABGroupLists = new ArrayList<ABGroupEntity>();
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SSLReportClassAdapter( Context context, TestPaperEntity testPapers, int type )
	{
		mContext = context;
		mTestPapers = testPapers;
		mType = type;
		
		mLayoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	/**
	 * 设置OnTPReportTypeListener监听器
	 * @param listener
	 */
	public void setOnTPReportTypeListener( OnTPReportTypeListener listener )
	{
		mOnTPReportTypeListener = listener;
	}
	
	/**
	 * 重置班级数据
	 * 
	 * @param classLists
	 */
	public void setABGroupLists( List<ABGroupEntity> classLists )
	{
		mABGroupLists = classLists;
		
		notifyDataSetChanged();
	}

	/**
	 * 清空列表数据
	 */
	public void clearABGroupLists()
	{
		mABGroupLists = new ArrayList<ABGroupEntity>();
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mABGroupLists.size();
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
		if( convertView == null )
		{
			ViewHolder holder = new ViewHolder();
			
			convertView = mLayoutInflater.inflate( R.layout.item_ssl_report_class, null );
			
			holder.btClass = convertView.findViewById( R.id.rb_class );
			
			convertView.setTag( holder );
		}
		
		final ABGroupEntity item = mABGroupLists.get( position );
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		holder.btClass.setText( item.getName() );
		// The selected state is applied only in detail mode, so buttons in the other mode never
		// show a selection.
		if(mType == TYPE_TPDETAILREPORT)
			holder.btClass.setSelected( item.isCheck() );
		
		holder.btClass.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// The listener is told before the check flags change.
				mOnTPReportTypeListener.OnTPReportType( item.getClassID(), item.getName() );
				
				// All flags are cleared and the tapped one is set, so exactly one class is checked
				// after each tap.
				for( ABGroupEntity classItem:mABGroupLists )
				{
					if( classItem.isCheck() )
					{
						classItem.setCheck( false );
					}
				}
				item.setCheck( true );
				
				if(mType == TYPE_TPREPORT)
				{
					Intent intent = new Intent( mContext , TPDetailReportActivity.class );
					intent.putExtra( "extra_paper", mTestPapers );
					intent.putExtra( "extra_class_id", item.getClassID() );
					intent.putExtra( "extra_class_name", item.getName() );
					mContext.startActivity( intent );
				}
				else if(mType == TYPE_TPDETAILREPORT)
				{
					// Redraws so every button picks up its new selected state.
					notifyDataSetChanged();
				}
			}
		} );
		
		return convertView;
	}

	/**
	 * 列表项布局元素包装类
	 * 
	 * ● btClass: 列表项中的按钮机用来显示班级名称
	 */
	public static class ViewHolder
	{
		public Button btClass;
	}
}
