/*
 * Activity that downloads system user contacts, shows them in one list under two tabs split by
 * partner type, lets the user tick contacts, and sends the ticked ones to the server. The download
 * runs through SysContactsListParser and calls back onSysContatcUserListTaskComplete, which splits
 * and sorts the list, fills dataArray and builds the list adapter over it. The tab handlers clear
 * and refill dataArray and notify the adapter, while the search box filters through the adapter's
 * filter. The assign action goes through AssignContactParser to onAssignContactTaskComplete, which
 * parses the reply into Contacts, stores them in the local database and keeps them for the result
 * intent sent back on leaving. Both server calls share the single pDialog field, and the two
 * static tab flags record which tab is selected.
 */
package com.cmic.contactmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmic.DatabaseClass.ContactListDatabaseAdapter;
import com.cmic.ObjectClass.Address;
import com.cmic.ObjectClass.Contacts;
import com.cmic.ObjectClass.SysUserContact;
import com.cmic.customAdapter.AssignContactListAdapter;
import com.cmic.interfaces.AssignContactTaskInterface;
import com.cmic.interfaces.SysUserContactTaskInterface;
import com.cmic.webservices.AssignContactParser;
import com.cmic.webservices.ConnectionDetector;
import com.cmic.webservices.SysContactsListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignContactScreen extends AppCompatActivity implements SysUserContactTaskInterface, android.support.v7.widget.SearchView.OnQueryTextListener, android.support.v7.widget.SearchView.OnCloseListener, AssignContactTaskInterface {


    /**
     * Tab flags that the tab handlers keep opposite to each other, with the internal tab selected
     * at start. Being static, they hold their values across instances of this screen, and the
     * search focus listener reads them to choose which button's window token is used to hide the
     * keyboard.
     */
    public static boolean clickInternalButton = true;
    public static boolean clickExternalButton = false;
    private Toolbar assignContactListToolbar;
    private Typeface typeface;
    private TextView mTitle;
    private LinearLayout segmentedControl;
    Button btn_internalPartners, btn_externalPartners;
    private ListView sysUserContactListView;
    private ConnectionDetector cd;
    /**
     * Refreshed from the ConnectionDetector right before each server call, so it always reflects
     * the latest check.
     */
    private boolean isInternetPresent = false;
    /**
     * Whole list from the download callback; it is only read to split it into the two tab lists.
     */
    private ArrayList<SysUserContact> sysUserContactList;
    private ArrayList<SysUserContact> internalContactList;
    private ArrayList<SysUserContact> externalContactList;
    AssignContactListAdapter assignContactListAdapter;
    private ProgressDialog pDialog;
    /**
     * List given to the adapter and refilled by the tab handlers. It stays null until the download
     * completes, so a tab click before then only restyles the buttons.
     */
    private ArrayList<SysUserContact> dataArray;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    View mSearchButton, searchCloseButton;
    int searchTextId;
    View searchPlate;
    int searchiconButtonId, searchcloseButtonId, searchPlateId;
    public  SparseBooleanArray mSelectedSysUserItems;
    /**
     * Contacts ticked in the list. A tap adds or removes here whichever tab is shown, and this
     * list is what the assign action sends.
     */
    private ArrayList<SysUserContact> selectedInternalContactList = new ArrayList<SysUserContact>();
    private ArrayList<SysUserContact> selectedExternalContactList = new ArrayList<SysUserContact>();
    SharedPreferences.Editor edit;
    SharedPreferences sp;
    /**
     * Contacts parsed from the last assign reply and put into the result intent on leaving. It is
     * null before any reply and is set to null again when a reply fails to parse.
     */
    ArrayList<Contacts> assignedContactsList;
    Set<String> downloadedSetOfProjects, selectedSetOfProjects;
    ImageView savedImageView = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_contact_screen);
        cd = new ConnectionDetector(getApplicationContext());
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        edit = sp.edit();

        Window window = getWindow();
        // The status bar colour is set only on Lollipop and later; older versions just log and
        // keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.appColor));
        }
        else{
            System.out.println("ICS");
        }

        this.typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
        assignContactListToolbar = (Toolbar) findViewById(R.id.assignContactListToolbar);
        setSupportActionBar(assignContactListToolbar);
        // The action bar title is hidden because the toolbar's own TextView shows the title. The
        // up arrow is turned on, and pressing it reaches the home case in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle = (TextView) assignContactListToolbar.findViewById(R.id.notificationToolbarTitle);
        mTitle.setText("Contact Manager");

        contactListDatabaseAdapter = new ContactListDatabaseAdapter(this);
        // open() returns the adapter instance that is kept. This field is used later in
        // onAssignContactTaskComplete to store the assigned contacts.
        contactListDatabaseAdapter = contactListDatabaseAdapter.open();

        segmentedControl = (LinearLayout) findViewById(R.id.segementedControl);
        btn_internalPartners = (Button) findViewById(R.id.btn_internalPartners);
        btn_externalPartners = (Button) findViewById(R.id.btn_externalPartners);

        // Initial styling matches the internal tab being selected, the same look that
        // internalButtonClicked sets.
        btn_internalPartners.setBackgroundResource(R.drawable.bg_left_button_selected);
        btn_internalPartners.setTextColor(getResources().getColor(android.R.color.white));
        btn_externalPartners.setTextColor(getResources().getColor(R.color.customGrey));
        sysUserContactListView = (ListView) findViewById(R.id.assignListView);

        // Saved settings are copied into SettingsBundle before the download below is started.
        initStaticFieldsOfSettingsBundle();

        // Starts the download without waiting for it, so the list stays empty until the callback
        // fills it.
        initSysUserContactListView();

        btn_internalPartners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                internalButtonClicked();
            }
        });
        btn_externalPartners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                externalButtonClicked();
            }
        });

        sysUserContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's tick image serves as the selection state. When it is hidden, the
                // contact is selected and its sysConatactOraseq is passed to setItemClickStatus;
                // otherwise the selection is undone through removeItemClickStatus.
                SysUserContact obj= assignContactListAdapter.getItem(position);
                ImageView tickImage=(ImageView)view.findViewById(R.id.tickImageView);

                if(tickImage.getVisibility()==View.GONE){

                    tickImage.setVisibility(View.VISIBLE);
                    selectedInternalContactList.add(obj);
                    assignContactListAdapter.setItemClickStatus(obj.sysConatactOraseq);
                }
                else {
                    tickImage.setVisibility(View.GONE);
                    // ArrayList.remove(Object) drops only the first element equal to obj, so a
                    // contact added twice would stay in the list once.
                    selectedInternalContactList.remove(obj);
                    assignContactListAdapter.removeItemClickStatus(obj.sysConatactOraseq);
                }



            }

        });
    }


    /**
     * This styles the support SearchView through its own view ids; searchPlate is still checked
     * before use.
     */
    public void setSearchView() {

        searchView.setQueryHint("Search");
        searchView.setGravity(Gravity.RIGHT);
        // These ids come from the support library's SearchView layout, which is why the views are
        // looked up inside searchView.
        searchPlateId = R.id.search_plate;
        searchPlate = searchView.findViewById(searchPlateId);
        searchiconButtonId = R.id.search_button;
        mSearchButton = searchView.findViewById(searchiconButtonId);

        if (searchPlate != null) {

            System.out.println("Search plate is not not null nykll");
            searchcloseButtonId = R.id.search_close_btn;
            searchCloseButton = searchView.findViewById(searchcloseButtonId);
            ImageView closeButton = (ImageView) searchView.findViewById(searchcloseButtonId);
            // closeButton is the same view as searchCloseButton, cast to ImageView so that its
            // icon can be replaced.
            closeButton.setImageResource(R.drawable.ic_search_close);

            searchPlate.setBackgroundColor(Color.parseColor("#E3E3E3"));

            searchTextId = R.id.search_src_text;


        }
    }


    /**
     * Splits the downloaded list by sysPartnerTypeCode. "C" goes to the internal list and "P" to
     * the external list, and any other code is shown in neither tab. For example, codes C, P, X
     * give one internal contact and one external contact. Both lists are created anew on each
     * call, so a repeated download does not add duplicates.
     */
    private void initInternalAndExternalContactListBasedOnPartners() {
        internalContactList = new ArrayList<SysUserContact>();
        externalContactList = new ArrayList<SysUserContact>();
        for (int i = 0; i < sysUserContactList.size(); i++) {

            SysUserContact object = sysUserContactList.get(i);
            String partnerType = object.sysPartnerTypeCode;

            if (partnerType.equals("C")) {
//Internal
                internalContactList.add(object);
            } else if (partnerType.equals("P")) {
//External

                externalContactList.add(object);
            }

        }

        // Each tab is sorted once here, so refilling dataArray on a tab switch keeps that order
        // without sorting again.
        sortListAlphabetically(internalContactList);
        sortListAlphabetically(externalContactList);

        System.out.println("Internal size is " + internalContactList.size());
        System.out.println("External size is " + externalContactList.size());

    }

    private void initSysUserContactListView() {
        getSysUserListFromServer();
    }

    private void getSysUserListFromServer() {

        // With no connection, no dialog is shown and no request is made, so the list stays empty
        // and nothing tells the user.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // ProgressDialog.show already displays the dialog, indeterminate and not cancelable.
            // Only the task callback dismisses it.
            pDialog = ProgressDialog.show(AssignContactScreen.this, "", "Downloading System Contacts", true, false, null);
            pDialog.setProgressStyle(R.style.MyTheme);
            pDialog.show();

            // The parser gets this activity as its callback target and also gets the dialog.
            SysContactsListParser sysContactListParser = new SysContactsListParser(AssignContactScreen.this, pDialog);
            sysContactListParser.parseSysUserContactListJsonData();
        }

    }

    /**
     * Sorts in place by first name ignoring case, then by last name on a tie. For example, "ann
     * Lee" and "Ann Bay" tie on first name, and "Lee" compared to "Bay" is positive, so Ann Bay
     * comes first. A pair with a null element compares as equal. Collections.sort is stable, so
     * contacts tied on both names keep their download order.
     */
    public void sortListAlphabetically(ArrayList<SysUserContact> list) {

        System.out.println("Sorting starts");
        Collections.sort(list,
                new Comparator<SysUserContact>() {

                    @Override
                    public int compare(SysUserContact lhs, SysUserContact rhs) {
                        int res = 0;
                        if (lhs != null && rhs != null) {
                            String lhsFirstName = lhs.sysFirstName;
                            String rhsFirstName = rhs.sysFirstName;
                            res = lhsFirstName.compareToIgnoreCase(rhsFirstName);

                            if (res == 0) {

                                String lhsLastName = lhs.sysLastName;
                                String rhsLastName = rhs.sysLastName;
                                res = lhsLastName.compareToIgnoreCase(rhsLastName);
                            }
                        }
                        return res;
                    }
                });

    }

    private void setUpSysContactAdapter() {

        // A new adapter is built on each call. It is called from the download callback once
        // dataArray holds the internal list.
        assignContactListAdapter = new AssignContactListAdapter(this, dataArray);
        sysUserContactListView.setAdapter(assignContactListAdapter);

    }

    /**
     * Selects the internal tab: it restyles both buttons, sets the static flags, refills dataArray
     * from internalContactList and asks the adapter to redraw.
     */
    private void internalButtonClicked() {

        btn_internalPartners.setBackgroundResource(R.drawable.bg_left_button_selected);
        btn_externalPartners.setBackgroundResource(R.drawable.bg_right_button_unselected);
        btn_internalPartners.setTextColor(getResources().getColor(android.R.color.white));
        btn_externalPartners.setTextColor(getResources().getColor(R.color.customGrey));
        clickInternalButton = true;
        clickExternalButton = false;
        // dataArray and the tab lists are only created by the download callback, so this check
        // also keeps the loop off a null internalContactList.
        if (dataArray != null) {

            dataArray.clear();
            for (int i = 0; i < internalContactList.size(); i++) {

                dataArray.add(internalContactList.get(i));
            }
            System.out.println("Data array internal size is " + dataArray.size());

            if (assignContactListAdapter != null) {

                notifyPartnerAdapter();
            }
        }
        // Rebuilding the options menu runs onCreateOptionsMenu again, which sets up a new
        // SearchView with fresh listeners and no query.
        invalidateOptionsMenu();
    }

    /**
     * Mirror of internalButtonClicked for the external tab, using externalContactList.
     */
    private void externalButtonClicked() {

        btn_externalPartners.setBackgroundResource(R.drawable.bg_right_button_selected);
        btn_internalPartners.setBackgroundResource(R.drawable.bg_left_button_unselected);
        btn_externalPartners.setTextColor(getResources().getColor(android.R.color.white));
        btn_internalPartners.setTextColor(getResources().getColor(R.color.customGrey));
        clickExternalButton = true;
        clickInternalButton = false;

        if (dataArray != null) {

            dataArray.clear();
            for (int i = 0; i < externalContactList.size(); i++) {

                dataArray.add(externalContactList.get(i));
            }
            System.out.println("Data array external size is " + dataArray.size());
            if (assignContactListAdapter != null) {

                notifyPartnerAdapter();
            }
        }

        invalidateOptionsMenu();
    }

    private void notifyPartnerAdapter() {
        System.out.println("adapter ntifies");
        assignContactListAdapter.notifyDataSetChanged();
    }

    private void findSavedViewInAdapter() {
        if (clickInternalButton) {

        }

        else if (clickExternalButton) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.assign_contact_screen, menu);

        // The SearchView is the search item's action view. This activity is its query and close
        // listener, so typing reaches onQueryTextChange.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("On search click listner");
            }
        });
        // Runs when the collapsed search icon is clicked to expand it, so setSearchView restyles
        // the box on every expand.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("On searchlistner");
                setSearchView();
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean queryTextFocused) {
                // When the query box loses focus, the keyboard is hidden and the query is cleared.
                if(!queryTextFocused) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (AssignContactScreen.clickInternalButton) {
                        mgr.hideSoftInputFromWindow(btn_externalPartners.getWindowToken(), 0);
                    }
                    if (AssignContactScreen.clickExternalButton) {
                        mgr.hideSoftInputFromWindow(btn_internalPartners.getWindowToken(), 0);

                    }

                    // Clearing the query reaches onQueryTextChange with an empty string, which
                    // filters the adapter back to the whole tab. false means nothing is submitted.
                    searchView.setQuery("", false);
                }
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                backArrowClicked();
                return true;


            // With nothing ticked, the assign action does nothing and shows no message. Either way
            // it returns true, so the event is not passed to the superclass.
            case R.id.action_assign:
                System.out.println("Styarta");



                if (selectedInternalContactList != null&&!selectedInternalContactList.isEmpty()) {


                    for(int i=0;i<selectedInternalContactList.size();i++){
                        System.out.println(selectedInternalContactList.get(i).sysFirstName);
                    }

                    assignContactListToServer();
                }

                return true;


        }

        return super.onOptionsItemSelected(item);
    }
    private void assignContactListToServer() {

        // Same connection check as the download: offline, the request is not made and no dialog
        // appears.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            pDialog = ProgressDialog.show(AssignContactScreen.this, "", "Assigning Contacts", true, false, null);
            pDialog.setProgressStyle(R.style.MyTheme);
            pDialog.show();

            // The activity is the callback target, so the reply arrives in
            // onAssignContactTaskComplete, which dismisses the shared pDialog.
            AssignContactParser assignContactParser=new AssignContactParser(AssignContactScreen.this);
            assignContactParser.assignContactsToServer(selectedInternalContactList);

        }


    }


    @Override
    public void onSysContatcUserListTaskComplete(ArrayList<SysUserContact> result) {

        // Keeps the result before the split below, because
        // initInternalAndExternalContactListBasedOnPartners reads sysUserContactList.
        sysUserContactList = result;
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
        System.out.println("Dialog stopped");
        initInternalAndExternalContactListBasedOnPartners();

        // Order matters here. dataArray must exist before internalButtonClicked so that it is
        // filled with the internal list. The adapter is still null at that point, so no notify
        // happens, and setUpSysContactAdapter then builds the adapter over the filled list.
        dataArray = new ArrayList<SysUserContact>();
        internalButtonClicked();
        setUpSysContactAdapter();
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // The check is needed because the search box can be used before the download has built an
        // adapter. The filter runs on every keystroke.
        if (assignContactListAdapter != null) {

            assignContactListAdapter.getFilter().filter(newText);

        }

        System.out.println("on text chnge text: " + newText);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (assignContactListAdapter != null) {

            assignContactListAdapter.getFilter().filter(query);
        }

        System.out.println("on query submit: " + query);
        return false;
    }

    /**
     * Returning false lets the SearchView do its default close, which clears the query and
     * collapses the view.
     */
    @Override
    public boolean onClose() {

        return false;
    }

    @Override
    public void onBackPressed() {

        // The back button and the toolbar's up arrow both leave through backArrowClicked, so the
        // caller always gets a result.
        backArrowClicked();
    }

    /**
     * Always returns RESULT_OK. The extra holds the contacts from the last assign reply, or null
     * if none was parsed.
     */
    private void backArrowClicked() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RETURN_ASSIGNED_OBJECT", assignedContactsList);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * There are three outcomes: no reply, a reply that fails to parse, and a parsed list. Each one
     * dismisses the dialog before showing its own message.
     */
    @Override
    public void onAssignContactTaskComplete(String result) {

        if (result == null) {

            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            viewContactInsertionFailureDialog();

        } else {

            assignedContactsList = parseAssignedContactResponseFromServer(result);
            if (assignedContactsList == null) {

                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                viewContactInsertionFailureDialog();
            } else {
                // Contacts are saved to the local database before the success dialog. A reply with
                // an empty "rows" array parses to an empty list, so it still counts as a success.
                contactListDatabaseAdapter.insertContactListIntoDatabase(assignedContactsList);
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                viewContactInsertionSuccessDialog();

            }


        }
    }

    /**
     * Converts the assign response into Contacts. The expected shape is
     * {"rows":[{"attrValues":[...]}, ...], "rowDefinition":{"attrNames":[...]}}. Each value is
     * found by its position, which is the index of the same name in attrNames. A JSONException
     * or a missing column anywhere rejects the whole response and returns null. An empty "rows"
     * array returns an empty list, not null.
     */
    public ArrayList<Contacts> parseAssignedContactResponseFromServer(String result) {

        ArrayList<Contacts> list = new ArrayList<Contacts>();
        try {
            JSONObject jsonObjMain = new JSONObject(result);
            JSONArray jsonRowsArray = jsonObjMain.getJSONArray("rows");
            ArrayList<JSONArray> rowValuesList = new ArrayList<JSONArray>();
            // All attrValues arrays are collected first. A row without that key throws, and the
            // whole reply is rejected.
            for (int i = 0; i < jsonRowsArray.length(); i++) {
                JSONArray jsonAttributesArray = jsonRowsArray.getJSONObject(i).getJSONArray("attrValues");
                rowValuesList.add(jsonAttributesArray);
            }

            /**
             * This code get the field names from the api
             */
            JSONArray jsonHeaderArray = jsonObjMain.getJSONObject("rowDefinition").getJSONArray("attrNames");

            /**
             * Initializing set to collect required fields from json header string
             */
            Set<String> requiredFieldSet = new HashSet<String>();
            // Only these names go into the index map, so any other column in attrNames is ignored.
            requiredFieldSet.add("PmpcAddLine1");
            requiredFieldSet.add("PmpcContactCode");
            requiredFieldSet.add("PmpcEmail1");
            requiredFieldSet.add("PmpcFirstName");
            requiredFieldSet.add("PmpcLastName");
            requiredFieldSet.add("PmpcMobilePhone");
            requiredFieldSet.add("PmpcPartnCode");
            requiredFieldSet.add("PmpcPartnTypeCode");
            requiredFieldSet.add("PmpcProjOraseq");
            requiredFieldSet.add("PmpcContactOraseq");
            requiredFieldSet.add("PmpcWorkPhone");
            requiredFieldSet.add("PmpcCompCode");
            requiredFieldSet.add("PmpcCreateDateYYYYMMDD");
            requiredFieldSet.add("PmpcLastUpdateDateYYYYMMDD");
            requiredFieldSet.add("PmpcAddLine2");
            requiredFieldSet.add("PmpcAddLine3");
            requiredFieldSet.add("PmpcRegionCode");
            requiredFieldSet.add("PmpcPostalCode");
            requiredFieldSet.add("PmpcCountry");

            /**
             * Initializing a lookup table to match json field names with their index
             */

            HashMap<String, Integer> headerIndexMap = new HashMap<String, Integer>();
            // Maps each wanted column name to its position. For example, attrNames
            // ["PmpcFirstName","Other","PmpcLastName"] gives PmpcFirstName to 0 and PmpcLastName
            // to 2, and a row ["Ann","x","Lee"] then reads firstName "Ann" and lastName "Lee". If
            // a name appears twice, the later position wins.
            for (int k = 0; k < jsonHeaderArray.length(); k++) {

                // toString() turns any header value into text before it is matched, so a
                // non-string entry is compared by its text form.
                String headerName = jsonHeaderArray.get(k).toString();
                if (requiredFieldSet.contains(headerName)) {

                    headerIndexMap.put(headerName, k);
                }

            }

            /**
             * Code that parses data from server
             */
            System.out.println("Employee size is" + rowValuesList.size());


            // Rows are read in order, and each one becomes one Contacts object in the list.
            for (int i = 0; i < rowValuesList.size(); i++) {

                // The map value is unboxed to an int index here; a name missing from attrNames
                // throws, and the response is rejected.
                String addressLine1 = rowValuesList.get(i).getString(headerIndexMap.get("PmpcAddLine1"));
                String contactCode = rowValuesList.get(i).getString(headerIndexMap.get("PmpcContactCode"));
                String email = rowValuesList.get(i).getString(headerIndexMap.get("PmpcEmail1"));
                String firstName = rowValuesList.get(i).getString(headerIndexMap.get("PmpcFirstName"));
                String lastName = rowValuesList.get(i).getString(headerIndexMap.get("PmpcLastName"));
                String mobilePhone = rowValuesList.get(i).getString(headerIndexMap.get("PmpcMobilePhone"));
                String partnerCode = rowValuesList.get(i).getString(headerIndexMap.get("PmpcPartnCode"));
                String partnerTypeCode = rowValuesList.get(i).getString(headerIndexMap.get("PmpcPartnTypeCode"));
                String projectOraseq = rowValuesList.get(i).getString(headerIndexMap.get("PmpcProjOraseq"));
                String contactOraseq = rowValuesList.get(i).getString(headerIndexMap.get("PmpcContactOraseq"));
                String workPhone = rowValuesList.get(i).getString(headerIndexMap.get("PmpcWorkPhone"));
                String companyCode = rowValuesList.get(i).getString(headerIndexMap.get("PmpcCompCode"));
                String createdDate = rowValuesList.get(i).getString(headerIndexMap.get("PmpcCreateDateYYYYMMDD"));
                String lastUpdateDate = rowValuesList.get(i).getString(headerIndexMap.get("PmpcLastUpdateDateYYYYMMDD"));
                String addressLine2 = rowValuesList.get(i).getString(headerIndexMap.get("PmpcAddLine2"));
                String addressLine3 = rowValuesList.get(i).getString(headerIndexMap.get("PmpcAddLine3"));
                String regionCode = rowValuesList.get(i).getString(headerIndexMap.get("PmpcRegionCode"));
                String postalCode = rowValuesList.get(i).getString(headerIndexMap.get("PmpcPostalCode"));
                String country = rowValuesList.get(i).getString(headerIndexMap.get("PmpcCountry"));


                Contacts contactObj = new Contacts();


                // Each field is set only when the value is not the text "null", compared ignoring
                // case. A JSON null read through getString comes back as that text, so the field
                // is left unset in that case.
                if (contactCode != null && !contactCode.equalsIgnoreCase("null")) {

                    contactObj.contactCode = contactCode;

                }
                if (email != null && !email.equalsIgnoreCase("null")) {
                    contactObj.email = email;
                }

                if (firstName != null && !firstName.equalsIgnoreCase("null")) {
                    contactObj.firstName = firstName;
                }

                if (lastName != null && !lastName.equalsIgnoreCase("null")) {
                    contactObj.lastName = lastName;
                }

                if (mobilePhone != null && !mobilePhone.equalsIgnoreCase("null")) {
                    contactObj.mobilePhone = mobilePhone;
                }

                if (partnerCode != null && !partnerCode.equalsIgnoreCase("null")) {
                    contactObj.partnerCode = partnerCode;
                }

                if (partnerTypeCode != null && !partnerTypeCode.equalsIgnoreCase("null")) {
                    contactObj.partnerTypeCode = partnerTypeCode;
                }

                if (projectOraseq != null && !projectOraseq.equalsIgnoreCase("null")) {
                    contactObj.projectOraseq = projectOraseq;
                }

                if (contactOraseq != null && !contactOraseq.equalsIgnoreCase("null")) {
                    contactObj.contactOraseq = contactOraseq;
                }

                if (workPhone != null && !workPhone.equalsIgnoreCase("null")) {
                    contactObj.workPhone = workPhone;
                }

                if (companyCode != null && !companyCode.equalsIgnoreCase("null")) {
                    contactObj.companyCode = companyCode;
                }

                if (createdDate != null && !createdDate.equalsIgnoreCase("null")) {
                    contactObj.createdDate = createdDate;
                }
                if (lastUpdateDate != null && !lastUpdateDate.equalsIgnoreCase("null")) {
                    contactObj.lastUpdatedDate = lastUpdateDate;
                }
                // An Address is created and attached for every row, even when all of its values
                // are skipped.
                Address addressObject = new Address();

                if (addressLine1 != null && !addressLine1.equalsIgnoreCase("null")) {
                    addressObject.addressLine1 = addressLine1;
                }

                if (addressLine2 != null && !addressLine2.equalsIgnoreCase("null")) {
                    addressObject.addressLine2 = addressLine2;
                }

                if (addressLine3 != null && !addressLine3.equalsIgnoreCase("null")) {
                    addressObject.addressLine3 = addressLine3;
                }

                if (regionCode != null && !regionCode.equalsIgnoreCase("null")) {
                    addressObject.regionCode = regionCode;
                }

                if (postalCode != null && !postalCode.equalsIgnoreCase("null")) {
                    addressObject.postalCode = postalCode;
                }

                if (country != null && !country.equalsIgnoreCase("null")) {
                    addressObject.country = country;
                }

                contactObj.addressObject = addressObject;

                list.add(contactObj);


            }


        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            list = null;
        }

        return list;

    }

    private ContactListDatabaseAdapter contactListDatabaseAdapter;

    /**
     * Shows the failure message in a dialog that cannot be cancelled, so only its OK button closes
     * it. The screen stays open, and the ticked list is kept for another try.
     */
    public void viewContactInsertionFailureDialog() {

// Initialize a new TextView to put in the dialog box
        TextView title = new TextView(this);
        title.setText("Acme Contact Manager");
// Defines the padding between the strings and the borders of the textView
        title.setPadding(10, 10, 10, 10);
// Define the gravity of the textView
        title.setGravity(Gravity.CENTER);
// Set the text size of the textView
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);

