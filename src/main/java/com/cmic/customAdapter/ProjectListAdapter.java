/*
 * Backs a searchable list of projects. Each row shows "name (code)", a tick for the one selected
 * project, and a marker button when the project is downloaded. getView draws rows from
 * projectsArrayList. The ValueFilter rebuilds that list from mStringFilterList, the full list
 * given to the constructor, and publishes it, so getCount, getItem and getList all follow the
 * current search. Callers can also keep a separate tick list with setItemClickStatus and
 * removeItemClickStatus, then apply it to an existing row with handleTickMarkVisibility.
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
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmic.ObjectClass.Project;
import com.cmic.contactmanager.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class ProjectListAdapter extends BaseAdapter implements Filterable {

    private SharedPreferences sp;
    Context _context;
    ArrayList<Project> projectsArrayList;

    private LayoutInflater mInflater;
    static class ViewHolder {
        TextView tv_name;
        ImageView imgChecked;
        Button btn_downloadedImage;
    }
    ViewHolder holder;
    Typeface typeface;

    /**
     * Holds the unfiltered list. Filtering reads from it but never changes it, so clearing the
     * search brings back every row.
     */
    ArrayList<Project> mStringFilterList;
    private ValueFilter valueFilter;

    Set<String> projectOraseqSet;
    /**
     * Oraseq values added and removed by the click methods. Because this is a list, adding the
     * same oraseq twice stores it twice, and one removal drops only one copy.
     */
    ArrayList<String> tickStatusArray;
    String selectedProjectOraseq;

    /**
     * The displayed list and the filter source start as the same list reference. A null
     * selectionProjectOraseq means no row is ticked.
     */
    public ProjectListAdapter(Context context, ArrayList<Project> projectList,String selectionProjectOraseq) {
        super();
        projectsArrayList = projectList;
        _context = context;
        mInflater = LayoutInflater.from(_context);
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        mStringFilterList = projectList;
         tickStatusArray = new ArrayList<>();

        selectedProjectOraseq = selectionProjectOraseq;
    }

    public void setProjectOraseqSet(Set<String> pjctOraseqSet){
        projectOraseqSet = pjctOraseqSet;

    }
    /**
     * Only changes which row getView ticks. Rows drawn earlier keep their old tick until getView
     * runs for them again.
     */
    public void setSelectedProjectOraseq(String selectionProjectOraseq){
       selectedProjectOraseq = selectionProjectOraseq;
    }



    public int getCount() {
        return projectsArrayList.size();
    }

    @Override
    public Project getItem(int position) {
        return projectsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever filtering removes or shifts rows.
        return position;
    }

    public void setItemClickStatus(Project obj){
        // Affects only handleTickMarkVisibility, not the tick that getView draws from
        // selectedProjectOraseq.
        tickStatusArray.add(obj.projectOraseq);
    }

    public void removeItemClickStatus(Project obj){
        tickStatusArray.remove(obj.projectOraseq);
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid
        // un-necessary calls
        // to findViewById() on each row.
        final Project projectObject = projectsArrayList.get(position);
        // A new row view is inflated and given its fonts once. A reused view gets its holder back
        // from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.project_list_row, parent, false);

            holder.tv_name = (TextView) convertView.findViewById(R.id.row_projectName);
            holder.imgChecked = (ImageView) convertView.findViewById(R.id.tickImageView);
            holder.btn_downloadedImage = (Button) convertView.findViewById(R.id.btn_downloadedImage);
            holder.btn_downloadedImage.setText("\uF019");

            holder.tv_name.setTypeface(Typeface.createFromAsset(_context.getAssets(),"fonts/Roboto-Regular.ttf"));
            holder.btn_downloadedImage.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fontawesome-webfont.ttf"));

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // A project named "Bridge" with code "B12" shows as "Bridge (B12)". The filter matches
        // against this same string.
        holder.tv_name.setText(projectObject.projectName + " ("+ projectObject.projectCode+")");

        // The tick shows only when the row's oraseq equals the selected one. A null selection
        // hides every tick.
        if(selectedProjectOraseq != null && projectObject.projectOraseq.equals(selectedProjectOraseq)){
            holder.imgChecked.setVisibility(View.VISIBLE);
        }
        else{
            holder.imgChecked.setVisibility(View.GONE);
        }

        if(projectObject.isProjectDownloaded){
            holder.btn_downloadedImage.setVisibility(View.VISIBLE);
        }
        else{
            holder.btn_downloadedImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The tick of the given row, shown for position, is decided from tickStatusArray,
     * independently of selectedProjectOraseq.
     */
    public void handleTickMarkVisibility(int position, View row){
        // The row must come from getView so its tag holds a ViewHolder. The position indexes the
        // current, possibly filtered, list.
        ViewHolder holder = (ViewHolder) row.getTag();
        if(tickStatusArray.contains(projectsArrayList.get(position).projectOraseq)){
            holder.imgChecked.setVisibility(View.VISIBLE);
        }
        else{
            holder.imgChecked.setVisibility(View.GONE);
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first request, then the same filter is reused for every search.
        if(valueFilter==null) {
            valueFilter=new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * @inner class for search functionality
     */
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test on the displayed text, using the
            // default locale. For example, "b1" becomes "B1", which is found in "BRIDGE (B12)".
            // Each search starts again from the full list.
            if(constraint != null && constraint.length()>0) {
                ArrayList<Project> filterList=new ArrayList<>();
                for(int i=0;i<mStringFilterList.size();i++)
                {
                    Project proObj=mStringFilterList.get(i);
                    if( ((proObj.projectName+" ("+proObj.projectCode+")").toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()) ))){

                        Project filterString = mStringFilterList.get(i);
                        filterList.add(filterString);
                    }
                }
                results.count = filterList.size();

                results.values = filterList;
            }else{
                // A null or empty constraint returns the full list itself, not a copy.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread. It swaps the displayed list reference and then notifies the
            // list view to redraw.
            projectsArrayList = (ArrayList<Project>) results.values;

            notifyDataSetChanged();

        }

    }

    /**
     * Returns the currently displayed, possibly filtered, list by reference.
     */
    public ArrayList<Project> getList() {
        return projectsArrayList;
    }
}
