/*
 * Lets the user reorder contact fields and switch each one on or off, then saves that layout in
 * the default SharedPreferences. On start it builds the list from saved indexed preference keys
 * or, when nothing is saved, from four default fields, and hands it to a drag-and-drop list
 * through FieldListAdapter. onFieldArrayListReceived swaps in a new list and rebuilds the adapter.
 * Done writes every row under index-numbered keys and returns the list as the result. Close and
 * Back return RESULT_OK with no extra.
 */
package com.cmic.contactmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmic.ObjectClass.Fields;
import com.cmic.customAdapter.FieldListAdapter;
import com.cmic.dragdroplistview.DragNDropListView;
import com.cmic.interfaces.FieldControlInterface;
import com.cmic.webservices.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FieldsRearrangeScreen extends AppCompatActivity implements FieldControlInterface{

	private DragNDropListView list;
	private ArrayList<Fields> fieldArrayList;
	/**
	 * Rebuilt by setFieldAdapter each time fieldArrayList is replaced.
	 */
	FieldListAdapter fieldListAdapter;
	private Toolbar fieldRearrangeToolbar;
	private TextView mTitle;
	private ConnectionDetector cd;
	private boolean isInternetPresent = false;

	private ArrayList<String> fieldValues;
	private ArrayList<String> keyValues;
	SharedPreferences sp;
	SharedPreferences.Editor edit;
	/**
	 * Holds the saved field names; only its size is read back, because the order comes from the
	 * indexed keys.
	 */
	Set<String> fieldSet=null;
	int sdk;
	TextView tv_first,tv_last,tv_partner;
	private Typeface typeface;




	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fields_rearrange_screen);
		cd = new ConnectionDetector(getApplicationContext());
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		edit=sp.edit();
		
		Window window =getWindow();
		sdk= android.os.Build.VERSION.SDK_INT;
		// setStatusBarColor exists only from Lollipop on, so older devices keep the default status
		// bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.appColor));
		} 
		else 
		{
			System.out.println("ICS");
		}

		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		
		
		fieldRearrangeToolbar = (Toolbar) findViewById(R.id.fieldRearrangeToolbar);
		setSupportActionBar(fieldRearrangeToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		fieldRearrangeToolbar.setNavigationIcon(R.drawable.ic_close);
		mTitle = (TextView) fieldRearrangeToolbar.findViewById(R.id.notificationToolbarTitle);
		mTitle.setText("Fields");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		tv_first = (TextView) findViewById(R.id.createFirstName);
		tv_last = (TextView) findViewById(R.id.createLastName);
		tv_partner = (TextView) findViewById(R.id.createPartnerName);
		
		tv_first.setTypeface(typeface);
		tv_last.setTypeface(typeface);
		tv_partner.setTypeface(typeface);
		
		list = (DragNDropListView) findViewById(R.id.list1);	
		// Needs list to be bound first, because setFieldAdapter attaches the adapter to it.
		initFieldListView();
	}

	/**
	 * initialize Field list view data
	 */
	private void initFieldListView() {

		// A null result means nothing has been saved yet, which selects the default-field branch
		// below.
		fieldSet= sp.getStringSet("Field-Set", null);

		if(fieldSet!=null) {
			System.out.println(""+fieldSet.size()+"");
		}

		fieldArrayList=new ArrayList<Fields>();

		if(fieldSet==null) {

			System.out.println("Field set is null");
			
			// keyValues and fieldValues are parallel lists, so entry i of each makes one Fields
			// row, for example "mobilePhone" with "Mobile Phone".
			fieldValues=new ArrayList<String>();
			keyValues= new ArrayList<String>();
			
			keyValues.add("email");
			keyValues.add("mobilePhone");
			keyValues.add("workPhone");
			keyValues.add("addressObject");
			
			fieldValues.add("Email");
			fieldValues.add("Mobile Phone");
			fieldValues.add("Work Phone");
			fieldValues.add("Address");

			for (int i = 0; i < fieldValues.size(); i++) {

				Fields fieldObj=new Fields();
				fieldObj.fieldKey=keyValues.get(i);
				fieldObj.fieldName=fieldValues.get(i);
				// Every default field starts switched on.
				fieldObj.switchStatus=true;
				fieldArrayList.add(fieldObj);
			}
		}
		else {

			// Copied only to get a count; a HashSet gives no order, so the names themselves are
			// not used to build rows.
			fieldValues=new ArrayList<String>(fieldSet);

			for (int i = 0; i < fieldValues.size(); i++) {
				System.out.println(fieldValues.get(i));
			}
			// Reads rows 0 to size-1 from the keys written by saveReorderedList. A missing key
			// gives an empty name or key and a status of true.
			for (int i = 0; i < fieldValues.size(); i++) {

				Fields fieldObj=new Fields();
				fieldObj.fieldKey=sp.getString("keyStatus_"+i, "");
				fieldObj.fieldName=sp.getString("fieldName_"+i, "");
				fieldObj.switchStatus=sp.getBoolean("fieldStatus_"+i, true);
				fieldArrayList.add(fieldObj);
			}
		}

		setFieldAdapter();

	}

	/**
	 * set field adapter
	 */
	private void setFieldAdapter() {
		// A new adapter is created over the current list, so the view always shows whatever
		// fieldArrayList points to.
		fieldListAdapter = new FieldListAdapter(FieldsRearrangeScreen.this, fieldArrayList);
		list.setDragNDropAdapter(fieldListAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fields_rearrange_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		Intent returnIntent;
		switch (menuItem.getItemId()){

		case android.R.id.home:
			returnIntent = new Intent();
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			return true;

		case R.id.action_done:

			// Records that the user has saved a custom layout at least once.
			edit.putBoolean("Rearrange", true);
			edit.commit();
			saveReorderedList(fieldArrayList);
			returnIntent = new Intent();
			// The caller gets the list in its current order, matching what was just saved.
			returnIntent.putExtra("RETURN_FIELD_OBJECT", fieldArrayList);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	/**
	 * callback method for getting field arrays from adapter
	 */
	@Override
	public void onFieldArrayListReceived(ArrayList<Fields> fieldList) {

		System.out.println("array list received");

		// Replaces the reference, so a later Done saves and returns this list instead of the one
		// loaded at start.
		fieldArrayList = fieldList;

		for (int i = 0; i < fieldArrayList.size(); i++) {
			System.out.println(fieldArrayList.get(i).fieldName+" - "+fieldArrayList.get(i).switchStatus);
		}

		setFieldAdapter();

	}

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * save list with reordered fields and status
	 * 
	 */
	public void saveReorderedList(ArrayList<Fields> fieldList) {

		for (int i = 0; i < fieldList.size(); i++) {
			System.out.println(fieldList.get(i).fieldName+" - "+fieldList.get(i).switchStatus);
		}

		// Starts a fresh set so that names from an earlier save do not stay in it.
		fieldSet = new HashSet<String>();

		// Row i goes to fieldName_i, fieldStatus_i and keyStatus_i, the same indices
		// initFieldListView reads back. Keys past the new size are left as they are.
		for (int i = 0; i < fieldList.size(); i++) {
			fieldSet.add(fieldList.get(i).fieldName);
			edit.putString("fieldName_"+i, fieldList.get(i).fieldName);
			edit.commit();
			edit.putBoolean("fieldStatus_"+i, fieldList.get(i).switchStatus);
			edit.commit();
			edit.putString("keyStatus_"+i, fieldList.get(i).fieldKey);
			edit.commit();
		}

		// Written after the indexed keys. Its size tells the next load how many indices to read.
		edit.putStringSet("Field-Set", fieldSet);
		edit.commit();

		System.out.println("field set is");
		for (String p : sp.getStringSet("Field-Set", null)){
			System.out.println(p);
		}
	}
}
