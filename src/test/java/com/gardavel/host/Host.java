/*
 * Plays the device's part that a Robolectric run lacks around the app. After each idle of the main
 * looper, step drains the services and activities the app asked to start or stop and creates or
 * destroys their controllers. It also hands a finished activity's result to the activity below it,
 * joins the Wi-Fi network the app enabled, and turns the screen to match the front activity. The
 * static collections are shared state, and app() clears them whenever Robolectric hands out a new
 * Application, so each test starts empty. Tests drive everything through launch, pump, await and
 * top, and set up the device with config, wifi and inRange.
 */
package com.gardavel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part that Robolectric leaves out: it creates the services the app starts, opens the
 * activities the app starts (delivering results back), and runs the main looper in real time.
 * Shared by the tests and the start command (Start).
 */
public final class Host
{
	public static final File CONFIG = new File("/data/system/AppConfig.prop");

	/**
	 * Holds one controller per service class, so a repeated start of the same class reuses the
	 * running instance and only calls startCommand again.
	 */
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * This is the back stack in start order: the last element is the front screen, and a finished
	 * screen's result goes to the element before it.
	 */
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/**
	 * Maps each activity started for a result to the intent that started it. The sweep in step
	 * looks up the finished activity here to decide whether a result is due.
	 */
	private static final Map<Activity, Intent> forResult = new HashMap<>();
	/**
	 * The Application that the collections above belong to, compared by identity in app().
	 */
	private static Application owner;
	/** The activities started that the app has none of (the system's: its settings, the installer...). */
	public static final List<Intent> outside = new ArrayList<>();

	private Host()
	{
	}

	public static Application app()
	{
		Application app = RuntimeEnvironment.getApplication();
		if (app != owner)
		{ // a new test: end the last one's services (they may hold ports), forget its components
			// owner is set before end() runs, so any app() call made while services are destroyed
			// does not treat the test as new a second time.
			owner = app;
			end();
		}
		return app;
	}

	/** Ends the services created so far and forgets the components (a test's end). */
	public static void end()
	{
		// Services are destroyed before the collections are cleared. Activities are only
		// forgotten, never paused or destroyed here.
		for (ServiceController<? extends Service> c : services.values())
			c.destroy();
		services.clear();
		activities.clear();
		forResult.clear();
		outside.clear();
	}

	/** Writes /data/system/AppConfig.prop, the setting that points the code at the stand-ins. */
	public static void config(Map<String, String> values)
	{
		// Each call rewrites the whole file, so keys missing from values disappear. Each entry
		// becomes a key=value line; for example, {k: v} gives the single line k=v. Any failure
		// becomes an unchecked IllegalStateException.
		CONFIG.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(CONFIG))
		{
			for (Map.Entry<String, String> e : values.entrySet())
				out.write(e.getKey() + "=" + e.getValue() + "\n");
		} catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The phone is on the HUD's Wi-Fi: address 127.0.0.2, an SSID holding "CarPro" (the HUD is .1). */
	public static void wifi()
	{
		wifi("CarPro_HUD");
	}

