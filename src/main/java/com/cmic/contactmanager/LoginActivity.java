/*
 * Runs the login screen, which checks the typed credentials and then either logs in online through
 * a parser or checks them offline against a local login table. On a login click the field text is
 * copied into username, password and tenantId, and performLogin hands the request to LoginParser.
 * LoginParser answers through onLoginTaskComplete, which inserts or updates the encrypted pair in
 * the local table before doLogin writes the cached values and opens the next screen. Offline
 * access compares the encrypted input with the stored entry and makes no network call. Shared
 * preferences hold the tenant switch, cached identity, mode and selected project, and
 * projectScreenFlag, derived from the selected project, decides whether the project list or the
 * contact list opens next. On screens with a diagonal of 7 inches or more, touch, focus, back-key
 * and rotation events move the main layout to make room for the soft keyboard.
 */
package com.cmic.contactmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmic.DatabaseClass.LoginDatabaseAdapter;
import com.cmic.ObjectClass.Singleton;
import com.cmic.customcontrols.BackAwareEditText;
import com.cmic.interfaces.LoginTaskInterface;
import com.cmic.webservices.ConnectionDetector;
import com.cmic.webservices.LoginParser;
import com.cmic.webservices.SecureUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Implements LoginTaskInterface so that LoginParser can report its result through
 * onLoginTaskComplete; the suppressed lint checks cover API-level calls and touch listeners that
 * never call performClick.
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class LoginActivity extends AppCompatActivity implements LoginTaskInterface
{

	// Dialog ids checked by the switch in viewDialog and viewNewUserDialog; each method shows a
	// dialog only for its own id and shows nothing for any other value.
	private static final int LOGIN_DIALOG_ID = 1;
	private static final int NEW_USER_DIALOG_ID = 2;
	// Static, so they can be reached as LoginActivity.et_username and so on; every onCreate
	// reassigns them to the views of the new activity.
	public static BackAwareEditText et_username,et_password,et_tenantId;
	private ImageView img_passwordVisibility,img_logo;
	// Default shared preferences, read throughout; edit is the one editor for them, and every put
	// in this class is followed by commit.
	SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private DisplayMetrics metrics;

	// Pixel size and diagonal set by getScreenSizeDiagonally; every tablet layout change below is
	// gated on diagonalInches >= 7.
	private int width,height;
	// Set by showKeyboard, hideKeyboard and the back listeners; onConfigurationChanged reads it to
	// pick the keyboard-open or keyboard-closed layout.
	private boolean isKeyboardOpen = false;
	private float diagonalInches;
	private Toolbar loginToolbar;
	private TextView mTitle;
	int orientation;
	// True sends a successful login to the project list, false to the contact list with the saved
	// project; set by checkIfAnyProjectSelected and forced true in the new-user dialog.
	boolean projectScreenFlag=true;
	RelativeLayout _relativeLayout;
	RelativeLayout.LayoutParams _params;
	// Value of the SELECTED_PROJECT preference, or null, passed on as the "SelectedProject" extra.
	String selectedProjectOraseq;

	// Copies of the field text taken on a button click; performLogin, onLoginTaskComplete and
	// doLogin use these copies rather than the views, except that onLoginTaskComplete re-reads the
	// tenant field.
	private String username = "";
	private String password = "";
	private String tenantId = "";
	private int sdk;
	private Typeface typeface;
	private boolean isInternetPresent = false;
	private ConnectionDetector cd;
	private LoginDatabaseAdapter loginDataBaseAdapter;
	private ProgressDialog pDialog;
	// Last result handed to onLoginTaskComplete, which is also its return value.
	private boolean response = false;
	private SecureUtils secure;
	private Button btn_login,btn_offlineAccess;

	private TextView title,msg;
	// Every step runs inside one try, so an exception during setup or listener wiring is shown
	// through showError rather than escaping onCreate.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			System.out.println("main try block starts");
			setContentView(R.layout.activity_login);

			// Get window
			Window window = getWindow();
			// Make sure this Window is responsible for drawing  background for system bars
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Make sure the status bar is not translucent
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// Font loaded from assets and applied to the toolbar title and to the text of every
			// dialog this class builds.
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

			// setStatusBarColor exists only from Lollipop on, so older releases keep the default
			// status bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				window.setStatusBarColor(getResources().getColor(R.color.myNavigationColor));
			}
			else
			{
				System.out.println("ICS");
			}



			loginToolbar = (Toolbar) findViewById(R.id.loginToolbar);
			setSupportActionBar(loginToolbar);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			mTitle = (TextView) loginToolbar.findViewById(R.id.notificationToolbarTitle);
			mTitle.setText("");
			mTitle.setTypeface(typeface);

			// Keeps the soft keyboard closed when the screen first appears.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			sp = PreferenceManager.getDefaultSharedPreferences(this);
			edit = sp.edit();

			initStaticFieldsOfSettingsBundle();

			sdk=android.os.Build.VERSION.SDK_INT;
			edit.putInt("OS_VERSION", sdk);
			edit.commit();

			getScreenSizeDiagonally();

			// Sets projectScreenFlag before any login path can read it.
			checkIfAnyProjectSelected();

			// The key defaults to true, so the toast appears only while the key is absent or true;
			// it is then set to false, so later launches skip the toast.
			if(sp.getBoolean("SETTINGS",true))
			{
				edit.putBoolean("SETTINGS", false);
				edit.commit();

				Toast.makeText(getApplicationContext(), "Check Connection Settings", Toast.LENGTH_LONG).show();

			}
			
			et_username = (BackAwareEditText) findViewById(R.id.et_username);
			et_tenantId = (BackAwareEditText) findViewById(R.id.et_tenantId);
			et_password = (BackAwareEditText) findViewById(R.id.et_password);

			_relativeLayout = (RelativeLayout) findViewById(R.id.mainLayout);
			img_logo = (ImageView) findViewById(R.id.img_logo);

			//change layout if device is tablet
			if(diagonalInches >= 7)
			{
				checkOrientation();                                  //Set layout as per the orientation

			}

			// Both default to an empty string when nothing has been cached yet.
			String cachedTenantID = sp.getString("CACHED_TENANT_ID","");
			String cachedUsername = sp.getString("CACHED_USERNAME","");

			System.out.println("Checking");

			et_username.setText(cachedUsername);                      //Retrieve cached username
			et_password.setText("");                                  //By default there is no cached password


			// TENANTSWITCH decides whether the tenant field is shown, whether it is validated, and
			// whether the tenant id becomes part of the encrypted lookup key.
			if(sp.getBoolean("TENANTSWITCH",false)){
				et_tenantId.setVisibility(View.VISIBLE);
				et_tenantId.setText(cachedTenantID);                    //Retrieve cached tenantID
			}
			else{
				et_tenantId.setVisibility(View.GONE);

			}

			btn_login = (Button) findViewById(R.id.btn_login);
			btn_offlineAccess = (Button) findViewById(R.id.btn_offlineAccess);
			img_passwordVisibility = (ImageView) findViewById(R.id.btn_passwordVisibility);

			cd = new ConnectionDetector(getApplicationContext());

			loginDataBaseAdapter=new LoginDatabaseAdapter(this);
			// open returns the adapter that is kept for every later lookup, insert and update in
			// this class.
			loginDataBaseAdapter=loginDataBaseAdapter.open();                      //Open db for Read / Write operation

			secure = SecureUtils.getBaseUtil();

			//Reset layout when the keyboard is closed with the Android back button
			et_tenantId.setBackPressedListener(new LoginActivity.BackPressedListener() {
				@Override
				public void onImeBack(EditText editText) {

					// Only tablets are repositioned; clearing isKeyboardOpen first means a later
					// rotation uses the keyboard-closed layout.
					if(diagonalInches >= 7)
					{
						isKeyboardOpen = false;
						checkOrientation();                                  //Set layout as per the orientation
						System.out.println("user keyboard close");
					}

				}
			});


			et_username.setBackPressedListener(new LoginActivity.BackPressedListener() {
				@Override
				public void onImeBack(EditText editText) {

					if(diagonalInches >= 7)
					{
						isKeyboardOpen = false;
						checkOrientation();                                  //Set layout as per the orientation
						System.out.println("user keyboard close");
					}

				}
			});

			et_password.setBackPressedListener(new LoginActivity.BackPressedListener() {
				@Override
				public void onImeBack(EditText editText) {

					if(diagonalInches >= 7)
					{
						isKeyboardOpen = false;
						checkOrientation();                                  //Set layout as per the orientation
						System.out.println("pass keyboard close");
					}

				}
			});
			
			// On tablets a touch focuses the field, opens the keyboard and moves the layout up;
			// returning false lets the EditText still handle the touch itself, for example to
			// place the cursor.
			et_tenantId.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					if(diagonalInches >= 7)
					{
						et_tenantId.requestFocus();
						et_tenantId.setCursorVisible(true);
						showKeyboard(getCurrentFocus());
						checkOrientationWithKeyboardOpen();
					}
					return false;
				}

			});

			et_username.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					if(diagonalInches >= 7)
					{
						et_username.requestFocus();
						et_username.setCursorVisible(true);
						showKeyboard(getCurrentFocus());
						checkOrientationWithKeyboardOpen();
					}

					return false;
				}

			});

			et_password.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					if(diagonalInches >= 7)
					{
						et_password.requestFocus();
						et_password.setCursorVisible(true);
						showKeyboard(getCurrentFocus());
						checkOrientationWithKeyboardOpen();
					}


					return false;
				}

			});

			// The password shows as plain text while the icon is pressed (ACTION_DOWN) and is
			// masked again on ACTION_UP.
			img_passwordVisibility.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						System.out.println("Touched pressed");
					}
					else if(event.getAction()==MotionEvent.ACTION_UP){
						et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
						System.out.println("Touched released");
					}
					return false;
				}
			});


			// When the field loses focus its keyboard is hidden, and on tablets the
			// keyboard-closed layout is restored.
			et_tenantId.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean b) {
					if(!b)
					{
						hideKeyboard(view);
						//Set layout as per its orientation
						if(diagonalInches >= 7)
						{
							checkOrientation();                                  //Check orientation
						}

					}
				}
			});

			et_username.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean b) {
					if(!b)
					{
						hideKeyboard(view);
						//Set layout as per its orientation
						if(diagonalInches >= 7)
						{
							checkOrientation();                                  //Check orientation
						}

					}
				}
			});

			et_password.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean b) {
					if(!b)
					{
						hideKeyboard(view);
						//Set layout as per its orientation
						if(diagonalInches >= 7)
						{
							checkOrientation();                                  //Check orientation
						}

					}
				}
			});



			//Perfroms login functionality when loging button is clicked
			btn_login.setOnClickListener(new OnClickListener()
			{


				// The keyboard is hidden and the layout reset before validation, so an alert
				// dialog appears over the normal layout.
				@Override
				public void onClick(View view) {

					hideKeyboard(getCurrentFocus());


					//Check orientaion and set layout as per the oriendation
					if(diagonalInches >= 7)
					{
						checkOrientation();
					}

					// Checks run in a fixed order and the first failure shows its alert: all
					// fields empty, then tenant, then username, then password. Example: tenant
					// "t1", empty username and empty password gives alertEmptyUsername. Only an
					// exact empty string counts as vacant, so a field of spaces passes.
					if(sp.getBoolean("TENANTSWITCH",false))
					{

						username = et_username.getText().toString();
						password = et_password.getText().toString();
						tenantId = et_tenantId.getText().toString();

						// check if any of the fields are vacant
						if(username.equals("")&&password.equals("")&&tenantId.equals(""))
						{
							String msg = getString(R.string.alertEmptyTenantCredentials);

							viewDialog(LOGIN_DIALOG_ID, msg);
						}
						else if(tenantId.equals(""))
						{
							String msg = getString(R.string.alertEmptyTenantId);

							viewDialog(LOGIN_DIALOG_ID, msg);
						}
						else if(username.equals("")){
							String msg = getString(R.string.alertEmptyUsername);

							viewDialog(LOGIN_DIALOG_ID, msg);

						}
						else if(password.equals("")){
							String msg = getString(R.string.alertEmptyPassword);

							viewDialog(LOGIN_DIALOG_ID, msg);
						}
						else
						{
							performLogin();
						}

					}
					else
					{
						// Same order without the tenant: both empty, then username, then password;
						// performLogin runs only once both hold text.
						username = et_username.getText().toString();
						password = et_password.getText().toString();

						// check if any of the fields are vacant
						if(username.equals("")&&password.equals(""))
						{
							String msg = getString(R.string.alertEmptyCredentials);

							viewDialog(LOGIN_DIALOG_ID, msg);
						}
						else if(username.equals("")){
							String msg = getString(R.string.alertEmptyUsername);

							viewDialog(LOGIN_DIALOG_ID, msg);

						}
						else if(password.equals("")){
							String msg = getString(R.string.alertEmptyPassword);

							viewDialog(LOGIN_DIALOG_ID, msg);
						}
						else
						{
							performLogin();
						}
					}

				}
			});

			// Offline access makes no network call; it validates the fields the same way as login
			// and then compares the encrypted input with the local login table.
			btn_offlineAccess.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View view) {
					hideKeyboard(getCurrentFocus());

					//Check orientaion and set layout as per the oriendation
					if(diagonalInches >= 7)
					{
						checkOrientation();
					}


					pDialog = new ProgressDialog(LoginActivity.this, R.style.MyTheme);
					pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pDialog.setCancelable(false);
					pDialog.show();

					if(pDialog.isShowing()){
						pDialog.dismiss();

					}

					if(sp.getBoolean("TENANTSWITCH", false))
					{
						username = et_username.getText().toString();
						password = et_password.getText().toString();
						tenantId = et_tenantId.getText().toString();

						// check if any of the fields are vacant
						if(username.equals("")&&password.equals("")&&tenantId.equals(""))
						{
							String msg = getString(R.string.alertEmptyTenantCredentials);

							viewDialog(LOGIN_DIALOG_ID, msg);
						}
						else if(tenantId.equals(""))
						{
							String msg = getString(R.string.alertEmptyTenantId);

							viewDialog(LOGIN_DIALOG_ID, msg);
						}
						else if(username.equals("")){
							String msg = getString(R.string.alertEmptyUsername);

							viewDialog(LOGIN_DIALOG_ID, msg);

						}
						else if(password.equals("")){
							String msg = getString(R.string.alertEmptyPassword);

							viewDialog(LOGIN_DIALOG_ID, msg);
						}
						else
						{
							//Compare user entered with database
							String encryptedUsername="";
							String encryptedPassword="";
							try {
								encryptedUsername=secure.getEncrypted(tenantId+"||"+username);
								encryptedPassword=secure.getEncrypted(password);
							} catch (InvalidKeyException e) {
								e.printStackTrace();
							} catch (IllegalBlockSizeException e) {
								e.printStackTrace();
							} catch (BadPaddingException e) {
								e.printStackTrace();
							} catch (InvalidAlgorithmParameterException e) {
								e.printStackTrace();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (NoSuchPaddingException e) {
								e.printStackTrace();
							}



							// The stored encrypted password for that key; an empty string is
							// treated as no such user.
							String storedPassword=loginDataBaseAdapter.getSinlgeEntry(encryptedUsername);

							if(storedPassword.equals(""))
							{

								String msg = getString(R.string.alertIncorrectCredentials);

								viewDialog(LOGIN_DIALOG_ID, msg);

							}
							else if(storedPassword.equals(encryptedPassword))
							{

								// An offline login caches the tenant and username but not the
								// password, unlike the online path.
								edit.putString("MODE", "OFFLINE");
								edit.commit();

								edit.putString("CACHED_TENANT_ID",  tenantId);
								edit.commit();

								edit.putString("CACHED_USERNAME",  username);
								edit.commit();

								// Started for a result with request code 0, so onActivityResult
								// runs when the next screen returns.
								if(projectScreenFlag)
								{

									Intent intent = new Intent(LoginActivity.this, ProjectListActivity.class);
									startActivityForResult(intent, 0);
								}
								else
								{

									Intent intent = new Intent(LoginActivity.this, ContactListActivity.class);
									intent.putExtra("SelectedProject", selectedProjectOraseq);
									startActivityForResult(intent, 0);

								}

							}
							else
							{
								String msg = getString(R.string.alertIncorrectCredentials);

								viewDialog(LOGIN_DIALOG_ID, msg);


							}


						}

					}
					else
					{
						username = et_username.getText().toString();
						password = et_password.getText().toString();

						// check if any of the fields are vacant
						if(username.equals("")&&password.equals(""))
						{
							String msg = getString(R.string.alertEmptyCredentials);

							viewDialog(LOGIN_DIALOG_ID, msg);
						}
						else if(username.equals("")){
							String msg = getString(R.string.alertEmptyUsername);

							viewDialog(LOGIN_DIALOG_ID, msg);

						}
						else if(password.equals("")){
							String msg = getString(R.string.alertEmptyPassword);

							viewDialog(LOGIN_DIALOG_ID, msg);

						}
						else
						{
							//Compare user entered with database
							String encryptedUsername="";
							String encryptedPassword="";
							try {
								encryptedUsername=secure.getEncrypted(username);
								encryptedPassword=secure.getEncrypted(password);
							} catch (InvalidKeyException e) {
								e.printStackTrace();
							} catch (IllegalBlockSizeException e) {
								e.printStackTrace();
							} catch (BadPaddingException e) {
								e.printStackTrace();
							} catch (InvalidAlgorithmParameterException e) {
								e.printStackTrace();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (NoSuchPaddingException e) {
								e.printStackTrace();
							}



							String storedPassword=loginDataBaseAdapter.getSinlgeEntry(encryptedUsername);

							if(storedPassword.equals(""))
							{

								String msg = getString(R.string.alertIncorrectCredentials);

								viewDialog(LOGIN_DIALOG_ID, msg);

							}
							else if(storedPassword.equals(encryptedPassword))
							{

								// MODE becomes OFFLINE and only the username is cached, since this
								// branch has no tenant id.
								edit.putString("MODE", "OFFLINE");
								edit.commit();

								edit.putString("CACHED_USERNAME",  username);
								edit.commit();

								if(projectScreenFlag)
								{

									Intent intent = new Intent(LoginActivity.this, ProjectListActivity.class);
									startActivityForResult(intent, 0);
								}
								else
								{

									Intent intent = new Intent(LoginActivity.this, ContactListActivity.class);
									intent.putExtra("SelectedProject", selectedProjectOraseq);
									startActivityForResult(intent, 0);

								}

							}
							else
							{
								String msg = getString(R.string.alertIncorrectCredentials);

								viewDialog(LOGIN_DIALOG_ID, msg);


							}


						}
					}
				}


			});
		}
		catch(Exception e)
		{
			System.out.println("main catch block starts");
			System.out.println(e.toString());
			showError(e.toString());
		}

	}

	//Method to perform login functionality()
	public void performLogin()
	{
		// Called only after the fields pass validation; it caches the credentials before the
		// request so they are already saved when the parser's callback runs.
		isInternetPresent = cd.isConnectingToInternet();

		// check for Internet status
		if (isInternetPresent) {

			edit.putString("CACHED_USERNAME",  username);
			edit.commit();

			// SecureUtils writes the password through the shared editor, and the commit that
			// follows saves it.
			SecureUtils.putCachedPassword(edit, password);
			edit.commit();

			edit.putString("CACHED_TENANT_ID",  tenantId);
			edit.commit();

			// The progress dialog cannot be cancelled; it is passed to LoginParser, and
			// onLoginTaskComplete dismisses it on either result.
			pDialog = new ProgressDialog(LoginActivity.this,R.style.MyTheme);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(false);

			pDialog.show();

			//Validate the login through the login parser
			LoginParser loginParser = new LoginParser(LoginActivity.this, pDialog);

			// Passes the field's current text, which equals the username just copied at the click.
			loginParser.parseLoginJsonData(et_username.getText().toString());


		}
		else
		{
			// Internet connection is not present
			// Ask user to connect to Internet

			String msg = getString(R.string.alertInternetConnection);

			// With no connection nothing is cached and no progress dialog appears.
			viewDialog(LOGIN_DIALOG_ID, msg);


		}

	}

	// Builds a custom title and message view and shows them only for LOGIN_DIALOG_ID; OK just
	// closes the dialog. The title and msg fields are replaced on every call.
	private void viewDialog(int id, String message)
	{

		title = new TextView(this);
		title.setText("Acme Approvals");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD);

		msg = new TextView(this);
		msg.setPadding(10, 20, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);

		msg.setText(message);

		title.setTypeface(typeface);
		msg.setTypeface(typeface);

		switch(id)
		{
		case LOGIN_DIALOG_ID:
			new AlertDialog.Builder(this)
			.setCustomTitle(title)
			.setView(msg)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			})
			.show();
		}
	}

	// Asks before a second user replaces the stored one. OK deletes every stored login row, clears
	// the shared project and partner selection, stores the new encrypted pair and logs in; Cancel
	// changes nothing and leaves the user on this screen.
	private void viewNewUserDialog(int id, String message, final String encryptedUsername, final String encryptedPassword)
	{

		title = new TextView(this);
		title.setText("Acme Approvals");
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD);

		msg = new TextView(this);
		msg.setPadding(10, 20, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);

		msg.setText(message);

		title.setTypeface(typeface);
		msg.setTypeface(typeface);

		switch(id)
		{
		case NEW_USER_DIALOG_ID:
			new AlertDialog.Builder(this)
			.setCustomTitle(title)
			.setView(msg)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					//delete all existing users 
					loginDataBaseAdapter.deleteAllLoginUserData();

					//delete all the singleton variables
					Singleton.getInstance().partnersList = null;
					Singleton.getInstance().selectedNewPartner = null;
					Singleton.getInstance().selectedProjectObject = null;

					// Putting null removes the key from shared preferences, so a later
					// checkIfAnyProjectSelected reads null.
					edit.putString("SELECTED_PROJECT", null);
					edit.commit();

					// With the saved project gone, doLogin has to open the project list rather
					// than the contact list.
					projectScreenFlag = true;

					loginDataBaseAdapter.insertEntry(encryptedUsername,encryptedPassword);

					//Perform login functionality
					doLogin();

				}
			})
			.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.show();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}	

	// The settings item opens SettingsBundle; any other item goes to the superclass.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_settings:
		{
			Intent intent = new Intent(LoginActivity.this,SettingsBundle.class);
			startActivity(intent);
			return true;

		}

		default:
			return super.onOptionsItemSelected(item);

		}

	}


	// Callback from LoginParser. On true it rebuilds the encrypted key and password, dismisses the
	// progress dialog, then either adds a new user or updates the existing one and logs in. On
	// false it dismisses the dialog and shows alertIncorrectCredentials. It returns the result, or
	// null if an exception is caught.
	@Override
	public Boolean onLoginTaskComplete(Boolean result) {

		response = result;

		try
		{

			if(response)
			{
				String encryptedUsername="";
				String encryptedPassword="";
				try {

					if(sp.getBoolean("TENANTSWITCH", false)){

						// The tenant id is re-read from the field instead of using the copy taken
						// at the click.
						tenantId = et_tenantId.getText().toString();

						encryptedUsername=secure.getEncrypted(tenantId+"||"+username);
					}
					else{

						encryptedUsername=secure.getEncrypted(username);
					}
					encryptedPassword=secure.getEncrypted(password);

				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				}



				String storedPassword=loginDataBaseAdapter.getSinlgeEntry(encryptedUsername);


				// The progress dialog is dismissed before any alert or next screen appears.
				if(pDialog.isShowing())
				{
					pDialog.dismiss(); 
				}


				if(storedPassword.equals(""))        //If new user
				{
					System.out.println("Inserted");

					int countRecords;

					// Example: one other user is already stored, so the count is 1 and the replace
					// prompt appears; with a count of 0, or any count other than 1, the pair is
					// inserted directly and the login goes ahead.
					countRecords=loginDataBaseAdapter.getLoginRecordCount();          //Get count of login user data

					if(countRecords == 1)                                           //If count is 1 i.e If already there is a login user,ask new user to delete all existing data
					{


						String msg = getString(R.string.alertNewUser);

						viewNewUserDialog(NEW_USER_DIALOG_ID, msg, encryptedUsername, encryptedPassword);

					}
					else
					{

						loginDataBaseAdapter.insertEntry(encryptedUsername,encryptedPassword);

						//Perform login functionality
						doLogin();
					}

				}
				else{                       // If existing user update database

					System.out.println("Updated");

					// Refreshes the stored encrypted password, so later offline checks compare
					// against the password most recently accepted online.
					loginDataBaseAdapter.updateEntry(encryptedUsername, encryptedPassword);

					//Perform login functionality
					doLogin();

				}

			}
			else
			{
				if(pDialog.isShowing())
				{
					pDialog.dismiss(); 
				}


				String msg = getString(R.string.alertIncorrectCredentials);

				viewDialog(LOGIN_DIALOG_ID, msg);
			}

			return response;

		}
		catch(Exception e)
		{

			System.out.println("main catch block starts");
			System.out.println(e.toString());
			showError(e.toString());
		}

		// Reached only after the catch block above.
		return null;
	}
	// Callback type passed to BackAwareEditText.setBackPressedListener; the three fields in
	// onCreate use it to reset the tablet layout.
	public interface BackPressedListener
	{
		void onImeBack(EditText editText);
	}


	//To hide keyboards
	public void hideKeyboard(View view) 
	{
		// The view must not be null, because its window token is read.
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		isKeyboardOpen = false;

	}

	public void showKeyboard(View view) 
	{
		// Opens the keyboard for the given view and records it as open for onConfigurationChanged.
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, 0);
		isKeyboardOpen = true;

	}

	// Converts pixels to inches with the per-axis dpi. Example: 1200 x 1920 px at 213 dpi gives
	// 5.63 and 9.01 inches, a diagonal of about 10.63, which counts as a tablet. All three values
	// are saved to preferences, and checkOrientation reads SCREEN_HEIGHT back.
	private void getScreenSizeDiagonally()
	{
		metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		float widthDpi = metrics.xdpi;
		float heightDpi = metrics.ydpi;
		float widthInches = width/widthDpi;
		float heightInches = height/heightDpi;
		diagonalInches = (float) Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

		edit.putInt("SCREEN-WIDTH", width);
		edit.commit();

		edit.putInt("SCREEN_HEIGHT", height);
		edit.commit();

		edit.putFloat("DIAGONAL_SIZE", diagonalInches);
		edit.commit();

	}

	// ***************** Get Result from Activities *********************** //

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK and result code 1 are handled the same way: the cached username and tenant are
		// refilled, the password is cleared, and MODE is set to OFFLINE.
		if(resultCode == RESULT_OK)
		{
			et_username.setText(sp.getString("CACHED_USERNAME",""));
			et_password.setText("");
			et_tenantId.setText(sp.getString("CACHED_TENANT_ID",""));
			edit.putString("MODE", "OFFLINE");
			edit.commit();
		}

		if(resultCode == 1)
		{
			et_username.setText(sp.getString("CACHED_USERNAME",""));
			et_password.setText("");
			et_tenantId.setText(sp.getString("CACHED_TENANT_ID",""));
			edit.putString("MODE", "OFFLINE");
			edit.commit();
		}
		
		// SELECTED_PROJECT is re-read so the next login opens the right screen.
		checkIfAnyProjectSelected();                               // Check if any project is already selected
	}

	//Get the result of screen if the device is rotated when the control is in Loginactivity
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs only when the activity handles configuration changes itself. The screen size is
		// measured again first because width and height swap on rotation, and checkOrientation
		// reads the new height.
		super.onConfigurationChanged(newConfig);

		getScreenSizeDiagonally();

		//check if screen has diagnol of 7 or more and the control is still in Login Activity
		if(diagonalInches >= 7)
		{
			if(isKeyboardOpen)
			{
				System.out.println("Keyboard open");
				checkOrientationWithKeyboardOpen();
			}
			else
			{
				System.out.println("Keyboard open");
				checkOrientation();
			}
		}

	}

	// Keyboard-closed layout. In landscape the top margin is SCREEN_HEIGHT / 20, e.g. 1200 / 20 =
	// 60 px, and the content is centred; a missing key gives 100 / 20 = 5 px. In portrait the top
	// margin is a fixed 150 px. The logo wraps its content in both cases.
	public void checkOrientation()
	{
		orientation = getResources().getConfiguration().orientation;
		//if the device is horizontal
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		 {
	        System.out.println("Landscape");
	        _params = (RelativeLayout.LayoutParams) _relativeLayout.getLayoutParams();
			_params.setMargins(0, sp.getInt("SCREEN_HEIGHT", 100)/20, 0, 0);
			_relativeLayout.setLayoutParams(_params);
			_relativeLayout.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams img_logo_params = (android.widget.RelativeLayout.LayoutParams) img_logo.getLayoutParams();
			img_logo_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			img_logo.setLayoutParams(img_logo_params);

	 	}
		else
		{
			//if the device is vertical
			System.out.println("Portrait");
			_params = (RelativeLayout.LayoutParams) _relativeLayout.getLayoutParams();
			_params.setMargins(0, 150, 0, 0);
			_relativeLayout.setLayoutParams(_params);
			
			
			//make logo visible on the screen
			RelativeLayout.LayoutParams img_logo_params = (android.widget.RelativeLayout.LayoutParams) img_logo.getLayoutParams();
			img_logo_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			img_logo.setLayoutParams(img_logo_params);
			
		}
		 
		
	}

	// Keyboard-open layout. In landscape the margins drop to zero except 1 px at the bottom and
	// the content moves to the top to leave room for the keyboard; portrait keeps the 150 px
	// margin used by checkOrientation.
	public void checkOrientationWithKeyboardOpen()
	{
		orientation = getResources().getConfiguration().orientation;
		//if the device is horizontal
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		 {
	        System.out.println("Landscape keyboard");
	        _params = (RelativeLayout.LayoutParams) _relativeLayout.getLayoutParams();
			_params.setMargins(0, 0, 0, 1);
			_relativeLayout.setLayoutParams(_params);
			_relativeLayout.setGravity(Gravity.TOP);

	 	}
		else
		{
			//if the device is vertical
			System.out.println("Portrait keyboard");
			_params = (RelativeLayout.LayoutParams) _relativeLayout.getLayoutParams();
			_params.setMargins(0, 150, 0, 0);
			_relativeLayout.setLayoutParams(_params);

			//make logo visible on the screen
			RelativeLayout.LayoutParams img_logo_params = (android.widget.RelativeLayout.LayoutParams) img_logo.getLayoutParams();
			img_logo_params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			img_logo.setLayoutParams(img_logo_params);
			
		}
		 
		
	}

	//display error
	public void showError(String response) 
	{
		title = new TextView(LoginActivity.this);
		title.setText("Exception  Handling Login Activity");
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);

		title.setTypeface(null, Typeface.BOLD);


		msg = new TextView(LoginActivity.this);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(18);

		msg.setText(response);

		title.setTypeface(typeface);
		msg.setTypeface(typeface);

		new AlertDialog.Builder(LoginActivity.this)
		.setCustomTitle(title)
		.setView(msg)
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		})
		.show();
	}

	// Runs after a successful online login. It sets MODE to ONLINE and caches the username and
	// password, and the tenant id only when the tenant switch is on, then opens the screen chosen
	// by projectScreenFlag.
	public void doLogin()
	{
		//  Write all the cachedUsername,cachedPassword & cachedTenantID into the preference storage

		edit.putString("MODE", "ONLINE");
		edit.commit();


        if(sp.getBoolean("TENANTSWITCH",false))
        {
        	edit.putString("CACHED_USERNAME",  username);
			edit.commit();

			SecureUtils.putCachedPassword(edit, password);
			edit.commit();

			edit.putString("CACHED_TENANT_ID",  tenantId);
        	edit.commit();
        }
        else
        {
			edit.putString("CACHED_USERNAME",  username);
			edit.commit();

			SecureUtils.putCachedPassword(edit, password);
			edit.commit();
        }
		

		if(projectScreenFlag)
		{

			Intent intent = new Intent(LoginActivity.this, ProjectListActivity.class);
			startActivityForResult(intent, 0);
		}
		else
		{

			Intent intent = new Intent(LoginActivity.this, ContactListActivity.class);
			intent.putExtra("SelectedProject", selectedProjectOraseq);
			startActivityForResult(intent, 0);

		}
	}

	// A missing SELECTED_PROJECT key gives null, which sends the next login to the project list.
	private void checkIfAnyProjectSelected() 
	{
		//Check if any project is selected 
		selectedProjectOraseq = sp.getString("SELECTED_PROJECT",null);

		if(selectedProjectOraseq == null)
		{
			projectScreenFlag = true;
		}
		else
		{
			projectScreenFlag = false;
		}
	}

	// Copies the stored connection settings into the static fields of SettingsBundle, using the
	// given defaults for keys not yet saved.
	private void initStaticFieldsOfSettingsBundle()
	{
		SettingsBundle.str_url=(sp.getString("URL","app.acme.example:7004"));
		SettingsBundle.str_environment=(sp.getString("ENVIRONMENT","acmeprod"));
		SettingsBundle.str_username=(sp.getString("PROXYUSERNAME",""));
		SettingsBundle.str_password=(sp.getString("PROXYPASSWORD",""));
		
		SettingsBundle.proxyswitch=sp.getBoolean("PROXYSWITCH", false);
		SettingsBundle.tenantswitch=sp.getBoolean("TENANTSWITCH", false);
		
	}
	
}
