/*
 * Shows a searchable list of system user contacts, each row giving the full name, the partner code
 * and name, and a tick mark when the contact's oraseq string has been recorded as selected.
 * Callers mark and unmark rows by oraseq through the add and remove methods, and the tick is
 * checked again every time getView binds a row. getFilter returns one lazily created filter that
 * searches the list passed to the constructor, swaps the displayed list in publishResults, then
 * asks the list view to redraw. The holder field is shared state: getView assigns it before
 * handleTickMarkVisibility reads it.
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

import com.cmic.ObjectClass.SysUserContact;
import com.cmic.contactmanager.R;

import java.util.ArrayList;
import java.util.Locale;

public class AssignContactListAdapter extends BaseAdapter implements Filterable
{
    ArrayList<SysUserContact> sysUserContactArrayList;
    /**
     * Oraseq strings of ticked contacts, compared with equals, so a row is ticked when its
     * sysConatactOraseq matches any entry.
     */
    ArrayList<String> tickStatusArray;
    Context _context;
    ViewHolder holder;
    private LayoutInflater mInflater;
    private SharedPreferences sp;
    private String searchString = "";
    private ValueFilter valueFilter;
    /**
     * Same list object as the constructor argument, kept as the unfiltered source;
     * sysUserContactArrayList is replaced by filter results while this one stays put.
     */
    ArrayList<SysUserContact> mStringFilterList;

    Typeface typeface;

    public AssignContactListAdapter(Context context, ArrayList<SysUserContact> sysContactList){
        sysUserContactArrayList = sysContactList;
        _context = context;
        mInflater = LayoutInflater.from(_context);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        mStringFilterList = sysContactList;

        tickStatusArray = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return sysUserContactArrayList.size();
    }

    @Override
    public SysUserContact getItem(int position) {
        return sysUserContactArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemClickStatus(String sysConatactOraseq){
        // Duplicates are allowed, so adding the same oraseq twice means one removeItemClickStatus
        // call still leaves the row ticked, because ArrayList.remove drops only the first match.
        tickStatusArray.add(sysConatactOraseq);
    }

    public void removeItemClickStatus(String sysConatactOraseq){
        tickStatusArray.remove(sysConatactOraseq);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SysUserContact sysContactObject = sysUserContactArrayList.get(position);


        if (convertView == null){
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.assign_list_row,parent,false);

            holder.tv_name = (TextView) convertView.findViewById(R.id.row_assignContactName);
            holder.tv_partnerCode = (TextView) convertView.findViewById(R.id.row_assignPartnerCode);
            holder.imgChecked = (ImageView) convertView.findViewById(R.id.tickImageView);

            // The typeface is loaded from assets each time a new row view is inflated; recycled
            // views keep the one already set.
            holder.tv_name.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fontawesome-webfont.ttf"));
            holder.tv_partnerCode.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fontawesome-webfont.ttf"));

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        //set the name and partner text using the properties of contact object

        holder.tv_name.setText(sysContactObject.sysFirstName+" "+sysContactObject.sysLastName);
        holder.tv_partnerCode.setText(sysContactObject.sysPartnerCode+" - "+sysContactObject.sysPartnerName);

        holder.imgChecked.setVisibility(View.GONE);
        // Must run after holder is assigned above, because handleTickMarkVisibility writes through
        // the shared holder field rather than receiving the row's views.
        handleTickMarkVisibility(position);

        return convertView;
    }

    public void handleTickMarkVisibility(int position){
        // Position indexes the currently displayed, possibly filtered, list, so the tick follows
        // the contact and not the row slot.
        if(tickStatusArray.contains(sysUserContactArrayList.get(position).sysConatactOraseq)){
            holder.imgChecked.setVisibility(View.VISIBLE);
        }
        else{
            holder.imgChecked.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    public ArrayList<SysUserContact> getList(){

        return sysUserContactArrayList;

    }


    static class ViewHolder{

        TextView tv_name;
        TextView tv_partnerCode;

        ImageView imgChecked;

    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint restores the full source list. Otherwise a contact
            // matches when the lower-cased query occurs in "first last" or in "code - partner";
            // e.g. "smi" matches John Smith and "p01" matches partner code P01.
            if (constraint != null && constraint.length() > 0) {
                searchString = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<SysUserContact> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    SysUserContact sysObj = mStringFilterList.get(i);
                    if(((sysObj.sysFirstName+" "+sysObj.sysLastName).toLowerCase(Locale.getDefault()).contains(searchString)) || ((sysObj.sysPartnerCode+" - "+sysObj.sysPartnerName).toLowerCase(Locale.getDefault()).contains(searchString))) {
                        SysUserContact filterString = mStringFilterList.get(i);
                        filterList.add(filterString);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;

            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; replacing the displayed list and notifying makes getCount and
            // getView use the filtered contacts.
            sysUserContactArrayList = (ArrayList<SysUserContact>) results.values;
            notifyDataSetChanged();
        }
    }

}
