/*
 * Base class for Robolectric tests of the phone app; its static methods can also be used outside
 * JUnit. Before each test, start launches the backend server, writes its check-in URL into the
 * config file, joins the default Wi-Fi network and installs the camera. After each test, stop ends
 * the app's services and both servers. home saves a returning user's settings and launches the
 * start screen, then waits for the logged-in main screen. windows, view, click and type find and
 * drive views across the front activity and the dialogs above it.
 */
package com.gardavel.host;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gardavel.phone.StartOverActivity;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;
import com.gardavel.stub.backend.BackendServer;
import com.gardavel.stub.device.HudDevice;
import com.torteren.datacenter.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared setup of the phone app's tests (which extend it) and of the start command's phone
 * program: the backend stand-in (and the HUD device for the tests that ask for it), AppConfig.prop
 * pointing the app at the backend, the phone's Wi-Fi on the HUD's network, and the seed user's
 * login through the app's own path.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest
{
	/** The seed user (stubs/com/gardavel/stub/backend/seed.json). */
	public static final String ACCOUNT = "13800000001";
	public static final String PASSWORD = "123456";

	/**
	 * Set by start and device, and cleared by stop. They are static so the static helpers and
	 * subclasses share them.
	 */
	public static BackendServer backend;
	public static HudDevice device;

	@Before
	public void startStandIns()
	{
		start();
	}

	@After
	public void stopStandIns()
	{
		stop();
	}

	/** Starts the backend, writes AppConfig.prop and sets the Wi-Fi. */
	public static void start()
	{
		// The backend starts first, because its check-in URL is the value the config file records.
		backend = BackendServer.start(null);
		Host.config(Collections.singletonMap(Utils.KEY_CHECKIN_IP, backend.checkInUrl()));
		Host.wifi();
		Camera.install();
	}

	/** Starts the HUD device (over target/hud-device) for a test that talks to it. */
	public static HudDevice device() throws Exception
	{
		// The device is started lazily, once per test. stop clears it, so the next test that asks
		// gets a fresh one.
		if (device == null)
			device = HudDevice.start(new File("target/hud-device"));
		return device;
	}

	/** Ends the app's services, then the stand-ins. */
	public static void stop()
	{
		Host.end();
		// Either server may be null, for example when the device was never asked for.
		if (device != null)
			device.stop();
		if (backend != null)
			backend.stop();
		device = null;
		backend = null;
	}

	/**
	 * What an earlier run of the app leaves: that user's saved account and password with
	 * automatic login on, the first-run guide seen, and the password login as the way in.
	 */
	public static void returningUser(String account)
	{
		// The app's start-up reads these settings, so they must be saved before the launcher
		// activity is created. PASSWORD is used for every account.
		App app = (App) Host.app();
		ConfigurationData.saveSpDataString(app, TagDefine.CONFIG_ACCOUNT, account);
		ConfigurationData.saveSpDataString(app, TagDefine.CONFIG_PASSWORD, PASSWORD);
		ConfigurationData.saveSpDataBoolean(app, TagDefine.IFAUTOLOGIN, true);
		ConfigurationData.saveSpDataBoolean(app, TagDefine.IFSHOWGUID, false);
		ConfigurationData.saveSpDataInt(app, TagDefine.LOGIN_TYPE, TagDefine.LOGIN_TYPE_ACCOUNT);
	}

	/**
	 * The app opened by its returning user: the launcher, which logs in again, then the home
	 * screen (waited for).
	 */
	public static MainActivity home()
	{
		return home(ACCOUNT);
	}

	/** The same for another user of the seed (password 123456), e.g. 13800000003 with no HUD. */
	public static MainActivity home(String account)
	{
		returningUser(account);
		// launch pumps once. await then keeps pumping, for up to 15 seconds, until the front
		// activity is MainActivity and getLoginStatus returns 1.
		Host.launch(StartOverActivity.class);
		App app = (App) Host.app();
		if (!Host.await(() -> Host.top() instanceof MainActivity && app.getLoginStatus() == 1, 15000))
			throw new AssertionError("no logged-in home screen");
		return (MainActivity) Host.top();
	}

	/** The front screen's window with the dialogs and popups shown over it, the front one first. */
	@SuppressWarnings("unchecked")
	public static List<View> windows()
	{
		List<View> windows = new ArrayList<>();
		// Reads the private mViews list of WindowManagerGlobal, which holds every added root view,
		// oldest first. Inserting each one at index 0 puts the newest first.
		for (View root : (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"))
			if (root.isShown() && ((WindowManager.LayoutParams) root.getLayoutParams()).type
					!= WindowManager.LayoutParams.TYPE_BASE_APPLICATION && !closed(root.getContext()))
				windows.add(0, root);
		// The front activity's own window comes last. With no activity open, Host.top() is null
		// and this line throws.
		windows.add(Host.top().getWindow().getDecorView());
		return windows;
	}

	/** Whether the window belongs to a closed screen (whose windows the system takes away). */
	private static boolean closed(Context context)
	{
		// Unwraps ContextWrapper layers, such as a dialog's themed wrapper, until an Activity or a
		// plain context remains. A window that reaches no activity counts as open.
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		return context instanceof Activity && ((Activity) context).isDestroyed();
	}

	/** The view of that id in the front window that has one. */
	public static View view(int id)
	{
		// The search runs front window first, so a dialog's view with the id wins over one beneath
		// it. findViewById also finds hidden views.
		for (View root : windows())
			if (root.findViewById(id) != null)
				return root.findViewById(id);
		// getResourceEntryName turns the id into its resource name for the message.
		throw new AssertionError("no view " + Host.app().getResources().getResourceEntryName(id) + " in " + Host.top());
	}

	/** Clicks the view of that id as the user does, then runs the looper. */
	public static void click(int id)
	{
		// performClick runs the listener synchronously. pump(0) then handles any screens or
		// services it started.
		view(id).performClick();
		Host.pump(0);
	}

	/** Types the text into the field of that id. */
	public static void type(int id, String text)
	{
		((TextView) view(id)).setText(text);
	}

	/** Clicks the list item or the view that shows the text (in the front window that shows it). */
	public static void click(String text)
	{
		// The first window, front first, that holds a shown view with this exact text supplies it.
		// Later windows are skipped once v is set.
		View v = null;
		for (View root : windows())
			if (v == null)
				v = shown(root, text);
		// Climbs from the matched view toward the root. A list ancestor gets an item click for its
		// direct child that holds the text. Otherwise the nearest clickable view, the matched one
		// included, gets performClick. When no view matched, v is null and the loop falls straight
		// through to the error.
		for (View c = v; c != null && c.getParent() instanceof View; c = (View) c.getParent())
			if (c.getParent() instanceof AdapterView)
			{
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				// The position is taken from the list's direct child, not from the text view,
				// because AdapterView maps its own children to positions.
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				Host.pump(0);
				return;
			} else if (c.isClickable())
			{
				c.performClick();
				Host.pump(0);
				return;
			}
		throw new AssertionError("nothing to click shows " + text + " in " + Host.top());
	}

	/** The shown view under root whose text is text. */
	static View shown(View root, String text)
	{
		// The text must match in full. The walk is depth-first and returns the first match in
		// child order, skipping hidden subtrees.
		if (!root.isShown())
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				View found = shown(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
