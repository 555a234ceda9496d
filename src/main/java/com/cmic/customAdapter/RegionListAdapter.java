/*
 * Backs a searchable list of regions. Each row shows "code - name", with a tick on the region
 * whose code equals selectedRegionCode. getView draws from regionArrayList. The ValueFilter
 * matches the search text against mStringFilterList, the full list given to the constructor, then
 * swaps the result into regionArrayList before notifying. This way getCount, getItem and getList
 * follow the filter.
 */
package com.cmic.customAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmic.ObjectClass.Region;
import com.cmic.contactmanager.R;

import java.util.ArrayList;
import java.util.Locale;

public class RegionListAdapter extends BaseAdapter implements Filterable{

    private SharedPreferences sp;
    Context _context;
    ArrayList<Region> regionArrayList;

    private LayoutInflater mInflater;
    static class ViewHolder {
        TextView tv_name;
        ImageView imgChecked;
    }
    ViewHolder holder;
    Typeface typeface;

    /**
     * The unfiltered list. Every search reads from it and none changes it.
     */
    ArrayList<Region> mStringFilterList;
    private ValueFilter valueFilter;
    ArrayList<String> tickStatusArray;
    String selectedRegionCode;

    /**
     * The displayed list and the filter source start as the same reference. A null
     * selectedRegionCode means no row is ticked.
     */
    public RegionListAdapter(Context context, ArrayList<Region> regionList,String selectedRegionCode) {
        super();
        regionArrayList = regionList;
        _context = context;
        mInflater = LayoutInflater.from(_context);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        mStringFilterList = regionList;
        tickStatusArray = new ArrayList<>();
        this.selectedRegionCode = selectedRegionCode;
    }

    /**
     * Only rows drawn after this call reflect the new selection.
     */
    public void setSelectedRegionCode(String selectedRegionCode){
        this.selectedRegionCode = selectedRegionCode;
    }

    public int getCount() {
        return regionArrayList.size();
    }

    @Override
    public Region getItem(int position) {
        return regionArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when filtering removes rows.
        return position;
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final Region regionObject = regionArrayList.get(position);
        // Inflates a new row and sets its font once. Recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.region_list_row, parent, false);

            holder.tv_name = (TextView) convertView.findViewById(R.id.row_regionName);
            holder.imgChecked = (ImageView) convertView.findViewById(R.id.tickImageView);

            holder.tv_name.setTypeface(Typeface.createFromAsset(_context.getAssets(),"fonts/Roboto-Regular.ttf"));
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Code "R1" with name "North" shows as "R1 - North". The filter matches against this same
        // text.
        holder.tv_name.setText(regionObject.regionCode+" - " +regionObject.regionName);

        // An exact, case-sensitive match on the region code decides the tick.
        if(selectedRegionCode != null && regionObject.regionCode.equals(selectedRegionCode)){
            holder.imgChecked.setVisibility(View.VISIBLE);
        }
        else{
             holder.imgChecked.setVisibility(View.GONE);
        }



        return convertView;


    }


    @Override
    public Filter getFilter() {
        if(valueFilter==null) {

            valueFilter=new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new Filter.FilterResults();
            // This is a case-insensitive substring match in the default locale. For example, "no"
            // matches "R1 - NORTH". The search always runs over the full list, not over the
            // previous result.
            if(constraint != null && constraint.length()>0) {
                ArrayList<Region> filterList=new ArrayList<>();
                for(int i=0;i<mStringFilterList.size();i++)
                {
                    Region regionObject = mStringFilterList.get(i);
                    if( (regionObject.regionCode+" - "+regionObject.regionName).toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault())) ){

                        Region filterString = mStringFilterList.get(i);
                        filterList.add(filterString);
                    }
                }
                results.count = filterList.size();

                results.values = filterList;
            }else{
                // An empty or null constraint returns the full list itself.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Replaces the displayed list first, so the notification redraws with the filtered
            // rows.
            regionArrayList = (ArrayList<Region>) results.values;

            notifyDataSetChanged();

        }

    }

    /**
     * Returns the currently displayed, possibly filtered, list by reference.
     */
    public ArrayList<Region> getList() {
        return regionArrayList;
    }
}
