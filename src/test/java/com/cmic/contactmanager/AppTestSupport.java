package com.cmic.contactmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmic.ObjectClass.Singleton;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebServiceStub;

/**
 * Starts the web-service stand-in on a free port, points the app's URL setting at it, and drives
 * the app's screens from LoginActivity as a user would.
 */
public abstract class AppTestSupport {
	protected WebServiceStub server;
	protected SharedPreferences sp;

	@Before
	public void startServer() throws Exception {
		server = WebServiceStub.start(0, "stubs/server/webservice/seed.json");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		sp = PreferenceManager.getDefaultSharedPreferences(app);
		sp.edit().putString("URL", "http://127.0.0.1:" + server.getPort()).putString("ENVIRONMENT", "test")
				.putBoolean("SETTINGS", false).commit();
		// the Singleton outlives an application, as it does a process on a device
		Singleton.getInstance().partnersList = null;
		Singleton.getInstance().selectedNewPartner = null;
		Singleton.getInstance().selectedProjectObject = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: the app's tasks work on real threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Starts the activity that the given one started last. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return start(type, intent);
	}

	/** The text a dialog shows, its custom title and view included. */
	protected static String dialogText() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		collectText(dialog.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Types into a field as a user does: the field takes the focus. */
	protected static void type(Activity activity, int id, String text) {
		TextView field = (TextView) activity.findViewById(id);
		field.requestFocus();
		// Robolectric's activity keeps its own record of the focused view
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** Types user and password into the login screen and presses Login. */
	protected static void typeAndLogin(LoginActivity login, String user, String password) {
		type(login, R.id.et_username, user);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs in online as alice and returns the project list the login opened. */
	protected ProjectListActivity loginOnline() throws Exception {
		final LoginActivity login = start(LoginActivity.class, new Intent());
		typeAndLogin(login, "alice", "alice123");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, ProjectListActivity.class);
	}

	/** Logs in, picks the project with that name and waits for the contact list's sync. */
	protected ContactListActivity openProject(String projectName) throws Exception {
		final ProjectListActivity projects = loginOnline();
		final android.widget.ListView list = (android.widget.ListView) projects.findViewById(R.id.projectListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((com.cmic.ObjectClass.Project) list.getAdapter().getItem(i)).projectName.equals(projectName)) {
				shadowOf(list).performItemClick(i);
			}
		}
		ContactListActivity contacts = next(projects, ContactListActivity.class);
		waitForSync(contacts);
		return contacts;
	}

	protected static void waitForSync(final ContactListActivity contacts) throws Exception {
		final android.widget.ProgressBar progress = (android.widget.ProgressBar) contacts.findViewById(R.id.contactDataProgressBar);
		waitFor(() -> progress.getProgress() == 10);
	}
}