// Initialize a new TextView to put in the dialog box
        TextView msg = new TextView(this);
// Defines the padding between the strings and the borders of the textView
        msg.setPadding(10, 20, 10, 10);
// Define the gravity of the textView
        msg.setGravity(Gravity.CENTER);
// Set the text size of the textView
        msg.setTextSize(18);
        msg.setText("Failed to assign Contact to a Project.");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setCustomTitle(title).setCancelable(false).setView(msg)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

// Display the alert dialog on app interface
        alertDialog.show();


    }

    /**
     * Shown after the assigned contacts are saved. Like the failure dialog, it closes only through
     * OK and leaves the screen open.
     */
    public void viewContactInsertionSuccessDialog() {

// Initialize a new TextView to put in the dialog box
        TextView title = new TextView(this);
        title.setText("Acme Contact Manager");
// Defines the padding between the strings and the borders of the textView
        title.setPadding(10, 10, 10, 10);
// Define the gravity of the textView
        title.setGravity(Gravity.CENTER);
// Set the text size of the textView
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);

// Initialize a new TextView to put in the dialog box
        TextView msg = new TextView(this);
// Defines the padding between the strings and the borders of the textView
        msg.setPadding(10, 20, 10, 10);
// Define the gravity of the textView
        msg.setGravity(Gravity.CENTER);
// Set the text size of the textView
        msg.setTextSize(18);
        msg.setText("Contact Assigned Successfully.");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setCustomTitle(title).setCancelable(false).setView(msg)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );

// Display the alert dialog on app interface
        alertDialog.show();


    }

    /**
     * Copies six saved preferences into static SettingsBundle fields. A key that was never saved
     * falls back to the default given here, with the proxy credentials empty and both switches
     * off.
     */
    private void initStaticFieldsOfSettingsBundle() {
        SettingsBundle.str_url = sp.getString("URL", "mobile.acme.example:7004");
        SettingsBundle.str_environment = sp.getString("ENVIRONMENT", "acmeprod");
        SettingsBundle.str_username = sp.getString("PROXYUSERNAME", "");
        SettingsBundle.str_password = sp.getString("PROXYPASSWORD", "");
        SettingsBundle.proxyswitch = sp.getBoolean("PROXYSWITCH", false);
        SettingsBundle.tenantswitch = sp.getBoolean("TENANTSWITCH", false);


    }

}
