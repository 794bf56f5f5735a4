/*
 * Lists online payment items, each row showing a title, an amount or status, and an end time, and
 * opens a details screen on tap. setOnlinePays swaps the list and the type together. The type
 * decides both the cost text and how the details screen starts: type 0 shows the amount in red and
 * starts it for a result, while other types show a refund or paid label. Rows reuse their views
 * through a ViewHolder in each tag.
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
import com.renrarix.xxt.data.entity.onlinepay.OnlinePayEntity;
import com.renrarix.xxt.ui.activity.application.onlinepay.OnlinePayDetailsActivity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OnlinePayAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;
    
    private List<OnlinePayEntity> mOnlinePays = new ArrayList<OnlinePayEntity>();
    // 0 lists unpaid items, other values list paid ones
    private int mType = 0;

    public OnlinePayAdapter(BaseActivity context){
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * The list and type are set together because getView reads mType when binding. The click
     * listener reads it at tap time, so a later call also changes how already-bound rows open.
     */
    public void setOnlinePays(List<OnlinePayEntity> onlinePays, int type) {
        mOnlinePays = onlinePays;
        mType = type;
        
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mOnlinePays.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Only a fresh view is inflated and has its fields looked up; a recycled view keeps its
        // holder in the tag.
        if (contentView == null) {
            ViewHolder vh = new ViewHolder();
            contentView = mLayoutInflater.inflate(R.layout.item_onlinepay, null);
            vh.tvContent = (TextView) contentView.findViewById(R.id.tv_content);
            vh.tvCost = (TextView) contentView.findViewById(R.id.tv_cost);
            vh.tvTime = (TextView) contentView.findViewById(R.id.tv_time);
            
            contentView.setTag(vh);
        }
        
        // Final so the click listener below can capture this entity and hand it to the details
        // screen.
        final OnlinePayEntity item = mOnlinePays.get(position);
        ViewHolder vh = (ViewHolder) contentView.getTag();
        vh.tvContent.setText(item.getTitle());
        if (mType == 0) {
            int color = mContext.getResources().getColor(R.color.red);
            vh.tvCost.setText(mContext.getString(R.string.online_pay_cost, item.getPayAmount()));
            vh.tvCost.setTextColor(color);
        } else {
            // Pay state 3 shows the refund label in red; any other state shows the paid label in
            // gray. For example, type 1 with state 3 gives red refund text, and type 1 with state
            // 2 gives gray paid text.
            if (item.getPayState() == 3) {
                int color = mContext.getResources().getColor(R.color.red);
                vh.tvCost.setText(R.string.online_pay_refund);
                vh.tvCost.setTextColor(color);
            } else {
                int color = mContext.getResources().getColor(R.color.gray);
                vh.tvCost.setText(R.string.online_pay_paid);
                vh.tvCost.setTextColor(color);
            }
        }
        vh.tvTime.setText(mContext.getString(R.string.online_pay_end_time, item.getPayEndDate()));
        
        // A new listener is set on every bind, replacing the one a recycled view carried, so a tap
        // opens the entity now shown in that row.
        contentView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OnlinePayDetailsActivity.class);
                // The entity is passed as an extra, so OnlinePayEntity must be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("extra_entity", item);
                intent.putExtra("extra_type", mType);
                if (mType == 0) {
                    // Type 0 starts the details screen for a result, so the owning activity
                    // receives the outcome in onActivityResult under request code 1.
                    mContext.startActivityForResult(intent, 1);
                } else {
                    mContext.startActivity(intent);
                }
            }
        });
        return contentView;
    }
    
    public static class ViewHolder {
        public TextView tvContent;
        public TextView tvCost;
        public TextView tvTime;
    }
    
}