	/** The phone joins the Wi-Fi named ssid (address 127.0.0.2); the system tells the apps so. */
	public static void wifi(String ssid)
	{
		try
		{
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
			// WifiInfo reports SSIDs wrapped in double quotes, so the name is quoted the same way
			// here.
			shadowOf(info).setSSID("\"" + ssid + "\"");
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
			WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(true);
			shadowOf(wifi).setConnectionInfo(info);
			// Scan results are seeded with an empty list only when none exist. This keeps the
			// networks set by inRange, and it lets joinWifi iterate getScanResults without a null
			// check.
			if (wifi.getScanResults() == null)
				shadowOf(wifi).setScanResults(new ArrayList<>());
			ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
			// The active network is reported as connected Wi-Fi before the two broadcasts go out.
			// That way, receivers for either action read the new state when they ask.
			NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			shadowOf(cm).setActiveNetworkInfo(network);
			app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The Wi-Fi networks in range (the phone's scan results); the one the app then enables is
	 * joined, as the phone's system does.
	 */
	public static void inRange(String... ssids)
	{
		List<ScanResult> results = new ArrayList<>();
		for (String ssid : ssids)
			results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[WPA2-PSK]", -50, 2437));
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
		// The new list replaces the earlier one, and the broadcast tells the app's receivers to
		// read it.
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	public static <T extends Activity> T launch(Class<T> cls)
	{
		return launch(cls, new Intent(app(), cls));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Class<T> cls, Intent intent)
	{
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// The controller joins the stack before setup. Screens that setup starts are added by step
		// after it, so they sit above it.
		activities.add(c);
		c.setup();
		// pump(0) lets step open or close whatever the activity's start-up requested. The returned
		// activity may therefore no longer be on top.
		pump(0);
		return c.get();
	}

	/** Makes a service bindable: bindService on it connects to the binder its onBind gives. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T bindable(Class<T> cls)
	{
		// A running instance is reused, so startService and bindService reach the same object.
		// Otherwise create makes one and records it in services.
		T service = service(cls);
		if (service == null)
			service = (T) create(cls, new Intent(app(), cls)).get();
		ComponentName cn = new ComponentName(app(), cls);
		// onBind is called once here, and every later bindService on that component gets this same
		// binder.
		shadowOf(app()).setComponentNameAndServiceForBindService(cn, service.onBind(new Intent(app(), cls)));
		return service;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls)
	{
		ServiceController<? extends Service> c = services.get(cls);
		// Returns null when no service of that class was created in this test or when it has since
		// been stopped.
		return c == null ? null : (T) c.get();
	}

	/** The activity in front. */
	public static Activity top()
	{
		// pump(0) runs first, so screens started or finished since the last call already show in
		// the stack.
		pump(0);
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/** Runs the main looper for the given real time, doing the host's part as it goes. */
	public static void pump(long millis)
	{
		// At least one pass runs, even for millis 0. A pass that did something repeats at once. An
		// idle pass with a real duration sleeps 10 ms, then advances the looper clock by the wall
		// time the pass took, so delayed posts fire in step with real time. For example, pump(100)
		// with nothing to do loops about ten times and moves the looper clock about 100 ms.
		long end = System.currentTimeMillis() + millis;
		do
		{
			long t = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = step();
			if (!busy && millis > 0)
			{
				sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - t));
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Waits in real time (running the looper) until the condition holds; false on time-out. */
	public static boolean await(java.util.function.BooleanSupplier condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		// A condition that already holds returns true without pumping. Each round then pumps 20
		// ms, so a failing wait can overrun millis by about one round.
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				return false;
			pump(20);
		}
		return true;
	}

	private static boolean step()
	{
		// app() is called first, so a new test's stale controllers are dropped before the queues
		// are read.
		app();
		ShadowApplication shadow = shadowOf(app());
		boolean busy = false;
		Intent intent;
		// Every queued start is consumed. Intents that resolve to no loadable class are dropped.
		// An existing controller gets the new intent, so repeated starts give one onCreate and
		// several onStartCommand calls, always with startId 1.
		while ((intent = shadow.getNextStartedService()) != null)
		{
			Class<? extends Service> cls = serviceClass(intent);
			if (cls == null)
				continue;
			ServiceController<? extends Service> c = services.get(cls);
			if (c == null)
				c = create(cls, intent);
			c.withIntent(intent).startCommand(0, 1);
			busy = true;
		}
		while ((intent = shadow.getNextStoppedService()) != null)
		{
			Class<? extends Service> cls = serviceClass(intent);
			// A stop removes the controller, so a later start creates the service anew. A stop for
			// a service never created is consumed and only marks the pass busy.
			ServiceController<? extends Service> c = cls == null ? null : services.remove(cls);
			if (c != null)
				c.destroy();
			busy = true;
		}
		List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		while ((next = shadow.getNextStartedActivityForResult()) != null)
		{ // the most recent comes first: open them in the order they were started
			// The matching entry of the plain started-activity queue is drained too, so the two
			// queues stay the same length.
			shadow.getNextStartedActivity();
			starts.add(0, next);
		}
		for (ShadowActivity.IntentForResult started : starts)
		{
			Class<? extends Activity> cls = activityClass(started.intent);
			if (cls == null)
			{
				// Intents that resolve to no loadable class, such as system screens, are kept in
				// outside for tests to inspect and are not opened.
				outside.add(started.intent);
				continue;
			}
			// A singleTask activity already on the stack takes the new intent instead of a second
			// instance being opened.
			ActivityController<? extends Activity> open = singleTask(cls);
			if (open != null)
			{ // brought to the front with the new intent: the screens above it close
				open.newIntent(started.intent);
				busy = true;
				continue;
			}
			// The parent is the front screen before this one is added.
			Activity parent = activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
			// a copy: the controller sets the component, which would hide the request from receiveResult
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(started.intent));
			activities.add(c);
			c.setup();
			// Plain startActivity records a negative requestCode. Only a start for a result with a
			// screen below it is therefore remembered for a result later.
			if (started.requestCode >= 0 && parent != null)
				forResult.put(c.get(), started.intent);
			busy = true;
		}
		// The walk goes from the top down, so removing index i leaves the lower indexes valid for
		// the rest of the loop.
		for (int i = activities.size() - 1; i >= 0; i--)
		{
			ActivityController<? extends Activity> c = activities.get(i);
			Activity a = c.get();
			if (!a.isFinishing() && !a.isDestroyed())
				continue;
			activities.remove(i);
			Intent request = forResult.remove(a);
			// The result goes to whichever activity is now directly below the finished one. A
			// finished activity at the bottom of the stack has no one to receive it.
			if (request != null && i > 0)
			{
				Activity parent = activities.get(i - 1).get();
				shadowOf(parent).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			// An activity that is finishing but not yet destroyed is taken through pause, stop and
			// destroy here. One already destroyed is only removed.
			if (!a.isDestroyed())
				c.pause().stop().destroy();
			// The new top is resumed only when the removed activity was the top. For example, in
			// the stack A, B with B finishing, i is 1, the size becomes 1, and A resumes.
			if (i > 0 && i == activities.size())
				activities.get(i - 1).resume();
			busy = true;
		}
		// The non-short-circuit | makes joinWifi and rotate run on every step, whatever busy is.
		return busy | joinWifi() | rotate();
	}

	/**
	 * The last enabled-network pair already handled. It is compared by reference, so each pair the
	 * shadow records is acted on once.
	 */
	private static Pair<Integer, Boolean> joined;

	/** Joins the network the app enabled last when it is in range. */
	private static boolean joinWifi()
	{
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
		if (enabled == null || enabled == joined)
			return false;
		joined = enabled;
		// The configured SSID loses its quotes to match ScanResult.SSID. Only a network in range
		// is joined, and a miss still marks the pair as handled.
		String ssid = shadowOf(wifi).getWifiConfiguration(enabled.first).SSID.replace("\"", "");
		for (ScanResult result : wifi.getScanResults())
			if (result.SSID.equals(ssid))
			{
				wifi(ssid);
				return true;
			}
		return false;
	}

	/**
	 * The phone turns to landscape when the front activity asks for it (telling that activity), and
	 * back when the front one does not.
	 */
	private static boolean rotate()
	{
		if (activities.isEmpty())
			return false;
		ActivityController<? extends Activity> front = activities.get(activities.size() - 1);
		// Only SCREEN_ORIENTATION_LANDSCAPE counts; any other requested value means portrait.
		boolean land = front.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		// Nothing is done when the configuration already matches, so a pass without a change
		// reports not busy.
		if (land == (app().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
			return false;
		// setQualifiers changes the configuration for the whole app. When going to landscape, only
		// the front activity gets configurationChange. When going back, every window that has a
		// view root is told it was resized.
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		if (land)
			front.configurationChange();
		else
			for (ActivityController<? extends Activity> c : activities)
				if (c.get().getWindow().getDecorView().getViewRootImpl() != null)
					((ShadowViewRootImpl) Shadow.extract(c.get().getWindow().getDecorView().getViewRootImpl()))
							.callDispatchResized();
		return true;
	}

	/** The open instance of a singleTask activity, after finishing the screens above it; else null. */
	private static ActivityController<? extends Activity> singleTask(Class<? extends Activity> cls)
	{
		try
		{
			// Activities unknown to the package manager, or with another launch mode, open as new
			// instances.
			if (app().getPackageManager().getActivityInfo(new ComponentName(app(), cls), 0).launchMode
					!= ActivityInfo.LAUNCH_SINGLE_TASK)
				return null;
		} catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
		// The search runs from the top for an instance that is not finishing, and the first match
		// wins. Everything above it is finished, and the sweep later in the same step removes
		// those screens.
		for (int i = activities.size() - 1; i >= 0; i--)
		{
			Activity a = activities.get(i).get();
			if (a.getClass() != cls || a.isFinishing())
				continue;
			for (int j = activities.size() - 1; j > i; j--)
				activities.get(j).get().finish();
			return activities.get(i);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> create(Class<? extends Service> cls, Intent intent)
	{
		// create() runs onCreate. Recording the controller lets later starts, stops and service()
		// find it.
		ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create();
		services.put(cls, c);
		return c;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(Intent intent)
	{
		// An explicit intent names the class directly. An implicit one goes through the package
		// manager, and an unresolved intent gives null, which step skips.
		ComponentName cn = intent.getComponent();
		if (cn == null)
		{
			ResolveInfo ri = app().getPackageManager().resolveService(intent, 0);
			if (ri == null)
				return null;
			cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
		}
		return (Class<? extends Service>) load(cn.getClassName());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent)
	{
		// Uses the same resolution as serviceClass, but against activities. A null result here
		// sends the intent to outside.
		ComponentName cn = intent.getComponent();
		if (cn == null)
		{
			ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
			if (ri == null)
				return null;
			cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		return (Class<? extends Activity>) load(cn.getClassName());
	}

	private static Class<?> load(String name)
	{
		try
		{
			// A component whose class is not on the classpath, such as another package's, yields
			// null.
			return Class.forName(name);
		} catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	/** Every shown text of the activity's window, one a line. */
	public static String texts(Activity a)
	{
		return texts(a.getWindow().getDecorView());
	}

	/** Every shown text under the view (e.g. a dialog's window), one a line. */
	public static String texts(View root)
	{
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb)
	{
		// Hidden views and everything under them are skipped. The walk is depth-first in child
		// order, so texts come out in tree order.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the activity's window into a PNG (the test class needs @GraphicsMode(NATIVE)). */
	public static void png(Activity a, File file)
	{
		png(a.getWindow().getDecorView(), file);
	}

	/** Draws the view (e.g. a dialog's window) into a PNG. */
	public static void png(View root, File file)
	{
		// A view that has not been laid out has zero size, so 480 by 800 pixels is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// getAbsoluteFile gives a bare file name a parent directory to create.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		} catch (InterruptedException e)
		{
			// The interrupt flag is restored so callers can still see it. The sleep simply ends
			// early.
			Thread.currentThread().interrupt();
		}
	}
}
