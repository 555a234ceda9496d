package com.cmic.contactmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmic.DatabaseClass.ContactListDatabaseAdapter;
import com.cmic.DatabaseClass.ProjectListDatabaseAdapter;
import com.cmic.DatabaseClass.RegionListDatabaseAdapter;
import com.cmic.ObjectClass.Address;
import com.cmic.ObjectClass.Contacts;
import com.cmic.ObjectClass.Partners;
import com.cmic.ObjectClass.Project;
import com.cmic.ObjectClass.Region;
import com.cmic.ObjectClass.Singleton;
import com.cmic.customcontrols.PermissionUtil;
import com.cmic.interfaces.ContactOraseqTaskInterface;
import com.cmic.interfaces.CreateEditUpdateContactTaskInterface;
import com.cmic.webservices.ConnectionDetector;
import com.cmic.webservices.ContactImageUploadParser;
import com.cmic.webservices.ContactInsertionUpdationParser;
import com.cmic.webservices.ContactOraseqParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for creating one new contact. The fields can be prefilled from a contact shared into the
 * app. On Done the contact is sent in chained asynchronous steps: first the contact oraseq is
 * fetched, then the contact is inserted, then the photo is uploaded if one was added. Each step
 * starts the next from its callback.
 */
public class ContactCreationScreen extends AppCompatActivity implements ContactOraseqTaskInterface, 
			CreateEditUpdateContactTaskInterface{
	
	// Header Title of the Screen
	private TextView						mTitle;
	// Toolbar on the top
	private Toolbar							newContactToolbar;
	// ProgressDialog for showing loading state in background thread
	private ProgressDialog 					pDialog;
	// Region selected for the address of the contact
	private Region							selectedRegionObject = null;
	// Button which opens up the region selection screen
	private Button							btn_regionStateSelection;
	// Flag that indicates that Internet connection is present
	private boolean							isInternetPresent = false;
	// ConnectionDetector class object which helps to find whether Internet Connection is present or not
	private ConnectionDetector				cd;
	// EditText Fields
	private EditText 						et_firstName, et_LastName;
	private TextView						tv_Partner, tv_arrowImageForPartner, tv_arrowImageForState;
	private EditText						et_email, et_mobilePhone, et_workPhone;
	private EditText						et_street1, et_street2, et_city, et_zip, et_country;
	// TextView
	private TextView 						tv_createEmail, tv_createWorkPhone, tv_createMobilePhone;
	private TextView						tv_createAddress; 
	private ImageButton						btn_contactImage;
	// Layout for partner field which is carrying the partner name and the image indicating arrow
	private RelativeLayout 					rl_partnerLayout;
	// Flag to set the Profile Picture
	private boolean							isContactImageAdded = false;
	private String							contactImageFileNameToBeUploaded = "";
	private byte							[]contactImageBitmapArrayToBeUploaded = null;
	// Font files from the Assets
	private Typeface						typeface;
	private Typeface						fontIconTypeface;
	// SDK version of the device
	int 									sdk; 
	private ContactListDatabaseAdapter		contactListDatabaseAdapter;
	private RegionListDatabaseAdapter		regionListDatabaseAdapter;
	// Object being created on click of done button
	Contacts 								objectCreated = null;
	// Partner Object which has been selected
	Partners								partnerSelected = null;
	// Contact Object which is received from Server
	Contacts 								contactObjectFromResponse = null;
	// Request code for the partner selection
	private static final int 				INTENT_REQUEST_CODE_PARTNER 		= 2;
	// Request code for the region selection
	private static final int 				INTENT_REQUEST_CODE_REGION = 1;
	// Request code for camera
	private static final int 				INTENT_REQUESST_CODE_CAMERA = 4;
	// Request Code for Gallery 
	private static final int 				INTENT_REQUEST_CODE_GALLERY = 5;
	// Request codes for the runtime permissions
	private static final int 				MY_PERMISSIONS_REQUEST_CAMERA = 3;
	private static final int				MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 6;
	@SuppressLint("InlinedApi")
	private static String[] 					PERMISSIONS_EXTERNAL_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	// Shared Preference String reference
	SharedPreferences 						sp;
	SharedPreferences.Editor 				edit;
	// Variables which stores temporary Camera and Gallery Intent Values 
	private Intent							cameraIntentData = null;
	private Intent							galleryIntentData = null;
	private boolean							isCameraClicked = false;
	private boolean							isGalleryClicked = true;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * @initWindow Initializes the Window and the View Objects
		 */
		super.onCreate(savedInstanceState);
		// Views are looked up further down, so no view field may be used before the findViewById
		// block.
		setContentView(R.layout.activity_contact_creation_screen);
		cd						  = new ConnectionDetector(getApplicationContext());
		sp 						   = PreferenceManager.getDefaultSharedPreferences(this);
		edit						= sp.edit();
		// Setting the Statusbar color of the Activity
		Window window = getWindow();
		sdk = android.os.Build.VERSION.SDK_INT;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    window.setStatusBarColor(this.getResources().getColor(R.color.appColor));
		} else {
		System.out.println("ICS");
		}
		
		/**
		 *  @initFonts_ContactCreationScreen Method
		 *  @Initializes the fonts which are being used in the
		 * 	@ContactCreationScreen
		 */
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		fontIconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		
		/**
		 * 	@setUpCustomActionBar_ContactCreationScreen Method
		 * 	@initializes the Custom Action Bar of the Contact Creation Screen by wiring it with the
		 *  @default toolbar initializer of the Android system
		 */
		newContactToolbar = (Toolbar) findViewById(R.id.newContactToolbar);
		setSupportActionBar(newContactToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Enabling the onClick feature on the Action Bar back arrow button
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTitle = (TextView) newContactToolbar.findViewById(R.id.notificationToolbarTitle);
		// Setting the Title of the Screen
		mTitle.setText("New Contact");
		// The keyboard stays hidden when the screen opens, even though the first field is an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		/**
		 * 	@initStaticFieldsOfSettingsBundle Method
		 * 	@Sets the Environment from the Shared Preferences of the application
		 */
		this.initStaticFieldsOfSettingsBundle();
		
		/**
		 * @initComponentReferences Method
		 * @Initalizes the Various Components being Used in the Activity
		 */
		rl_partnerLayout			=	(RelativeLayout)	findViewById(R.id.partnerRelativeLayout);
		btn_contactImage 			=	(ImageButton)		findViewById(R.id.btn_contactImage);
		et_firstName				=	(EditText)			findViewById(R.id.createFirstName);
		et_LastName					=	(EditText)			findViewById(R.id.createLastName);
		tv_Partner					=	(TextView)			findViewById(R.id.createPartnerName);
		tv_arrowImageForPartner		= 	(TextView)			findViewById(R.id.tv_arrowImageForPartner);
		et_email					=	(EditText)			findViewById(R.id.createEmail);
		et_mobilePhone				=	(EditText)			findViewById(R.id.createMobilePhone);
		et_workPhone				=	(EditText)			findViewById(R.id.createWorkPhone);
		tv_createEmail				=	(TextView)			findViewById(R.id.tv_createEmail);
		tv_createMobilePhone		=	(TextView)			findViewById(R.id.tv_createMobilePhone);
		tv_createWorkPhone			=	(TextView)			findViewById(R.id.tv_createWorkPhone);
		tv_createAddress			=	(TextView)			findViewById(R.id.tv_createAddress);
		tv_arrowImageForState		=	(TextView)			findViewById(R.id.tv_arrowImageForState);
		et_street1					=	(EditText)			findViewById(R.id.et_street1);
		et_street2					=	(EditText)			findViewById(R.id.et_street2);
		et_city           			= 	(EditText)			findViewById(R.id.et_city);
		et_zip             			= 	(EditText)			findViewById(R.id.et_zip);
		et_country        			= 	(EditText)			findViewById(R.id.et_country);
		btn_regionStateSelection  	=	(Button)			findViewById(R.id.btn_stateSelection);
		
		/**
		 * @setComponentTypeface_ContactCreationScreen Method
		 * @Sets the Typeface for <b>ALL</b> the Components of the Screen
		 */
		setComponentTypeface();
		
		/**
		 * 	@instantiateDatabases_ContactCreationScreen Method
		 * 	@Initiate the Object for the Contact List Database Adapter to access functions from the Database
		 */
		contactListDatabaseAdapter   = new ContactListDatabaseAdapter(this);    
		// open() returns the adapter to use, so the field is reassigned with its result.
		contactListDatabaseAdapter   = contactListDatabaseAdapter.open();
		
		/**
		 *  @receiveIntent Method
		 *  @Fills the fields from a contact shared with the application
		 */
		Intent intent = getIntent();
		if(intent != null) {
			// A contact shared into the app arrives as a content Uri in EXTRA_STREAM;
			// receiveIntent does nothing when that extra is absent.
			receiveIntent(intent);
		}
		
		/**
		 * 	@checkForSavedInstanceState_ContactCreationScreen Method
		 * 	@Restoring the Profile Image saved in onSaveInstanceState
		 */
		if(savedInstanceState != null) {
			// The preview comes back as the Base64 string written in onSaveInstanceState.
			String contactImageBitmapString = savedInstanceState.getString("bitmap");
			if(contactImageBitmapString != null) {
				// The photo to upload comes back with the button's picture.
				contactImageBitmapArrayToBeUploaded = Base64.decode(contactImageBitmapString, Base64.DEFAULT);
				contactImageFileNameToBeUploaded = savedInstanceState.getString("fileName", "");
				isContactImageAdded = true;
				btn_contactImage.setImageBitmap(stringToBitMap(contactImageBitmapString));
			}
		}
		
		/**
		 * 	@performPartnerSelectionAction_ContactCreationScreen Method
		 * 	@Partner Selection of the PartnerListActivity is Set up using the <b>tv_Partner</b>
		 *  @textview object
		 */
		tv_Partner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactCreationScreen.this, PartnerListActivity.class);
				startActivityForResult(intent, INTENT_REQUEST_CODE_PARTNER);
			}
		});
		
		/**
		 * 	@initiatePartnerActivity Method
		 * 	@Initiating Partner Activity using the Arrow Textview
		 */
		tv_arrowImageForPartner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactCreationScreen.this, PartnerListActivity.class);
				startActivityForResult(intent, INTENT_REQUEST_CODE_PARTNER);
			}
		});
		
		/**
		 * 	@initiateRegionSelectionScreen_ContactCreationScreen Method
		 * 	@opening the RegionSelectionActivity class with the help of Buttons in the <b>ContactCreationScreen</b>
		 */
		tv_arrowImageForState.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intentRegionScreen();
			}
		});
		btn_regionStateSelection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intentRegionScreen();
			}
		});
		
		/**
		 * 	@pickImageFromGalleryORCamera_ContactCreationScreen Method
		 * 	@Initializing Gallery or the Camera by clicking the ImageButton of the Screen
		 */
		btn_contactImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectImage();
			}
		});

	}
	
	/**
	 * Returns the _ID of the first row, or null when the cursor is empty. The cursor is always
	 * closed here.
	 */
	private String retrieveVCardID(Cursor vCardCursor, ContentResolver ctxtResolver) {
		String vCardID = null;
		if (vCardCursor.moveToFirst()) {
			vCardID = vCardCursor.getString(vCardCursor.getColumnIndex(ContactsContract.Contacts._ID));
		}
		vCardCursor.close();
		return vCardID;
	}
	/**
	 * Returns "" when the column is missing or the read throws. The caller must already have moved
	 * the cursor onto a row.
	 */
	private String getSharedContactName(Cursor sharedContactCursor, ContentResolver ctxtResolver) {
		String displayName = "";
		try {
			displayName = sharedContactCursor.getString(sharedContactCursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		} catch (Exception e) {
		}
		return displayName;
	}

	private String getSharedPhoneNumbers(Cursor sharedPhoneCursor, ContentResolver ctxtResolver) {
		String phoneNo = "";
		try {
			phoneNo = sharedPhoneCursor.getString(sharedPhoneCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		} catch (Exception e) {
		}
		return phoneNo;
	}
	
	private String getSharedEmailAddress(Cursor sharedEmailCursor, ContentResolver ctxtResolver) {
		String emailId = "";
		try {
			emailId = sharedEmailCursor.getString(sharedEmailCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
		} catch (Exception e) {
		}
		return emailId;
	}
	
	private String getSharedContactAddress(Cursor sharedAddressCursor, ContentResolver ctxtResolver) {
		String addrString = "";
		try {
			addrString = sharedAddressCursor.getString(sharedAddressCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
		} catch (Exception e) {
		}
		return addrString;
	}
	
	private void setFirstAndLastName(String name) {
		if(name == null || name.isEmpty()) {
			return;
		}
		else {
			if(name.trim().contains(" ")) {
				// The first piece is the first name and the rest the last name. "Mary Ann Smith"
				// gives first name "Mary" and last name "Ann Smith". A name with no inner space
				// goes entirely into the first name.
				String [] splitNameArray = name.trim().split(" +", 2);
				String firstName = splitNameArray[0];
				String lastName = splitNameArray[1];
				et_firstName.setText(firstName);
				et_LastName.setText(lastName);
			}
			else {
				et_firstName.setText(name);
			}
		}
	}
	
	private void receiveIntent(Intent intent) {
		Uri contactDataUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		System.out.println(intent + " - " + contactDataUri);
		if (contactDataUri != null) {
			ContentResolver ctxtResolver = getContentResolver();
			// The shared Uri must resolve to a row that has a ContactsContract.Contacts._ID
			// column.
			Cursor vCardCursor = ctxtResolver.query(contactDataUri, null, null, null, null);

			String sharedContactId = retrieveVCardID(vCardCursor, ctxtResolver);
			if (sharedContactId != null) {
				Cursor sharedContactCursor = ctxtResolver.query(ContactsContract.Contacts.CONTENT_URI,
						null,
						ContactsContract.Contacts._ID + " = ?", new String[] { sharedContactId },null);
				if (sharedContactCursor.moveToFirst()) {
					
					// Set the full name of the Contact
					
					String sharedContactName = getSharedContactName(sharedContactCursor, ctxtResolver);
					setFirstAndLastName(sharedContactName);
					
					// HAS_PHONE_NUMBER is read as a string and parsed. Any value above 0 means at
					// least one phone row exists for this contact.
					int hasPhoneNumber = Integer
							.parseInt(sharedContactCursor.getString(sharedContactCursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
					if (hasPhoneNumber > 0) {
						Cursor sharedPhoneCursor = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { sharedContactId },
								null);
						
						// Fetch information about Shared Phone Number Types
						
						while (sharedPhoneCursor.moveToNext()) {
							int sharedPhoneType = sharedPhoneCursor
									.getInt(sharedPhoneCursor.getColumnIndex(ContactsContract
											.CommonDataKinds.Phone.TYPE));
							String sharedPhoneNo = getSharedPhoneNumbers(sharedPhoneCursor, ctxtResolver);
							// Only mobile and work numbers are used. When a contact has several of
							// one type, the last row read wins.
							switch (sharedPhoneType) {
							// Fill the text of all the various phone numbers shared in the contact
							case Phone.TYPE_MOBILE:
								et_mobilePhone.setText(sharedPhoneNo);
								break;
							case Phone.TYPE_WORK:
								et_workPhone.setText(sharedPhoneNo);
								break;
							default:
								break;
							}
							
						}
						sharedPhoneCursor.close();
					}
					
					// Fetch data regarding shared Email Addresses
					
					Cursor sharedEmailCursor = ctxtResolver.query(Email.CONTENT_URI, 
							null, Email.CONTACT_ID + " = ?",
							new String[] {sharedContactId},
							null);
					while(sharedEmailCursor.moveToNext()) {	// Parsing through the complete set
						int sharedEmailType = 
								sharedEmailCursor.getInt(sharedEmailCursor.getColumnIndex(Email.TYPE));
						String sharedEmailAddress = getSharedEmailAddress(sharedEmailCursor, ctxtResolver);
						// Only a work email fills the email field; other email types are ignored,
						// and the last work address read wins.
						switch(sharedEmailType) {
						case Email.TYPE_WORK:			
							et_email.setText(sharedEmailAddress);
							break;
						default:
							break;
						}
					}
					sharedEmailCursor.close();
					
					// Fetch the Address data from the Contact
					
					String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
					String[] addrWhereParams = new String[]{sharedContactId, 
					    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}; 
					Cursor sharedAddressCursor = ctxtResolver.query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null); 
					// Each address row overwrites the fields, so the last postal address wins. A
					// row that throws while reading is skipped whole, because setText only runs
					// after every column is read.
					while (sharedAddressCursor.moveToNext()) { 
							try {
							String street = sharedAddressCursor.getString(sharedAddressCursor 
			                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)); 
							String city = sharedAddressCursor.getString(sharedAddressCursor 
			                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)); 
							String country = sharedAddressCursor.getString(sharedAddressCursor 
			                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)); 
							String zip=sharedAddressCursor.getString(sharedAddressCursor 
					                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)); 
							String region = sharedAddressCursor.getString(sharedAddressCursor 
					                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
							et_street1.setText(street);
							et_city.setText(city);
							et_country.setText(country);
							et_zip.setText(zip);
							btn_regionStateSelection.setText(region);
						} catch(Exception e) {} 
					} 
					sharedAddressCursor.close();
					
					// Region of the shared address
					String regionCode = btn_regionStateSelection.getText().toString().trim();
					if(selectedRegionObject == null) {
						System.out.println("selected region object is null");
						if(regionCode != null && !regionCode.isEmpty()) {
							selectedRegionObject = new Region();
							selectedRegionObject.regionCode = regionCode;
						}
					}
					else {
						selectedRegionObject.regionCode = regionCode;
					}
				}
				sharedContactCursor.close();
			}
		}
	}
	
	private void selectImage() { 
	    // The image directory is rescanned each time the picker opens, so the media store knows
	    // about images saved there.
	    MediaScannerConnection.scanFile(this, 
				new String[] { ContactListActivity.contactImageBasePath }, 
				null, 
				new MediaScannerConnection.OnScanCompletedListener() { 
	         public void onScanCompleted(String path, Uri uri) { 
	        	 Log.i("ExternalStorage", "Scanned " + path + ":"); 
	             Log.i("ExternalStorage", "-> uri=" + uri);
	             } 
	         });
		final CharSequence[] items = { "Take Photo", "Choose from Gallery" };

		// The action bar's themed context gives the dialog the toolbar's theme.
		AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActionBar().getThemedContext());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The choice is matched by label text, so the labels in items and these
				// comparisons must change together.
				if (items[item].equals("Take Photo")) {
						// checkSelfPermissionForCamera returns true when CAMERA is not granted, so
						// true leads to a permission request. openCamera then runs from
						// onRequestPermissionsResult.
						if (checkSelfPermissionForCamera()) {
							requestCameraPermission();
						}
						else {
							openCamera();
						}
				} else if (items[item].equals("Choose from Gallery")) {
					openGallery();
				}
			}
		});
		builder.show();
	}
	
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Select File"), INTENT_REQUEST_CODE_GALLERY);
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, INTENT_REQUESST_CODE_CAMERA);
	}
	
	/**
	 * This is true only on API 23 and above, and only when READ or WRITE external storage is
	 * missing. Below API 23 the result is always false, so callers process the image directly.
	 */
	@SuppressLint("InlinedApi")
	private boolean checkSelfPermissionForExternalStorage() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
				(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || 
				ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
	}
	
	private boolean checkSelfPermissionForCamera() {
		return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
	}

	private void requestCameraPermission() {
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
					MY_PERMISSIONS_REQUEST_CAMERA);
	}
	
	private void requestExternalStoragePermission() {
		ActivityCompat.requestPermissions(this, PERMISSIONS_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
	}
	
	@SuppressLint("NewApi") @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	        @NonNull int[] grantResults) {
	    if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
	        // One permission was requested, so exactly one result is expected. An empty array, as
	        // when the request is interrupted, counts as denied.
	        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	openCamera();
	            
	        } else {

	            // permission denied.
	            Snackbar.make(getCurrentFocus(), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
	        }
	        
	    }
	    else if(requestCode == MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
	    	if(PermissionUtil.verifyPermissions(grantResults)) {
	    		// The camera flag is checked before the gallery flag. Each stored intent is
	    		// replayed once and then cleared, so a later grant does not apply it again.
	    		if(isCameraClicked) {
	    			isCameraClicked = false;
	    			if(cameraIntentData != null) {
	    				setDataReturnedAfterCameraIntent(cameraIntentData);
	    			}
	    			cameraIntentData = null;
	    		}
	    		else {
	    			if(isGalleryClicked) {
	    				isGalleryClicked = false;
	    				if(galleryIntentData != null) {
	    					setDataReturnedFromGalleryIntent(galleryIntentData);
	    				}
	    				galleryIntentData = null;
	    			}
	    		}
	    	} else {
	    		// permission denied.
	            Snackbar.make(getCurrentFocus(), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
	    	}
	    }
	    else {
	        // Request codes not handled here are passed on to the superclass.
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}

	private void setComponentTypeface() {
		et_firstName.setTypeface(typeface, Typeface.NORMAL);
		et_LastName.setTypeface(typeface, Typeface.NORMAL);
		et_email.setTypeface(typeface, Typeface.NORMAL);
		et_mobilePhone.setTypeface(typeface, Typeface.NORMAL);
		et_workPhone.setTypeface(typeface, Typeface.NORMAL);
		et_street1.setTypeface(typeface, Typeface.NORMAL);
		et_street2.setTypeface(typeface, Typeface.NORMAL);
		et_city.setTypeface(typeface, Typeface.NORMAL);
		et_zip.setTypeface(typeface, Typeface.NORMAL);
		et_country.setTypeface(typeface, Typeface.NORMAL);
		tv_Partner.setTypeface(typeface, Typeface.NORMAL);
		tv_createEmail.setTypeface(typeface, Typeface.NORMAL);
		tv_createMobilePhone.setTypeface(typeface, Typeface.NORMAL);
		tv_createWorkPhone.setTypeface(typeface, Typeface.NORMAL);
		tv_createAddress.setTypeface(typeface, Typeface.NORMAL);		

		// The arrow TextViews use the icon font, so their text draws as glyphs, not letters.
		tv_arrowImageForState.setTypeface(fontIconTypeface, Typeface.NORMAL);
		tv_arrowImageForPartner.setTypeface(fontIconTypeface, Typeface.NORMAL);
		btn_regionStateSelection.setTypeface(typeface, Typeface.NORMAL);
	}

	private void intentRegionScreen() {
		Intent intent = new Intent(ContactCreationScreen.this, RegionSelectionActivity.class);
		// An empty Region is created so the extra is never null. The same object stays in
		// selectedRegionObject.
		if(selectedRegionObject == null) {
			selectedRegionObject = new Region();
		}
		intent.putExtra("SelectedRegionObject", selectedRegionObject);
		startActivityForResult(intent, INTENT_REQUEST_CODE_REGION);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/**
		 *  @onCreateOptionsMenu Method
		 *	@Inflates the Menu and adds the Menu Items to the Action Bar 
		 */
		getMenuInflater().inflate(R.menu.contact_creation_screen, menu);
		return true;
	}
	
	@SuppressLint("NewApi") @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Handle item selection
		switch (item.getItemId()) {
		// Home, Cancel and the back key all leave through backArrowClicked.
		case android.R.id.home:
			// Code to destroy the activity
			backArrowClicked();
			break;
		case R.id.action_cancel:
			backArrowClicked();
			break;
		case R.id.action_done:
			// Code to write down the contact entered by the user
			if(et_firstName.getText().toString().isEmpty()) {
				shakeEditText(et_firstName);
			}
			else if(et_LastName.getText().toString().isEmpty()) {
				shakeEditText(et_LastName);
			}
			else if(partnerSelected == null) {
				shakeTextView(tv_Partner);
			}
			else {
				// A region code is checked only when one is set. With no region, or a picker left
				// without a choice, the contact is sent without one.
				if(selectedRegionObject != null && !selectedRegionObject.regionCode.isEmpty()) {
					boolean isRegionValid = isRegionCodeValid(selectedRegionObject.regionCode);
					if(isRegionValid) {
						createAndSendContactObject();
					}
					else {
						String message = "Invalid Region Code " + selectedRegionObject.regionCode;
						alertInvalidRegionCodeDialog(message);
					}
				}
				else {
					createAndSendContactObject();
				}
			} // Partner Checking
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * This builds the contact from the form and starts the server chain. Its result arrives in
	 * onContactOraseqTaskComplete.
	 */
	private void createAndSendContactObject() {
		objectCreated = new Contacts();
		objectCreated.firstName = et_firstName.getText().toString();
		objectCreated.lastName = et_LastName.getText().toString();
		if(partnerSelected != null) {
			objectCreated.partnerCode = partnerSelected.partnerCode;
			objectCreated.partnerTypeCode = partnerSelected.partnerTypeCode;
		}
		// The project is reloaded from the database when the Singleton no longer holds it. This
		// must happen before companyCode is read on the next line.
		if(Singleton.getInstance().selectedProjectObject == null) {
			setUpSingletonProject();
		}
		objectCreated.companyCode = Singleton.getInstance().selectedProjectObject.companyCode.trim();
		objectCreated.email = et_email.getText().toString().trim();
		objectCreated.mobilePhone = et_mobilePhone.getText().toString().trim();
		objectCreated.workPhone = et_workPhone.getText().toString().trim();
		// This is the same preference key that setUpSingletonProject uses to find the project.
		objectCreated.projectOraseq = sp.getString("SELECTED_PROJECT", "");
		
		Address addressObject = new Address();
		addressObject.addressLine1 = et_street1.getText().toString().trim();
		addressObject.addressLine2 = et_street2.getText().toString().trim();
		addressObject.addressLine3 = et_city.getText().toString().trim();
		if(selectedRegionObject != null) {
			addressObject.regionCode = selectedRegionObject.regionCode.trim();
		}
		addressObject.postalCode = et_zip.getText().toString().trim();
		addressObject.country = et_country.getText().toString().trim();
		
		objectCreated.addressObject = addressObject;
		// objectCreated must stay set until the chain ends. The callbacks fill in its
		// contactOraseq and name the photo file after it.
		getNewContactOraseqFromServer();
	}
	
	/**
	 * This has a side effect: on success it copies the database region name into
	 * selectedRegionObject. The caller must ensure that object is non-null.
	 */
	private boolean isRegionCodeValid(String str_regionCode) {
		regionListDatabaseAdapter = new RegionListDatabaseAdapter(this);
		regionListDatabaseAdapter = regionListDatabaseAdapter.open();
		
		Region tempRegionObject = regionListDatabaseAdapter.isRegionCodeValid(str_regionCode);
		regionListDatabaseAdapter.close();
		if (tempRegionObject == null) {
			return false;
		} else {
			selectedRegionObject.regionName = tempRegionObject.regionName;
			return true;
		}
	}
	
	private void setDefaultContactImage() {
		/**
		 * 	@setDefaultContactImage Method
		 * 	@Used to set the default contact image as anonymous that is the image when the Camera or the Gallery has not been 
		 * 	@invoked by the User beforehand
		 */
		btn_contactImage.setImageResource(R.drawable.ic_anonymous_contact);
	}
	
	private void getNewContactOraseqFromServer() {
		isInternetPresent = cd.isConnectingToInternet();
		// With no connection nothing is sent and no dialog is shown.
		if(isInternetPresent) {
			pDialog = new ProgressDialog(ContactCreationScreen.this,R.style.MyTheme);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The dialog cannot be cancelled, so the user waits until the callback dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
			ContactOraseqParser contactOraseqParser = new ContactOraseqParser(this, pDialog);
			contactOraseqParser.parseContactOraseqJsonData();
		}
	}
	
	private void sendContactToServer() {
		/**
		 * 	@sendContactObjectToServer Method
		 * 	@Sends the new Contact to be inserted into the server 
		 */
		isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent) {	
			// This dialog is indeterminate and not cancellable. It is dismissed in
			// onCreateUpdateContactTaskComplete.
			pDialog = ProgressDialog.show(ContactCreationScreen.this,"","Inserting Contact",true,false,null);
			pDialog.setProgressStyle(R.style.MyTheme);
			pDialog.show();
			
			ContactInsertionUpdationParser contactInsertionParser = new ContactInsertionUpdationParser(this, true);
			contactInsertionParser.insertContactToServer(objectCreated, "");
		}
	}
	
	private void uploadContactImageToServer() {
		/*
		 * Method for uploading the contact image to the server
		 */
		isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent) {	
			// The upload needs objectCreated, which already holds the server contactOraseq, and
			// the JPEG bytes kept by the camera or gallery handler.
			pDialog = ProgressDialog.show(ContactCreationScreen.this,"","Uploading Contact Image",true,false,null);
			pDialog.setProgressStyle(R.style.MyTheme);
			pDialog.show();
			
			ContactImageUploadParser contactImageUploadParser = new ContactImageUploadParser(this, objectCreated, contactImageFileNameToBeUploaded, contactImageBitmapArrayToBeUploaded);
			contactImageUploadParser.execute();
			
		}
	}
	
	@Override
	public void onBackPressed() {
		/**
		 *  @onBackPressed Method
		 *  @Overridden method for the Backpressed function
		 */
		backArrowClicked();
	}
	
	/**
	 * The caller always receives RESULT_OK, whether or not a contact was saved.
	 */
	private void backArrowClicked() {
		/**
		 * 	@backArrowClicked Method
		 * 	@Code to destroy the creation screen back to the ContactListActivity
		 */
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		ContactCreationScreen.this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results other than RESULT_OK are ignored. Any exception here, such as from a null
			// data intent, is caught and only printed.
			if (resultCode == RESULT_OK) {
				if (requestCode == INTENT_REQUEST_CODE_REGION) {	// Region Selection
					/**
					 * 	@regionSelectionReturn_ContactCreationScreen Method
					 * 	@Used to get the Region object returned by the RegionSelectionActivity in which the user
					 * 	selects the Region 
					 * 	@receiveRegion selectedRegionObject
					 */
					selectedRegionObject = (Region) data.getSerializableExtra("REGION_OBJECT_UPDATED");
					// The returned Region replaces the current one, and the button shows its code.
					btn_regionStateSelection.setText(selectedRegionObject.regionCode);
				} else if (requestCode == INTENT_REQUEST_CODE_PARTNER) {	// Partner Selection
					/**
					 * 	@partnerSelectionReturn_ContactCreationScreen Method
					 * 	@Used to get the Partner object returned by the PartnerListActivity activity
					 * 	to carry out the new contact insertion 
					 * 	@receivePartner selectedPartnerObject
					 */
					Partners partnerObject = (Partners) data.getSerializableExtra("RETURN_PARTNER_OBJECT");
					// A null partner clears the selection, so the next Done will shake the partner
					// field.
					partnerSelected = partnerObject;
					if (partnerObject != null) {
						tv_Partner.setText(new StringBuilder(String.valueOf(partnerObject.partnerCode)).append(" - ")
								.append(partnerObject.partnerName).toString());
					} else {
						tv_Partner.setText("");
					}
				} else if(requestCode == INTENT_REQUESST_CODE_CAMERA) {
					/*
					 * Checking the permissions at runtime
					 */
					cameraIntentData = data;
					// The flag tells onRequestPermissionsResult which stored result to replay once
					// storage access is granted.
					isCameraClicked = true;
					if(checkSelfPermissionForExternalStorage()) {
						requestExternalStoragePermission();
					}
					else {
						setDataReturnedAfterCameraIntent(data);
					}
				}
				else if(requestCode == INTENT_REQUEST_CODE_GALLERY) {	// Gallery
					/*
					 * For checking the permissions at runtime
					 */
					galleryIntentData = data;
					isGalleryClicked = true;
					if(checkSelfPermissionForExternalStorage()) {
						requestExternalStoragePermission();
					}
					else {
						setDataReturnedFromGalleryIntent(data);
					}
				}
			}
		} catch(Exception e) {
			System.out.println("main catch block starts");
			System.out.println(e.toString());
		}
	}
		
	@Override
	public void onContactOraseqTaskComplete(String contactOraseq) {
		// A null oraseq becomes "", and the insert still goes ahead.
		if(contactOraseq != null) {
			objectCreated.contactOraseq = contactOraseq;
		}
		else {
			objectCreated.contactOraseq = "";
		}
		// Dismissing the progress dialog for show on the screen
		if(pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// The insert starts only after the oraseq is known, because objectCreated carries it to
		// the server.
		sendContactToServer();
	}
	
	@Override
	public void onCreateUpdateContactTaskComplete(String response) {
		/**
		 * 	@parseContactDataFromServer Method
		 * 	@Parse the newly inserted Contact Object into the database
		 * 	@View Contact Insertion Status on the Screen 
		 */
		
		if(response == null) {
			if(pDialog.isShowing()) {
				pDialog.dismiss();
			}
			String message = "Failed to insert Contact to Server.";
			viewContactInsertionFailureDialog(message);
		}
		else {
			// A non-null response can still fail to parse; that case is shown with the same
			// failure dialog.
			contactObjectFromResponse = parseContactResponseFromServer(response);
			if(contactObjectFromResponse == null) {
				if(pDialog.isShowing()) {
					pDialog.dismiss();
				}
				String message = "Failed to insert Contact to Server.";
				viewContactInsertionFailureDialog(message);
			}
			else {
				// The local database stores the contact as the server returned it, not the one
				// built from the form.
				contactListDatabaseAdapter.insertSingleContactIntoDatabase(contactObjectFromResponse);
				// Dismiss the loading dialog on the screen
				 // Uploading the photo to the server
				if(pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// The photo is uploaded only after a successful insert. The success dialog then
				// waits for onContactImageUploadedToServer.
				if(isContactImageAdded) {
					uploadContactImageToServer();
				}
				else {
					String message = "Contact Inserted Successfully.";
					viewContactInsertionSuccessDialog(message);
				}
			}
		}
	}
	
	@Override
	public void onAddressRowOfContactEdited(View rowView, boolean isEditMode) {
		// Unimplemented method
	}
	
	/**
	 * The response holds "rows", where each row has an "attrValues" array, plus
	 * "rowDefinition.attrNames" with the column names. Names are mapped to their index, so the
	 * column order may vary. Only the first row is read. A reply that is not JSON, has no row or
	 * lacks a column returns null.
	 */
	public static Contacts parseContactResponseFromServer(String responseString) {
		/**
		 * 	@parseContactResponseFromServer Method
		 * 	@Parse the Server Response for the Contact Inserted Successfully
		 */
		System.out.println("Parsing contact response from seerver");
		Contacts tempContactObject = null;
		try {
			JSONObject jsonObjMain = new JSONObject(responseString);
			JSONArray jsonRowsArray = jsonObjMain.getJSONArray("rows");
			ArrayList<JSONArray> attributeValuesList = new ArrayList<JSONArray>();
			for (int i = 0; i < jsonRowsArray.length(); i++) {
				JSONArray jsonAttributesArray = jsonRowsArray.getJSONObject(i).getJSONArray("attrValues");
				attributeValuesList.add(jsonAttributesArray);
			}
			JSONArray jsonHeaderArray = jsonObjMain.getJSONObject("rowDefinition").getJSONArray("attrNames");
			Set<String> requiredFieldSet = new HashSet<String>();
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
			// Only names in requiredFieldSet get an index; other columns are ignored.
			HashMap<String, Integer> headerNames = new HashMap<String, Integer>();
			for (int i = 0; i < jsonHeaderArray.length(); i++) {
				String headerName = jsonHeaderArray.get(i).toString();
				if (requiredFieldSet.contains(headerName)) {
					headerNames.put(headerName, i);
				}
			}
			String addressLine1, contactCode, email, firstName, lastName, mobilePhone, partnerCode, partnerTypeCode, projectOraseq;
			String contactOraseq, workPhone, companyCode, createdDate, lastUpdateDate, addressLine2, addressLine3, regionCode,
					postalCode, country;
			System.out.println("Employee size is" + attributeValuesList.size());
			int i = 0;
			addressLine1 = attributeValuesList.get(i).getString(headerNames.get("PmpcAddLine1"));
			contactCode = attributeValuesList.get(i).getString(headerNames.get("PmpcContactCode"));
			email = attributeValuesList.get(i).getString(headerNames.get("PmpcEmail1"));
			firstName = attributeValuesList.get(i).getString(headerNames.get("PmpcFirstName"));
			lastName = attributeValuesList.get(i).getString(headerNames.get("PmpcLastName"));
			mobilePhone = attributeValuesList.get(i).getString(headerNames.get("PmpcMobilePhone"));
			partnerCode = attributeValuesList.get(i).getString(headerNames.get("PmpcPartnCode"));
			partnerTypeCode = attributeValuesList.get(i).getString(headerNames.get("PmpcPartnTypeCode"));
			projectOraseq = attributeValuesList.get(i).getString(headerNames.get("PmpcProjOraseq"));
			contactOraseq = attributeValuesList.get(i).getString(headerNames.get("PmpcContactOraseq"));
			workPhone = attributeValuesList.get(i).getString(headerNames.get("PmpcWorkPhone"));
			companyCode = attributeValuesList.get(i).getString(headerNames.get("PmpcCompCode"));
			createdDate = attributeValuesList.get(i).getString(headerNames.get("PmpcCreateDateYYYYMMDD"));
			lastUpdateDate = attributeValuesList.get(i).getString(headerNames.get("PmpcLastUpdateDateYYYYMMDD"));
			addressLine2 = attributeValuesList.get(i).getString(headerNames.get("PmpcAddLine2"));
			addressLine3 = attributeValuesList.get(i).getString(headerNames.get("PmpcAddLine3"));
			regionCode = attributeValuesList.get(i).getString(headerNames.get("PmpcRegionCode"));
			postalCode = attributeValuesList.get(i).getString(headerNames.get("PmpcPostalCode"));
			country = attributeValuesList.get(i).getString(headerNames.get("PmpcCountry"));
			tempContactObject = new Contacts();
			// org.json returns the text "null" for a JSON null. Such values, like real nulls,
			// leave the field at its default.
			if (contactCode == null || contactCode.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.contactCode = contactCode;
			}
			if (email == null || email.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.email = email;
			}
			if (firstName == null || firstName.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.firstName = firstName;
			}
			if (lastName == null || lastName.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.lastName = lastName;
			}
			if (mobilePhone == null || mobilePhone.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.mobilePhone = mobilePhone;
			}
			if (partnerCode == null || partnerCode.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.partnerCode = partnerCode;
			}
			if (partnerTypeCode == null || partnerTypeCode.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.partnerTypeCode = partnerTypeCode;
			}
			if (projectOraseq == null || projectOraseq.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.projectOraseq = projectOraseq;
			}
			if (contactOraseq == null || contactOraseq.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.contactOraseq = contactOraseq;
			}
			if (workPhone == null || workPhone.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.workPhone = workPhone;
			}
			if (companyCode == null || companyCode.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.companyCode = companyCode;
			}
			if (createdDate == null || createdDate.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.createdDate = createdDate;
			}
			if (lastUpdateDate == null || lastUpdateDate.equalsIgnoreCase("null")) {
			} else {
				tempContactObject.lastUpdatedDate = lastUpdateDate;
			}
			Address addressObject = new Address();
			if (addressLine1 == null || addressLine1.equalsIgnoreCase("null")) {
			} else {
				addressObject.addressLine1 = addressLine1;
			}
			if (addressLine2 == null || addressLine2.equalsIgnoreCase("null")) {
			} else {
				addressObject.addressLine2 = addressLine2;
			}
			if (addressLine3 == null || addressLine3.equalsIgnoreCase("null")) {
			} else {
				addressObject.addressLine3 = addressLine3;
			}
			if (regionCode == null || regionCode.equalsIgnoreCase("null")) {
			} else {
				addressObject.regionCode = regionCode;
			}
			if (postalCode == null || postalCode.equalsIgnoreCase("null")) {
			} else {
				addressObject.postalCode = postalCode;
			}
			if (country == null || country.equalsIgnoreCase("null")) {
			} else {
				addressObject.country = country;
			}
			tempContactObject.addressObject = addressObject;
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
		}
		// Return the temporary Contact Object
		return tempContactObject;
	}
	
	public void alertInvalidRegionCodeDialog(String message) {
		/**
		 *  @alertInvalidRegionCodeDialog Method
		 *  @Alerts the user that the entered Region Code is invalid
		 */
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
		new android.app.AlertDialog.Builder(this)
				.setCustomTitle(title).setCancelable(false)
				.setView(msg)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
						}
				}).show();
	}
	
	public void viewContactInsertionFailureDialog(String message) {
		/**
		 *  @viewContactInsertionFailureDialog Method
		 *  @View Contact Insertion Failure to user from the Server 
		 */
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
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
							// Fields are cleared only after OK is pressed, so the form stays
							// visible while the dialog is open.
							clearAllFields();
						}
				}).show();
	}
	
	
	public void viewContactInsertionSuccessDialog(String message) {
		/**
		 *  @viewContactInsertionSuccessDialog Method
		 *  @View Contact Insertion Success to user from the Server 
		 */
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
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
							dialog.dismiss();
							clearAllFields();
						}
				}).show();
	}
	
	private void clearAllFields() {
		/**
		 *  @clearAllFields Method
		 *  @Clears All the Fields Being Filled by Various Views of the Screen
		 *  @after the Contact Insertion has ended
		 */
		et_firstName.setText("");
		et_LastName.setText("");
		et_email.setText("");
		et_mobilePhone.setText("");
		et_workPhone.setText("");
		et_street1.setText("");
		et_street2.setText("");
		et_city.setText("");
		et_zip.setText("");
		et_country.setText("");
		btn_regionStateSelection.setText("");
		tv_Partner.setText("");
		
		// Resetting the selected objects
		
		partnerSelected = null;
		// Clearing objectCreated ends the current chain. Callbacks that use it must arrive before
		// this runs.
		objectCreated = null;
		selectedRegionObject = null;
		contactObjectFromResponse = null;
		
		// Setting default flags
		isContactImageAdded = false;
		contactImageBitmapArrayToBeUploaded = null;
		contactImageFileNameToBeUploaded = "";
		setDefaultContactImage();
		// The partner held in the Singleton is reset too, so the next contact does not inherit it.
		Singleton.getInstance().selectedNewPartner = null;
	}
	
	@SuppressLint("NewApi")
	private void shakeEditText(EditText tempEditText){ 
		/**
		 * @shakeEditText Method
		 * @animates the EditText so as to enhance user UI
		 */
		
		Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);  
	    tempEditText.startAnimation(shake); 
	}
	
	@SuppressLint("NewApi") 
	private void shakeTextView(TextView tempTextView) {
		/**
		 * 	@shakeTextView Method
		 * 	@Animates the text field so as to let the user know 
		 * 	@that the textfield needs to be filled
		 */
		Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);  
	    tempTextView.startAnimation(shake);
	}
	
	@Override
	public void onContactImageRetrievedFromServerORDatabase(Contacts contactObject) {
		// Unimplemented method
	}
	
	@Override
	public void onContactImageUploadedToServer(boolean isUploaded) {
		if(isUploaded == true) {
			// The local copy is named contactOraseq plus the default extension, for example
			// "123.jpg" with oraseq 123 and extension "jpg". Any existing file with that name is
			// replaced.
			File contactImageFile = new File(ContactListActivity.contactImageBasePath, objectCreated.contactOraseq + "." + ContactListActivity.defaultImageExtension);
			contactImageFile.getParentFile().mkdirs();
			if(contactImageFile.exists()) {
				contactImageFile.delete();
			}
			try {
				contactImageFile.createNewFile();
				FileOutputStream localFileOutputStream = new FileOutputStream(contactImageFile);
				// With no bytes the file is still created, but it is empty.
				if(contactImageBitmapArrayToBeUploaded != null) {
					localFileOutputStream.write(contactImageBitmapArrayToBeUploaded);
				}
				localFileOutputStream.flush();
				localFileOutputStream.close();
				if(pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				
				
				// Display Success Dialog to the user when the user has saved the Contact to the Server 
				
				String message = "Contact Profile Inserted Successfully";
				viewContactInsertionSuccessDialog(message);
			} catch(IOException exception) {
				if(pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				String message = "Contact Inserted Successfully. \nFailed to upload Contact Photo";
				viewContactInsertionFailureDialog(message);		// Failed to upload the image to the server
				exception.printStackTrace();
			} catch(Exception exception) {
				if(pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				String message = "Contact Inserted Successfully. \nFailed to upload Contact Photo";
				viewContactInsertionFailureDialog(message);		// Failed to upload the image to the server
				exception.printStackTrace();
			}
			
		}
		else {
			if(pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			String message = "Contact Inserted Successfully. \nFailed to upload Contact Photo";
			viewContactInsertionFailureDialog(message);		// Failed to upload the image to the server
		}
	}
	
	private void setUpSingletonProject() {
		/*
		 * Reloads the selected project from the database when
		 * the Singleton class no longer holds it
		 */
		ProjectListDatabaseAdapter 	projectListDatabaseAdapter;
		projectListDatabaseAdapter = new ProjectListDatabaseAdapter(this);
		projectListDatabaseAdapter = projectListDatabaseAdapter.open();
		// Returns null when no project was ever selected, because null is the default passed here.
		String selectedProject = sp.getString("SELECTED_PROJECT",null);
		Project selectedProjectObject = projectListDatabaseAdapter.getSingleProjectDataFromDatabase(selectedProject);
		projectListDatabaseAdapter.close();
		Singleton.getInstance().selectedProjectObject = selectedProjectObject;
	}
	
	
	private void setDataReturnedAfterCameraIntent(Intent data) {
		// Without EXTRA_OUTPUT the camera app returns only a small thumbnail, in the "data" extra.
		Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// JPEG at quality 90; these bytes are what gets uploaded and saved to the instance state.
		thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		// Store the image in the media store to get its file name
		String path = MediaStore.Images.Media.insertImage(
			     getApplicationContext().getContentResolver(),
			     thumbnail, "Title", null);
		Uri tempUri = Uri.parse(path);
		Cursor cursor = getContentResolver().query(tempUri, null, null, null, null);
	    cursor.moveToFirst();
	    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	    String selectedImagePath = cursor.getString(idx);
	    cursor.close();
	    // The file name is the text after the last '/'. "/a/b/c.jpg" gives "c.jpg", and a path
	    // with no '/' is used whole.
	    int i = selectedImagePath.lastIndexOf("/");
	    String fileName = selectedImagePath.substring(i+1).trim();
	    System.out.println(fileName);
	    contactImageBitmapArrayToBeUploaded = bytes.toByteArray();
	    contactImageFileNameToBeUploaded = fileName;
	    isContactImageAdded = true;
		btn_contactImage.setImageBitmap(thumbnail);
	}
	
	private void setDataReturnedFromGalleryIntent(Intent data) {
		/**
		 *  @setDataReturnedFromGalleryIntent Method
		 * 	@For receiving the image chosen by the user from the gallery
		 */
		try {
			// Code to get the Image Selected by the user
			Uri selectedImageUri = data.getData();
			// Get the path from the Uri
			String[] projection = { MediaStore.Images.Media.DATA };
			CursorLoader cursorLoader = new CursorLoader(
			     this, 
			     selectedImageUri, projection, null, null, null);
			// loadInBackground is called directly, so the query runs on the current thread.
			Cursor cursor = cursorLoader.loadInBackground();
			int column_index = 
			     cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String selectedImagePath = cursor.getString(column_index);
			cursor.close();
			// Set the image in ImageView
	         BitmapFactory.Options options = new BitmapFactory.Options();
	         // The first decode reads only the width and height, without allocating pixels.
	         options.inJustDecodeBounds = true;
	         BitmapFactory.decodeFile(selectedImagePath, options);
	         int REQUIRED_SIZE = 200;

	         // Find the correct scale value. It should be the power of 2.
	         int scale = 1;
	         // scale doubles while both sides, halved once more, stay at least 200. For 1000x800:
	         // scale 1 gives 500 and 400, so scale becomes 2. Scale 2 gives 250 and 200, so scale
	         // becomes 4. Scale 4 gives 125, so the loop stops. The result decodes to 250x200, and
	         // neither side drops below 200 unless it started smaller.
	         while(options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
	        	 scale *= 2;
	         }
	         // Decode with inSampleSize.
	         options.inSampleSize = scale;
	         // This must be reset to false, or the second decode also returns no bitmap.
	         options.inJustDecodeBounds = false;
	         Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);
	         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			 bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			 System.out.println("Selected image path is " + selectedImagePath);
			 String title = "";
			 int i = selectedImagePath.lastIndexOf("/");
			 String fileName = selectedImagePath.substring(i+1).trim();
			 System.out.println(fileName);
			 contactImageBitmapArrayToBeUploaded = bytes.toByteArray();
			 contactImageFileNameToBeUploaded = fileName;
			 isContactImageAdded = true;
			 btn_contactImage.setImageBitmap(bm);
			 System.out.println("titlte is " + title);
		} catch (Exception e) {
			Log.e("onActivityResult", e + "");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		/**
		 * 	@onSaveInstanceState Method
		 * 	@Saving the Image taken so that it can be restored
		 * 	@when the Activity is recreated
		 */
		if(contactImageBitmapArrayToBeUploaded != null) {
			// The JPEG bytes are stored as a Base64 string under "bitmap", the key onCreate reads
			// back.
			savedInstanceState.putString("bitmap", Base64.encodeToString(contactImageBitmapArrayToBeUploaded, Base64.DEFAULT));
			savedInstanceState.putString("fileName", contactImageFileNameToBeUploaded);
		}
		super.onSaveInstanceState(savedInstanceState);
	}
	
	public Bitmap stringToBitMap(String encodedString) {
		/**
		 * 	@stringToBitMap Method
		 * 	@Converts the String to the BitMap 
		 */
		try {
			// The flag must match the one used to encode in onSaveInstanceState. Undecodable input
			// returns null.
			byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
			return bitmap;
		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}
	
	/**
	 * SettingsBundle's static fields are read by other classes. Each falls back to the default
	 * given here when its preference is unset.
	 */
	private void initStaticFieldsOfSettingsBundle() {
		/**
		 * 	@initStaticFieldsOfSettingsBundle Method
		 * 	@Sets the Static Fields to the Default String 
		 */
		SettingsBundle.str_url = sp.getString("URL", "sandbox.examplesoft.example:7004");
		SettingsBundle.str_environment = sp.getString("ENVIRONMENT", "exampleprod");
		SettingsBundle.str_username = sp.getString("PROXYUSERNAME", "");
		SettingsBundle.str_password = sp.getString("PROXYPASSWORD", "");
		SettingsBundle.proxyswitch = sp.getBoolean("PROXYSWITCH", false);
		SettingsBundle.tenantswitch = sp.getBoolean("TENANTSWITCH", false);
	}
}
