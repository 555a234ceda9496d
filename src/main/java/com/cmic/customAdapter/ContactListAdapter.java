/*
 * Binds contacts to a list that mixes header separator rows with contact rows, the contact rows
 * showing name, partner, phone buttons and a round photo with an initial as fallback. The
 * constructing context must also implement the search and call callback interfaces, since both are
 * obtained by casting it; phone and photo taps go to the call callback, and filter results go to
 * the search callback instead of redrawing this adapter. Photos are first looked up in local
 * storage by oraseq, then requested from the web service through the image fetcher. The fetcher's
 * onImageLoaded callback hides the initial text on the row stored in the image view's tag.
 */
package com.cmic.customAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cmic.ObjectClass.Contacts;
import com.cmic.contactmanager.ContactListActivity;
import com.cmic.contactmanager.R;
import com.cmic.contactmanager.SettingsBundle;
import com.cmic.customcontrols.RecyclingImageView;
import com.cmic.interfaces.ContactButtonInterface;
import com.cmic.interfaces.ContactHeaderListInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import util.ImageFetcher;
import util.ImageWorker;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer, Filterable,ImageWorker.OnImageLoadedListener
{
    /**
     * Rows currently displayed, separators included; getCount, getItem, getView and the section
     * lookup all index this list.
     */
    ArrayList<Contacts> contactsArrayList;
    /**
     * Most recent filter result handed to the search callback; starts as the same list object as
     * contactsArrayList.
     */
    public  ArrayList<Contacts> mItemFilterList;
    /**
     * Separate copy of the constructor list that filtering searches, so later changes to the
     * caller's list do not alter search results until setArrayList supplies another list.
     */
    private ArrayList<Contacts> arraylist;
    Context _context;
    ViewHolder holder;
    private LayoutInflater mInflater;
    private ImageFetcher mImageFetcher;

    private SharedPreferences sp;

    private ContactHeaderListInterface callback_search;
    private ContactButtonInterface callback_call;

    private static String sections = "";//Here we specify the language keyboard that we will use for sections.

    /**
     * View type numbers must stay within 0 to getViewTypeCount()-1 so the list view can recycle
     * separator rows and contact rows separately.
     */
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
    private static final int ITEM_VIEW_TYPE_NORMAL = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;

    private String searchString = "";
    private ValueFilter valueFilter;

    Typeface typeface;
    /**
     * Base of the photo download URL, built once per adapter from SettingsBundle values at
     * construction; returnContactImageUrl appends the oraseq and file type.
     */
    private String urlOffset = SettingsBundle.str_url + "/" + SettingsBundle.str_environment + "/WSData" + "/jersey/sys/System/functions/downloadContactPhoto?objOraseq=";

    public ContactListAdapter(Context context, ArrayList<Contacts> contactList,ImageFetcher imageFetcher){
        contactsArrayList = contactList;
        _context = context;
        mItemFilterList = contactList;
        mInflater = LayoutInflater.from(_context);
        mImageFetcher = imageFetcher;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        // These casts throw ClassCastException when the context does not implement the interfaces.
        callback_search = (ContactHeaderListInterface) _context;
        callback_call = (ContactButtonInterface) _context;

        arraylist = new ArrayList<Contacts>();
        arraylist.addAll(contactList);

    }

    @Override
    public int getCount() {
        return contactsArrayList.size();
    }

    @Override
    public Contacts getItem(int position) {
        return contactsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        boolean isSection = contactsArrayList.get(position).mSeparator;
        return isSection?ITEM_VIEW_TYPE_SEPARATOR:ITEM_VIEW_TYPE_NORMAL;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be clicked or selected.
        return getItemViewType(position) == ITEM_VIEW_TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Contacts contactObject = contactsArrayList.get(position);
        final String contactOraseq = contactObject.contactOraseq;

        // The type decides which layout is inflated; because getViewTypeCount is overridden, a
        // recycled convertView has the same type, so its holder has the matching fields filled.
        int type = getItemViewType(position);

        //set the text using the properties of contact object

        if (convertView == null){
            holder = new ViewHolder();

            if(type == ITEM_VIEW_TYPE_SEPARATOR) {
                convertView = mInflater.inflate(R.layout.contact_list_header, parent, false);
                holder.tv_header = (TextView) convertView.findViewById(R.id.contactListSeparater);

                holder.tv_header.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf"));

                convertView.setTag(holder);
            }
            else{
                convertView = mInflater.inflate(R.layout.contact_list_row,parent,false);

                holder.tv_name = (TextView) convertView.findViewById(R.id.row_firstName);
                holder.tv_partnerCode = (TextView) convertView.findViewById(R.id.row_partnerCode);
                holder.btn_mobilePhone = (Button) convertView.findViewById(R.id.row_mobilePhone);
                holder.btn_workPhone = (Button) convertView.findViewById(R.id.row_workPhone);
                holder.btn_roundContactImage = (RecyclingImageView) convertView.findViewById(R.id.btn_contactImage);
                holder.tv_contactImageText = (TextView) convertView.findViewById(R.id.tv_contactImageText);

                holder.tv_name.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf"));
                holder.tv_partnerCode.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf"));
                holder.btn_mobilePhone.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fontawesome-webfont.ttf"));
                holder.btn_workPhone.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fontawesome-webfont.ttf"));
                holder.tv_contactImageText.setTypeface(Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf"));

                convertView.setTag(holder);
            }

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(type == ITEM_VIEW_TYPE_SEPARATOR){
            holder.tv_header.setText(String.valueOf(contactObject.headerName));
        }
        else{
            holder.tv_name.setText(contactObject.firstName+" "+contactObject.lastName);
            holder.tv_partnerCode.setText(contactObject.partnerName+" ("+contactObject.partnerCode+")");

            // Empty phone strings hide their buttons; both branches set visibility because a
            // recycled row may still show a previous contact's state.
            if(contactObject.mobilePhone.isEmpty()) {
                holder.btn_mobilePhone.setVisibility(View.GONE);
            }
            else{
                holder.btn_mobilePhone.setVisibility(View.VISIBLE);
                holder.btn_mobilePhone.setText("\uf10a  "+contactObject.mobilePhone);
            }

            if(!contactObject.workPhone.isEmpty()) {
                holder.btn_workPhone.setVisibility(View.VISIBLE);
                holder.btn_workPhone.setText("\uf10b  "+contactObject.workPhone);

                // With both phones visible the mobile button gets a 5 pixel left margin; with only
                // the mobile phone the margin is reset to 0, since a recycled row may still carry
                // the 5.
                if(holder.btn_mobilePhone.getVisibility() == View.VISIBLE){
                    RelativeLayout.LayoutParams newParams_row = (RelativeLayout.LayoutParams)holder.btn_mobilePhone.getLayoutParams();
                    newParams_row.leftMargin = 5;
                    holder.btn_mobilePhone.setLayoutParams(newParams_row);
                }

            }
            else{
                holder.btn_workPhone.setVisibility(View.GONE);
                holder.btn_workPhone.setText("");

                if(holder.btn_mobilePhone.getVisibility() == View.VISIBLE){
                    RelativeLayout.LayoutParams newParams_row = (RelativeLayout.LayoutParams)holder.btn_mobilePhone.getLayoutParams();
                    newParams_row.leftMargin = 0;
                    holder.btn_mobilePhone.setLayoutParams(newParams_row);
                }
            }

            // The stored file is checked first: a decodable file hides the initial text, while a
            // missing or undecodable file falls back to the gray circle with an initial.
            File contactImageFile = checkExistenceInStorage(contactOraseq);

            if(contactImageFile != null){

                Bitmap contactImageBitmap = convertImageFileToImageBitmap(contactImageFile);
                if(contactImageBitmap != null){

                    holder.btn_roundContactImage.setImageDrawable(ContextCompat.getDrawable(_context,R.drawable.solid_gray_image));
                    holder.tv_contactImageText.setVisibility(View.GONE);
                }
                else{
                    setDrawableIfNoImagePresent(contactObject);
                }
            }
            else{
                setDrawableIfNoImagePresent(contactObject);
            }

            holder.btn_mobilePhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    callback_call.onMobileButtonPressed(contactObject);
                }
            });

            holder.btn_workPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    callback_call.onWorkPhoneButtonPressed(contactObject);
                }
            });

            holder.btn_roundContactImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    callback_call.onImageButtonPressed(contactObject);
                }
            });

            // the image view keeps its row so the loaded callback can hide the initials text
            holder.btn_roundContactImage.setTag(convertView);
            // The fetcher is asked for the remote photo on every bind, even when a stored file was
            // found; passing this registers onImageLoaded for the result.
            mImageFetcher.loadImage(returnContactImageUrl(contactOraseq), holder.btn_roundContactImage, this);

        }

        return convertView;
    }

    private String returnContactImageUrl(String contactOraseq){
        String urlAppended = urlOffset + contactOraseq+"&objFileType=PRIMARY_ATTACHMENT";
        if (!urlAppended.startsWith("https://") && !urlAppended.startsWith("http://")) {
            urlAppended = "https://" + urlAppended;
        }

        return urlAppended;
    }


    /**
     * Writes through the shared holder field, so it affects only the row bound by the current
     * getView call.
     */
    private void setDrawableIfNoImagePresent(Contacts contactObject){

        holder.btn_roundContactImage.setImageDrawable(ContextCompat.getDrawable(_context,R.drawable.solid_gray_image));
        holder.tv_contactImageText.setVisibility(View.VISIBLE);

        // Any header character below 'A', such as a digit or punctuation, shows "#"; e.g. '7'
        // gives "#" and 'm' gives "M".
        if(contactObject.headerName < 'A') {
            holder.tv_contactImageText.setText("#".toUpperCase(Locale.getDefault()));
        }else{
            holder.tv_contactImageText.setText((contactObject.headerName+"").toUpperCase(Locale.getDefault()));
        }
    }

    private File checkExistenceInStorage(String contactOraseq) {
        // The file name is the oraseq plus ContactListActivity's default extension inside its
        // image base path; null is returned when no such file exists.
        File file = new File(ContactListActivity.contactImageBasePath,"" + contactOraseq + "." + ContactListActivity.defaultImageExtension);

        if(!file.exists()){
            file = null;
        }

        return file;
    }

    /**
     * Decodes at full size (sample size 1) in ARGB_8888; returns null when the file cannot be
     * opened or BitmapFactory cannot decode it, and try-with-resources closes the stream either
     * way.
     */
    private Bitmap convertImageFileToImageBitmap(File imageFile){

        Bitmap mBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try (FileInputStream stream = new FileInputStream(imageFile)) {
            mBitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {

            e.printStackTrace();
        }

        return mBitmap;
    }


    @Override
    public Object[] getSections() {
        Log.d("ListView", "Get sections");
        // One single-character section is produced per character of the static sections string.
        String[] sectionsArr = new String[sections.length()];
        for (int i=0; i < sections.length(); i++)
            sectionsArr[i] = "" + sections.charAt(i);
        return sectionsArr;
    }

    @Override
    public int getPositionForSection(int section) {
        Log.d("ListView","Get position for section");
        // Linear scan for the first separator whose headerName character code equals the section
        // argument, e.g. section 65 matches header 'A'; 0 is returned when none matches.
        for (int i=0; i < getCount(); i++) {
            Contacts item = getItem(i);
            if (item.mSeparator && item.headerName == section) return i;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        Log.d("ListView","Get section");
        // Every position reports section 0.
        return 0;
    }


    /**
     * One holder class serves both row types: separator rows fill only tv_header, contact rows
     * fill the other fields.
     */
    static class ViewHolder{

        TextView tv_header;
        TextView tv_name;
        TextView tv_partnerCode;
        TextView tv_contactImageText;

        Button btn_mobilePhone;
        Button btn_workPhone;

        ImageView btn_roundContactImage;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    public ArrayList<Contacts> getList(){

        return mItemFilterList;

    }

    public void setArrayList(ArrayList<Contacts> list){
        arraylist.clear();
        // After this, filtering searches the supplied list object directly rather than a copy, and
        // the displayed rows do not change until a filter result is published.
        arraylist = list;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                searchString = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<Contacts> filterList = new ArrayList<>();

                for (int i = 0; i < arraylist.size(); i++) {

                    Contacts conObj = arraylist.get(i);
                    if (!conObj.mSeparator){
                        if(((conObj.firstName+" "+conObj.lastName).toLowerCase(Locale.getDefault()).contains(searchString)) ||
                                (conObj.partnerCode.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) ||
                                (conObj.workPhone.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) ||
                                (conObj.mobilePhone.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault())))
                        ){
                            Contacts filterString = arraylist.get(i);
                            filterList.add(filterString);
                        }
                    }


                }

                results.count = filterList.size();
                results.values = filterList;

            }
            else {

                searchString = "";
                ArrayList<Contacts> filterList = new ArrayList<>();

                for (int i = 0; i < arraylist.size(); i++) {

                    if (!arraylist.get(i).mSeparator){
                        filterList.add(arraylist.get(i));
                    }

                }

                results.count = filterList.size();
                results.values = filterList;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; contactsArrayList is not replaced and no change notification
            // is sent here, so what the list shows depends on what the search callback does with
            // the result.
            mItemFilterList = (ArrayList<Contacts>) results.values;

            callback_search.onSearchList(mItemFilterList);
        }
    }

    /**
     * Called by the image fetcher when a load finishes; the initial text is hidden only for a
     * successful load with a non-null view. The view's tag must hold its row view, as set in
     * getView before loadImage, otherwise the cast or the lookup fails.
     */
    @Override
    public void onImageLoaded(boolean success, ImageView iv) {

        System.out.println("adapter image loadede");

        if(success){

            System.out.println("image view is "+iv);

            if(iv != null){

                View row = (View) iv.getTag();
                TextView tv = (TextView) row.findViewById(R.id.tv_contactImageText);

                System.out.println("text view is "+tv);
                tv.setVisibility(View.GONE);
            }
        }
    }
}
