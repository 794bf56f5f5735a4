/*
 * Shows a list of reverse-geocoding points of interest, one row per Poi with its title and
 * address. The owning activity supplies the layout inflater. setPois swaps the backing list and
 * asks the list view to redraw, after which getCount and getView read from that list. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.Poi;

import java.util.ArrayList;
import java.util.List;

public class MapPoiAdapter extends BaseAdapter {

    private BaseActivity mBaseActivity;
    private LayoutInflater mLayoutInflater;
    
    /**
     * Starts empty so getCount returns 0 before setPois is called; setPois then stores the
     * caller's list reference itself.
     */
    private List<Poi> mPois = new ArrayList<Poi>();

    public MapPoiAdapter(BaseActivity baseActivity){
        mBaseActivity = baseActivity;
        mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setPois(List<Poi> pois){
        mPois = pois;
        
        // Makes the attached list view call getCount and getView again against the new list.
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mPois.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and has its text views looked up; a recycled view already
        // carries its holder in the tag.
        if (convertView == null) {
            ViewHolder vh = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_map_poi, null);
            vh.tvName = convertView.findViewById(R.id.tv_name);
            vh.tvAdd = convertView.findViewById(R.id.tv_add);
            
            convertView.setTag(vh);
        }
        
        ViewHolder vh = (ViewHolder) convertView.getTag();
        // The position comes from the list view and stays below getCount, so it indexes the
        // current list.
        Poi poi = mPois.get(position);
        vh.tvName.setText(poi.title);
        vh.tvAdd.setText(poi.address);
        
        return convertView;
    }
    
    public static class ViewHolder {
        public TextView tvName;
        public TextView tvAdd;
    }
    
}
