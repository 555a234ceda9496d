/*
 * Lists Partners as "code - name" rows and shows a tick on the row whose partnerOraseq matches the
 * selected partner. Rows are filtered by a case-insensitive substring search. The constructor uses
 * one list as both the shown list and the filter source. Filtering builds a new list from that
 * source, and publishResults swaps it in as the shown list. getCount, getItem, getView and getList
 * therefore always reflect the latest filter result.
 */
package com.cmic.customAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmic.ObjectClass.Partners;
import com.cmic.contactmanager.R;

import java.util.ArrayList;
import java.util.Locale;

public class PartnerListAdapter extends BaseAdapter implements Filterable
{
	Context _context;
	private LayoutInflater mInflater;
	ViewHolder holder;
	private ArrayList<Partners> partnersArrayList;
	ValueFilter valueFilter;
	/**
	 * Holds the lowercased text of the latest non-empty constraint. It is written on the filter's
	 * worker thread.
	 */
	private String searchString = "";
	private Partners selectedPartnerObject;
	/**
	 * The unfiltered source list. It is never reassigned, so an empty search brings back every
	 * partner.
	 */
	ArrayList<Partners> mStringFilterList;
	
    public PartnerListAdapter(Context context, ArrayList<Partners> results , Partners partnerObject) 
    {
    	 _context = context;
    	 partnersArrayList = results;
         mInflater = LayoutInflater.from(context);
         // At first both fields refer to the same list; they diverge only once a non-empty filter
         // result is published.
         mStringFilterList = results;
         selectedPartnerObject = partnerObject;
         
    }
    
	@Override
	public int getCount() 
	{
			return partnersArrayList.size();
	}

	@Override
	public Partners getItem(int position) 
	{
		return partnersArrayList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	
	/**
	 * Only changes which partner gets the tick. Rows already on screen update the next time they
	 * are bound, for example after notifyDataSetChanged.
	 */
	public void setSelectedPartnerObject(Partners selectedPartner)
	{
		selectedPartnerObject = selectedPartner;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
        View v = convertView;

        Partners object = partnersArrayList.get(position);
        if (v == null)
        {
            v = mInflater.inflate(R.layout.partners_list_row , null);
            holder = new ViewHolder();
            holder.txtName = (TextView)v.findViewById(R.id.row_partnerName);
            holder.imgChecked = (ImageView) v.findViewById(R.id.tickImageView);
            v.setTag(holder);
        } 
        else
        {
        	holder = (ViewHolder) v.getTag();
        }

        // The row text is built the same way as the text the filter matches against, so a search
        // hits exactly what the user sees.
        holder.txtName.setText(object.partnerCode + " - " + object.partnerName);
        
        // No tick is shown when there is no selected partner. Each row's partnerOraseq must be
        // non-null, because equals is called on it.
        if((selectedPartnerObject!=null) && (object.partnerOraseq.equals(selectedPartnerObject.partnerOraseq)) ) 
        {
        	holder.imgChecked.setVisibility(View.VISIBLE);
        }
       else 
       { 
    	   holder.imgChecked.setVisibility(View.GONE);
       }
        return v;
	}
	
	 @Override
	    public Filter getFilter() {
	        // One filter instance is created lazily and reused for every later call.
	        if (valueFilter == null) {

	            valueFilter = new ValueFilter();
	        }
	        System.out.println("Hello" + valueFilter);
	        return valueFilter;
	    }
	    
	     
	    /**
	     * Returns the list currently shown, which after a search is the filtered list, not the
	     * full source.
	     */
	    public ArrayList<Partners> getList()
	    {
	    	return partnersArrayList;
	    }
	    
	    private class ValueFilter extends Filter {

	        //Invoked in a worker thread to filter the data according to the constraint.
	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) 
	        {
	        	
	            FilterResults results = new FilterResults();
	            // A null or empty constraint skips matching and returns the whole source list.
	            if (constraint != null && constraint.length() > 0) 
	            {
	            	// Both the query and each row's text are lowercased with the default locale.
	            	// For example, the query "AB" becomes "ab" and matches a partner coded "X1"
	            	// named "Abbot", whose text is "x1 - abbot". A query may also span the
	            	// separator, as "1 - a" does here.
	            	searchString = constraint.toString().toLowerCase(Locale.getDefault());
	            	ArrayList<Partners> filterList = new ArrayList<Partners>();
		            for (int i = 0; i < mStringFilterList.size(); i++) 
		            {
		            	Partners partnObj = mStringFilterList.get(i);
		                if (( partnObj.partnerCode + " - " + partnObj.partnerName).toLowerCase(Locale.getDefault()).contains(searchString)) 
		                {
		                    Partners filterString = mStringFilterList.get(i);
		                    filterList.add(filterString);
		                }
		            }
		            results.count = filterList.size();
		            results.values = filterList;
		        }
	            else 
	            {
	                results.count = mStringFilterList.size();
	                results.values = mStringFilterList;
	            }
	            return results;

	        }


	        //Invoked in the UI thread to publish the filtering results in the user interface.
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            // The cast holds because performFiltering only ever stores an ArrayList of
	            // Partners in values.
	            partnersArrayList = (ArrayList<Partners>) results.values;
	            notifyDataSetChanged();
	        }
	    }
	    
	    
	//Holds the views of a row that the ListView recycles
    static class ViewHolder
    {
        TextView txtName;
        ImageView imgChecked;
    }

}
