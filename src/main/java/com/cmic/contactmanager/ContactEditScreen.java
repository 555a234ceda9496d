package com.cmic.contactmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cmic.DatabaseClass.ContactListDatabaseAdapter;
import com.cmic.ObjectClass.Address;
import com.cmic.ObjectClass.Contacts;
import com.cmic.ObjectClass.Fields;
import com.cmic.ObjectClass.Region;
import com.cmic.customAdapter.EditContactListAdapter;
import com.cmic.interfaces.CreateEditUpdateContactTaskInterface;
import com.cmic.interfaces.EditTextUpdatedInterface;
import com.cmic.interfaces.InbuiltIntentApiInterface;
import com.cmic.webservices.ConnectionDetector;
import com.cmic.webservices.ContactImageDownloadParser;
import com.cmic.webservices.ContactImageUploadParser;
import com.cmic.webservices.ContactInsertionUpdationParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * Details of one contact: name, partner, photo and its fields in the order and on/off state saved
 * by FieldsRearrangeScreen. The edit action makes the fields and the photo editable; Done sends the
 * changed contact to the server, stores the server's answer and then uploads a changed photo.
 */
public class ContactEditScreen extends AppCompatActivity implements EditTextUpdatedInterface,
			CreateEditUpdateContactTaskInterface, InbuiltIntentApiInterface {

	// Read by EditContactListAdapter: true while the fields are being edited
	public static boolean					editFlag = false;
	private Toolbar							editContactToolbar;
	private TextView						mTitle, tv_contactName, tv_partnerName;
	private ImageButton						btn_contactImage;
	private ListView						editContactListView;
	private ProgressDialog 					pDialog;
	private ConnectionDetector				cd;
	private Typeface						typeface;
	private Typeface						fontIconTypeface;
	private ContactListDatabaseAdapter		contactListDatabaseAdapter;
	SharedPreferences 						sp;
	// The contact as last saved, and the fields shown for it
	private Contacts						contactObject;
	private ArrayList<Fields>				fieldArrayList;
	// Inputs of the address row in edit mode; addressRowView is null until that row is shown
	private View							addressRowView;
	private EditText						et_street1, et_street2, et_city, et_zip, et_country;
	private Button							btn_regionStateSelection;
	// Photo taken or chosen in edit mode, uploaded after a successful update
	private boolean							isContactImageAdded = false;
	private byte							[]contactImageBitmapArrayToBeUploaded = null;
	// The fields FieldsRearrangeScreen lists before an order has been saved
	private static final String[]			DEFAULT_FIELD_KEYS = {"email", "mobilePhone", "workPhone", "addressObject"};
	private static final String[]			DEFAULT_FIELD_NAMES = {"Email", "Mobile Phone", "Work Phone", "Address"};
	private static final int 				INTENT_REQUEST_CODE_REGION = 1;
	private static final int 				INTENT_REQUEST_CODE_FIELDS = 2;
	private static final int 				MY_PERMISSIONS_REQUEST_CAMERA = 3;
	private static final int 				INTENT_REQUEST_CODE_CAMERA = 4;
	private static final int 				INTENT_REQUEST_CODE_GALLERY = 5;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_edit_screen);
		cd = new ConnectionDetector(getApplicationContext());
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.appColor));
		}
		// Pan rather than resize, so the list keeps the row being typed in
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		fontIconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

		editContactToolbar = (Toolbar) findViewById(R.id.editContactToolbar);
		setSupportActionBar(editContactToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTitle = (TextView) editContactToolbar.findViewById(R.id.notificationToolbarTitle);
		mTitle.setText("Contact Details");
		this.initStaticFieldsOfSettingsBundle();

		btn_contactImage		=	(ImageButton)	findViewById(R.id.btn_contactImage);
		tv_contactName			=	(TextView)		findViewById(R.id.tv_contactName);
		tv_partnerName			=	(TextView)		findViewById(R.id.tv_partnerName);
		editContactListView		=	(ListView)		findViewById(R.id.editContactListView);
		tv_contactName.setTypeface(typeface, Typeface.NORMAL);
		tv_partnerName.setTypeface(typeface, Typeface.NORMAL);

		contactListDatabaseAdapter = new ContactListDatabaseAdapter(this);
		contactListDatabaseAdapter = contactListDatabaseAdapter.open();

		// The flag is static, so a screen closed while editing must not open this one in edit mode
		editFlag = false;
		contactObject = (Contacts) getIntent().getSerializableExtra("SelectedContact");
		tv_contactName.setText(contactObject.firstName + " " + contactObject.lastName);
		tv_partnerName.setText(contactObject.partnerCode + " - " + contactObject.partnerName);
		setShownFields(getSavedFieldOrder());

		if(cd.isConnectingToInternet()) {
			// Saves the photo under contactOraseq and reports in onContactImageRetrievedFromServerORDatabase
			new ContactImageDownloadParser(this, contactObject).execute();
		}
		btn_contactImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editFlag) {
					selectImage();
				}
			}
		});
	}

	/**
	 * The order FieldsRearrangeScreen saved, switched-off fields included. Before it has saved one,
	 * the indexed keys are absent and the default fields come back.
	 */
	private ArrayList<Fields> getSavedFieldOrder() {
		Set<String> fieldSet = sp.getStringSet("Field-Set", null);
		int fieldCount = (fieldSet == null) ? DEFAULT_FIELD_KEYS.length : fieldSet.size();
		ArrayList<Fields> fieldOrder = new ArrayList<Fields>();
		for(int i = 0; i < fieldCount; i++) {
			Fields fieldObject = new Fields();
			fieldObject.fieldKey = sp.getString("keyStatus_" + i, DEFAULT_FIELD_KEYS[i]);
			fieldObject.fieldName = sp.getString("fieldName_" + i, DEFAULT_FIELD_NAMES[i]);
			fieldObject.switchStatus = sp.getBoolean("fieldStatus_" + i, true);
			fieldOrder.add(fieldObject);
		}
		return fieldOrder;
	}

	private void setShownFields(ArrayList<Fields> fieldOrder) {
		fieldArrayList = new ArrayList<Fields>();
		for(Fields fieldObject : fieldOrder) {
			if(fieldObject.switchStatus) {
				fieldArrayList.add(fieldObject);
			}
		}
		showFields();
	}

	/**
	 * Shows the saved contact's values. A new adapter is set each time, so every row is bound
	 * again for the current editFlag.
	 */
	private void showFields() {
		for(Fields fieldObject : fieldArrayList) {
			fieldObject.fieldValue = getFieldValue(contactObject, fieldObject.fieldKey);
		}
		editContactListView.setAdapter(new EditContactListAdapter(this, fieldArrayList));
	}

	// The field keys name the Contacts members; the address is shown on one line
	private String getFieldValue(Contacts contact, String fieldKey) {
		String value = "";
		if(fieldKey.equals("email")) {
			value = contact.email;
		} else if(fieldKey.equals("mobilePhone")) {
			value = contact.mobilePhone;
		} else if(fieldKey.equals("workPhone")) {
			value = contact.workPhone;
		} else if(fieldKey.equals("addressObject")) {
			Address addressObject = contact.addressObject;
			for(String part : new String[] {addressObject.addressLine1, addressObject.addressLine2, addressObject.addressLine3,
					addressObject.regionCode, addressObject.postalCode, addressObject.country}) {
				if(!part.isEmpty()) {
					value = value.isEmpty() ? part : value + ", " + part;
				}
			}
		}
		return value;
	}

	/**
	 * Edit mode and view mode both start from the saved contact, so leaving edit mode drops
	 * unsaved edits.
	 */
	private void setEditMode(boolean isEditMode) {
		editFlag = isEditMode;
		addressRowView = null;
		showFields();
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contact_edit_screen, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Edit and Fields in view mode, Done and Cancel in edit mode
		menu.findItem(R.id.action_edit).setVisible(!editFlag);
		menu.findItem(R.id.action_fields).setVisible(!editFlag);
		menu.findItem(R.id.action_done).setVisible(editFlag);
		menu.findItem(R.id.action_cancel).setVisible(editFlag);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			backArrowClicked();
			break;
		case R.id.action_edit:
			setEditMode(true);
			break;
		case R.id.action_cancel:
			// The saved photo comes back in place of one not uploaded
			isContactImageAdded = false;
			contactImageBitmapArrayToBeUploaded = null;
			onContactImageRetrievedFromServerORDatabase(contactObject);
			setEditMode(false);
			break;
		case R.id.action_done:
			sendUpdatedContact();
			break;
		case R.id.action_fields:
			Intent intent = new Intent(ContactEditScreen.this, FieldsRearrangeScreen.class);
			startActivityForResult(intent, INTENT_REQUEST_CODE_FIELDS);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Sends the saved contact with the edited fields and address; switched-off fields keep their
	 * saved values. The answer arrives in onCreateUpdateContactTaskComplete.
	 */
	private void sendUpdatedContact() {
		if(!cd.isConnectingToInternet()) {
			Snackbar.make(editContactListView, R.string.alertInternetConnection, Snackbar.LENGTH_SHORT).show();
			return;
		}
		Contacts updatedContact = new Contacts();
		updatedContact.projectOraseq = contactObject.projectOraseq;
		updatedContact.contactOraseq = contactObject.contactOraseq;
		updatedContact.firstName = contactObject.firstName;
		updatedContact.lastName = contactObject.lastName;
		updatedContact.partnerCode = contactObject.partnerCode;
		updatedContact.partnerTypeCode = contactObject.partnerTypeCode;
		updatedContact.companyCode = contactObject.companyCode;
		updatedContact.email = contactObject.email;
		updatedContact.mobilePhone = contactObject.mobilePhone;
		updatedContact.workPhone = contactObject.workPhone;
		for(Fields fieldObject : fieldArrayList) {
			if(fieldObject.fieldKey.equals("email")) {
				updatedContact.email = fieldObject.fieldValue.trim();
			} else if(fieldObject.fieldKey.equals("mobilePhone")) {
				updatedContact.mobilePhone = fieldObject.fieldValue.trim();
			} else if(fieldObject.fieldKey.equals("workPhone")) {
				updatedContact.workPhone = fieldObject.fieldValue.trim();
			}
		}
		updatedContact.addressObject = new Address(contactObject.addressObject);
		if(addressRowView != null) {
			updatedContact.addressObject.addressLine1 = et_street1.getText().toString().trim();
			updatedContact.addressObject.addressLine2 = et_street2.getText().toString().trim();
			updatedContact.addressObject.addressLine3 = et_city.getText().toString().trim();
			updatedContact.addressObject.regionCode = btn_regionStateSelection.getText().toString().trim();
			updatedContact.addressObject.postalCode = et_zip.getText().toString().trim();
			updatedContact.addressObject.country = et_country.getText().toString().trim();
		}
		pDialog = ProgressDialog.show(ContactEditScreen.this, "", "Updating Contact", true, false, null);
		new ContactInsertionUpdationParser(this, false).insertContactToServer(updatedContact, updatedContact.contactOraseq);
	}

	@Override
	public void onCreateUpdateContactTaskComplete(String response) {
		if(pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// No answer or one that cannot be read: nothing is stored and the edits stay open
		Contacts contactObjectFromResponse = (response == null) ? null : ContactCreationScreen.parseContactResponseFromServer(response);
		if(contactObjectFromResponse == null) {
			viewContactUpdateDialog("Failed to update Contact to Server.");
			return;
		}
		// The answer holds neither the partner name nor the photo state
		contactObjectFromResponse.partnerName = contactObject.partnerName;
		contactObjectFromResponse.isContactImageDownloaded = contactObject.isContactImageDownloaded;
		contactListDatabaseAdapter.updateSingleContactObject(contactObjectFromResponse);
		contactObject = contactObjectFromResponse;
		setEditMode(false);
		if(isContactImageAdded) {
			isContactImageAdded = false;
			pDialog = ProgressDialog.show(ContactEditScreen.this, "", "Uploading Contact Image", true, false, null);
			new ContactImageUploadParser(this, contactObject, contactObject.contactOraseq + "." + ContactListActivity.defaultImageExtension,
					contactImageBitmapArrayToBeUploaded).execute();
		} else {
			viewContactUpdateDialog("Contact Updated Successfully.");
		}
	}

	@Override
	public void onContactImageUploadedToServer(boolean isUploaded) {
		if(pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		if(isUploaded) {
			// The photo is fetched back, so the saved file and the screen hold what the server has
			new ContactImageDownloadParser(this, contactObject).execute();
			viewContactUpdateDialog("Contact Updated Successfully.");
		} else {
			onContactImageRetrievedFromServerORDatabase(contactObject);
			viewContactUpdateDialog("Contact Updated Successfully. \nFailed to upload Contact Photo");
		}
	}

	@Override
	public void onContactImageRetrievedFromServerORDatabase(Contacts contact) {
		if(contact.isContactImageDownloaded) {
			File contactImageFile = new File(ContactListActivity.contactImageBasePath, contact.contactOraseq + "." + ContactListActivity.defaultImageExtension);
			btn_contactImage.setImageBitmap(BitmapFactory.decodeFile(contactImageFile.getAbsolutePath()));
		} else {
			btn_contactImage.setImageResource(R.drawable.ic_anonymous_contact);
		}
	}

	@Override
	public void onUpdateEditText(String updatedText, int fieldPosition) {
		// Kept in the shown field, so a rebound row shows it and Done sends it
		fieldArrayList.get(fieldPosition).fieldValue = updatedText;
	}

	/**
	 * Called on every bind of the address row. A row view is filled from the saved contact the
	 * first time only; after that it keeps what was typed, and Done reads it.
	 */
	@Override
	public void onAddressRowOfContactEdited(View rowView, boolean isEditMode) {
		if(!isEditMode || rowView == addressRowView) {
			return;
		}
		addressRowView = rowView;
		et_street1 = (EditText) rowView.findViewById(R.id.et_street1);
		et_street2 = (EditText) rowView.findViewById(R.id.et_street2);
		et_city = (EditText) rowView.findViewById(R.id.et_city);
		et_zip = (EditText) rowView.findViewById(R.id.et_zip);
		et_country = (EditText) rowView.findViewById(R.id.et_country);
		btn_regionStateSelection = (Button) rowView.findViewById(R.id.btn_stateSelection);
		TextView tv_arrowImageForState = (TextView) rowView.findViewById(R.id.tv_arrowImageForState);
		Address addressObject = contactObject.addressObject;
		et_street1.setText(addressObject.addressLine1);
		et_street2.setText(addressObject.addressLine2);
		et_city.setText(addressObject.addressLine3);
		et_zip.setText(addressObject.postalCode);
		et_country.setText(addressObject.country);
		btn_regionStateSelection.setText(addressObject.regionCode);
		tv_arrowImageForState.setTypeface(fontIconTypeface, Typeface.NORMAL);
		OnClickListener regionClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				intentRegionScreen();
			}
		};
		btn_regionStateSelection.setOnClickListener(regionClickListener);
		tv_arrowImageForState.setOnClickListener(regionClickListener);
	}

	private void intentRegionScreen() {
		Intent intent = new Intent(ContactEditScreen.this, RegionSelectionActivity.class);
		Region regionObject = new Region();
		regionObject.regionCode = btn_regionStateSelection.getText().toString();
		intent.putExtra("SelectedRegionObject", regionObject);
		startActivityForResult(intent, INTENT_REQUEST_CODE_REGION);
	}

	@Override
	public void onIntentButtonPressed(String apiType, int position) {
		String fieldValue = fieldArrayList.get(position).fieldValue;
		if(apiType.equals("Email")) {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + fieldValue)));
		} else if(apiType.equals("Mobile Phone") || apiType.equals("Work Phone")) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fieldValue)));
		} else if(apiType.equals("Address")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(fieldValue))));
		}
	}

	private void selectImage() {
		final CharSequence[] items = { "Take Photo", "Choose from Gallery" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActionBar().getThemedContext());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// Without CAMERA granted it is asked for first; openCamera then runs from
					// onRequestPermissionsResult
					if (ActivityCompat.checkSelfPermission(ContactEditScreen.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(ContactEditScreen.this, new String[] { Manifest.permission.CAMERA },
								MY_PERMISSIONS_REQUEST_CAMERA);
					} else {
						openCamera();
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "Select File"), INTENT_REQUEST_CODE_GALLERY);
				}
			}
		});
		builder.show();
	}

	private void openCamera() {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), INTENT_REQUEST_CODE_CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				Snackbar.make(btn_contactImage, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// JPEG at quality 90, as the creation screen uploads it
	private void setContactImageToBeUploaded(Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		contactImageBitmapArrayToBeUploaded = bytes.toByteArray();
		isContactImageAdded = true;
		btn_contactImage.setImageBitmap(bitmap);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == INTENT_REQUEST_CODE_REGION) {
			Region regionObject = (Region) data.getSerializableExtra("REGION_OBJECT_UPDATED");
			btn_regionStateSelection.setText(regionObject.regionCode);
		} else if (requestCode == INTENT_REQUEST_CODE_FIELDS) {
			// Home and back bring no fields and change nothing
			ArrayList<Fields> fieldOrder = (ArrayList<Fields>) data.getSerializableExtra("RETURN_FIELD_OBJECT");
			if (fieldOrder != null) {
				setShownFields(fieldOrder);
			}
		} else if (requestCode == INTENT_REQUEST_CODE_CAMERA) {
			// Without EXTRA_OUTPUT the camera returns a thumbnail in "data"
			setContactImageToBeUploaded((Bitmap) data.getExtras().get("data"));
		} else if (requestCode == INTENT_REQUEST_CODE_GALLERY) {
			try {
				Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				// Halved while both sides stay at least 200 pixels, as on the creation screen
				int scale = 1;
				while (bm.getWidth() / scale / 2 >= 200 && bm.getHeight() / scale / 2 >= 200) {
					scale *= 2;
				}
				setContactImageToBeUploaded(Bitmap.createScaledBitmap(bm, bm.getWidth() / scale, bm.getHeight() / scale, true));
			} catch (Exception e) {
				Log.e("onActivityResult", e + "");
			}
		}
	}

	public void viewContactUpdateDialog(String message) {
		TextView title = new TextView(this);
		title.setText("Examplesoft Contact Manager");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD);

		TextView msg = new TextView(this);
		msg.setPadding(10, 20, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);
		msg.setText(message);
		new android.app.AlertDialog.Builder(this).setCustomTitle(title).setCancelable(false).setView(msg)
				.setPositiveButton(R.string.OK, null).show();
	}

	@Override
	public void onBackPressed() {
		backArrowClicked();
	}

	// RESULT_OK makes the contact list reload from the database
	private void backArrowClicked() {
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		ContactEditScreen.this.finish();
	}

	private void initStaticFieldsOfSettingsBundle() {
		SettingsBundle.str_url = sp.getString("URL", "sandbox.examplesoft.example:7004");
		SettingsBundle.str_environment = sp.getString("ENVIRONMENT", "exampleprod");
		SettingsBundle.str_username = sp.getString("PROXYUSERNAME", "");
		SettingsBundle.str_password = sp.getString("PROXYPASSWORD", "");
		SettingsBundle.proxyswitch = sp.getBoolean("PROXYSWITCH", false);
		SettingsBundle.tenantswitch = sp.getBoolean("TENANTSWITCH", false);
	}
}
