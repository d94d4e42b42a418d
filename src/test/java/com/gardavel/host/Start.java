/*
 * Runs one of four programs, chosen by -Dprogram, inside a Robolectric test, and starts the
 * servers each one needs before it and stops them afterwards. The datacenter and download programs
 * drive their services directly and print each broadcast, message or callback event. The demo and
 * phone programs launch an activity and pump the main looper. They then replay -Dsteps through
 * steps() and step(), and report() prints and renders what is on screen. The step helpers find
 * views by id, text, list row or map point in PhoneTest.windows(), whose first entry is the front
 * window, and send them clicks, touches and text. The static shot counter numbers each step's
 * picture.
 */
package com.gardavel.host;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapProbe;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.gardavel.demo.MainActivity;
import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;
import com.gardavel.multidownload.aidl.IMultidownloadService;
import com.gardavel.multidownload.service.MultidownloadService;
import com.gardavel.phone.StartOverActivity;
import com.gardavel.stub.backend.BackendServer;
import com.gardavel.stub.backend.Operations;
import com.gardavel.stub.backend.Store;
import com.gardavel.stub.device.HudDevice;
import com.gardavel.stub.files.FileServer;
import com.torteren.datacenter.msgdistribute.MsgDistribute;
import com.torteren.datacenter.msgdistribute.MsgInfo;
import com.torteren.datacenter.msgdistribute.ReceiveMessageListener;
import com.torteren.datacenter.service.DataCenterService;
import com.torteren.datacenter.utils.Utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: mvn -q -o test -Dtest=Start -Dprogram=NAME [-Dseconds=N]. It starts the stand-ins
 * the program needs, starts the program under Robolectric with the host's part (Host), runs the main
 * looper, then prints the screen's texts and writes target/start/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// An empty or unknown name falls through to the default branch, which throws and lists the
		// accepted names.
		String program = System.getProperty("program", "");
		// Long.getLong returns 5 when -Dseconds is absent, so the default is 5000 ms; -Dseconds=3
		// gives 3000 ms of pumping after the launch.
		long millis = Long.getLong("seconds", 5) * 1000;
		switch (program)
		{
		case "datacenter":
			datacenter(millis);
			break;
		case "download":
			download(millis);
			break;
		case "demo":
			demo(millis);
			break;
		case "phone":
			phone(millis);
			break;
		default:
			throw new IllegalArgumentException("-Dprogram= one of: datacenter, download, demo, phone");
		}
	}

	/**
	 * The data-center service against the stand-in backend, for its caller: starts the service, logs
	 * in by the login broadcast (-Dlogin=ACCOUNT -Dpassword=PASSWORD, default the seed user) and
	 * prints each login answer; then -Dsteps: "logout" sends the logout broadcast (the service prints
	 * the answer), ">push TYPE TEXT" has the backend push that message to the logged-in user (the
	 * caller's listener for that type prints it).
	 */
	static void datacenter(long millis)
	{
		BackendServer server = BackendServer.start(null);
		// The first seeded user supplies the default account and password for the login broadcast.
		Store.User user = server.store.users.get(0);
		String account = System.getProperty("login", user.account);
		// The check-in address of this backend goes into the host's configuration before the
		// service is started below.
		Host.config(Collections.singletonMap(Utils.KEY_CHECKIN_IP, server.checkInUrl()));
		System.out.println("== backend: " + server.checkInUrl() + ", TCP 127.0.0.1:" + server.tcpPort());
		// This is a one-element array so the anonymous receiver can write to it. It stays -1 until
		// a login-success broadcast arrives, and each push step targets that id.
		final int[] userId = { -1 };
		Host.app().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				userId[0] = intent.getIntExtra(DataCenterService.USERID, 0);
				System.out.println("== datacenter: " + intent.getAction() + " userId=" + userId[0]);
			}
		}, new IntentFilter(DataCenterService.PHONE_LOGIN_SUCC_ACTION));
		// Listeners are registered before the service starts and before any step runs. The message
		// type is the second space-separated word, so ">push 7 hi" listens for type 7; a
		// non-numeric word throws NumberFormatException here.
		for (String step : steps())
			if (step.startsWith(">push "))
				MsgDistribute.getInstance().registerMsgListen(new ReceiveMessageListener(Integer.parseInt(step.split(" ")[1]))
				{
					@Override
					public void receive(MsgInfo msg)
					{
						System.out.println("== message: type " + msg.type + " at " + msg.time + ": " + msg.content);
					}
				});
		Host.app().startService(new Intent(Host.app(), DataCenterService.class));
		// Pumping with 0 lets the service's startup work queued on the main looper run before the
		// login broadcast is sent.
		Host.pump(0);
		System.out.println("== datacenter: " + DataCenterService.PHONE_LOGIN_ACTION + " " + account);
		Host.app().sendBroadcast(new Intent(DataCenterService.PHONE_LOGIN_ACTION).putExtra(DataCenterService.USERID,
				account).putExtra(DataCenterService.PASSWORD, System.getProperty("password", user.password)));
		Host.pump(millis);
		for (String step : steps())
		{
			System.out.println("== step: " + step);
			// Every step other than "logout" is handled as a push line.
			if ("logout".equals(step))
				Host.app().sendBroadcast(new Intent(DataCenterService.PHONE_LOGOUT_ACTION));
			else
			{
				// This drops the leading ">" and splits into at most three parts, so ">push 7
				// hello there" gives ["push", "7", "hello there"]. A step with no text pushes an
				// empty string.
				String[] push = step.substring(1).split(" ", 3);
				try
				{
					server.push(userId[0], Integer.parseInt(push[1]), push.length > 2 ? push[2] : "");
				} catch (IllegalStateException e)
				{
					// The backend's IllegalStateException is printed and the loop goes on to the
					// next step instead of ending the run.
					System.out.println("== backend: " + e.getMessage());
				}
			}
			// Two seconds are pumped after each step so its answer is printed before the next step
			// starts.
			Host.pump(2000);
		}
		server.stop();
	}

	/** The steps of -Dsteps="S;S...". */
	private static List<String> steps()
	{
		// Empty pieces from leading, trailing or doubled semicolons are dropped, so "a;;b;" gives
		// [a, b] and an absent property gives an empty list. The property is read again on every
		// call.
		List<String> steps = new ArrayList<>();
		for (String step : System.getProperty("steps", "").split(";"))
			if (!step.isEmpty())
				steps.add(step);
		return steps;
	}

	/**
	 * The download service for a caller, with the file server (stand-in) serving -Dfolder= (default
	 * target/start/files, given a sample file): binds the service, downloads each served file with 3
	 * threads into target/start/download, prints the events and the lists. -Dpause: each download
	 * is paused once it has started and then downloaded again (one file at a time, the server sending
	 * slowly), printing how many bytes the server sent for the rest.
	 */
	static void download(long millis) throws Exception
	{
		File folder = new File(System.getProperty("folder", "target/start/files"));
		// mkdirs returns true only when the folder did not exist yet. The random 300000-byte
		// sample.zip is therefore written only on a first run, and an existing folder is served as
		// it is.
		if (folder.mkdirs())
		{
			byte[] sample = new byte[300000];
			new java.util.Random().nextBytes(sample);
			java.nio.file.Files.write(new File(folder, "sample.zip").toPath(), sample);
		}
		FileServer server = FileServer.start(folder);
		System.out.println("== file server: " + server.url(""));
		Intent intent = new Intent(Host.app(), MultidownloadService.class);
		// The service is bound in-process by calling its onBind directly, and asInterface wraps
		// the returned binder as the service interface.
		IMultidownloadService service = IMultidownloadService.Stub.asInterface(
				Host.bindable(MultidownloadService.class).onBind(intent));
		// The callback appends to this list while has() reads it inside Host.await. The
		// synchronized list, together with the explicit lock in has(), keeps those two from
		// interleaving.
		List<FileResultEntity> events = Collections.synchronizedList(new ArrayList<>());
		service.registerCallback(new IDownloadCallback.Stub()
		{
			@Override
			public void downloadCallBck(FileResultEntity e)
			{
				events.add(e);
				System.out.println("== event: " + e.getUrl() + " status " + e.getStatus() + " " + e.getProgress() + "%");
			}
		});
		boolean pause = Boolean.getBoolean("pause");
		// With -Dpause the server sends at pace 20 so a download is still in progress when pause
		// is called; 0 leaves the pace unset.
		server.setPace(pause ? 20 : 0);
		for (File file : folder.listFiles())
		{
			String url = server.url(file.getName()), path = "target/start/download/" + file.getName();
			service.download(url, path, 3);
			// Without -Dpause, or when no status-1 event for this url comes within 20 s, the loop
			// moves on without waiting, so downloads started this way overlap.
			if (!pause || !Host.await(() -> has(events, url, 1), 20000))
				continue;
			service.pause(url);
			Host.await(() -> has(events, url, 2), 20000);
			System.out.println("== paused: " + url + " at " + service.getProgressByUrl(url) + "%");
			// The byte count is taken and the events are cleared before the second download. The
			// awaits then see only the resumed run's events, and the difference counts only the
			// bytes sent for the rest.
			long sent = server.bytesSent();
			events.clear();
			service.download(url, path, 3);
			// The wait ends on status 3 or 4, whichever comes first, or after 60 s.
			Host.await(() -> has(events, url, 3) || has(events, url, 4), 60000);
			System.out.println("== resumed: " + url + ", the server sent " + (server.bytesSent() - sent)
					+ " bytes of " + file.length());
		}
		// The remaining pumping lets downloads that were not paused run on before the list is
		// printed.
		Host.pump(millis);
		for (DlEntity e : service.getAllDownload())
			System.out.println("== download: " + e.url + " -> " + e.path + " " + e.length + " bytes, finished " + e.isSucess);
		server.stop();
	}

	/** Whether one of the events is the url's with that status. */
	private static boolean has(List<FileResultEntity> events, String url, int status)
	{
		// Iterating a Collections.synchronizedList requires holding its lock by hand, because only
		// its single calls lock on their own.
		synchronized (events)
		{
			for (FileResultEntity e : events)
				if (e.getUrl().equals(url) && e.getStatus() == status)
					return true;
		}
		return false;
	}

	/**
	 * The HUD-link demo screen, with the stand-in HUD device over target/start/hud-device; the files
	 * of -Dsdcard=FOLDER are copied into the phone's external storage first; -Dsteps as for phone.
	 */
	static void demo(long millis) throws Exception
	{
		// The device is started outside the try, so the finally stops it even when a copy, the
		// launch or a step throws.
		HudDevice device = HudDevice.start(new File("target/start/hud-device"));
		try
		{
			Host.wifi();
			Camera.install();
			if (!System.getProperty("sdcard", "").isEmpty())
			{
				Path from = new File(System.getProperty("sdcard")).toPath();
				// The Files.walk stream is turned into an Iterable by a method-reference cast so
				// it can drive a for loop.
				for (Path file : (Iterable<Path>) Files.walk(from)::iterator)
				{
					// Relativizing and resolving keep the folder's layout, so FOLDER/music/a.mp3
					// lands in music/a.mp3 under external storage. Directories are created only as
					// parents of files, so empty folders are not copied.
					Path to = Environment.getExternalStorageDirectory().toPath().resolve(from.relativize(file).toString());
					if (Files.isRegularFile(file))
					{
						Files.createDirectories(to.getParent());
						Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			Host.launch(MainActivity.class);
			Host.pump(millis);
			steps("demo");
			report("demo");
		} finally
		{
			device.stop();
		}
	}

	/**
	 * The phone app against the stand-ins (PhoneTest: backend, HUD device, AppConfig.prop, Wi-Fi;
	 * the address book of Contacts),
	 * opened by its user at the launcher StartOverActivity. Options: -Dlogin=1 an earlier run saved
	 * the seed user's account, or that of -Dlogin=ACCOUNT (so the splash logs in again; the guide
	 * was seen); -Dscreen=CLASS then
	 * opens that screen (a name not starting with com. is under com.gardavel.phone, e.g.
	 * set.SettingsActivity; -Dflags=N gives its intent flags N, e.g. CategoryActivity's page 4, the
	 * friends circle); -Dsteps="S;S..." then does each step as the user, pumping 2 s after each:
	 * "name" clicks the view of id name that the user sees (in a pager, the current page's; "name#2"
	 * the second one, e.g. in a list's second row),
	 * "name=text" types into it (or turns that pager to page
	 * text, sets that number picker or seek bar to it), "@text" clicks the item or view showing that text (the front window's views come first:
	 * a dialog or popup over the screen; a list is first scrolled to a row showing it), "back" presses Back, "wait" only waits, "wifi:SSID" joins that
	 * Wi-Fi, "type:text" types into the front window's first text field, "name@text" clicks the view of id
	 * name in the list row showing the text, "pull:text" pulls the list showing the text down from its
	 * top, "swipe:text" swipes that row left and taps the button it shows, ">line" has the backend push as its
	 * console line does (">offline 1001", ">warn 1001 101005"), "marker:N" taps the N-th marker of the
	 * map on screen, "press:LAT,LNG" long-presses the map there, "notification" taps the last
	 * notification; in a step, {sms} stands for the code
	 * of the last SMS the backend sent and {sms1}...{sms4} for its digits. Prints the front screen,
	 * any dialog or popup over it, the last toast and the notifications; writes target/start/phone.png (and
	 * phone-window.png for the dialog or popup; phone-N.png after step N). The phone holds three songs
	 * over 1 MB and one under; -Dwifi=SSID puts it on that Wi-Fi at first, -Dinrange=SSID,... are the
	 * networks in range (the one the app enables is joined).
	 */
	static void phone(long millis) throws Exception
	{
		// PhoneTest.start runs outside the try, so PhoneTest.stop in the finally runs only once
		// the start has succeeded.
		PhoneTest.start();
		try
		{
			PhoneTest.device();
			Contacts.install();
			// the phone's own: songs in its media store (three over 1 MB), room on its storage, the
			// Wi-Fi it is on (-Dwifi=SSID, default the HUD's) and those in range (-Dinrange=SSID,...);
			// and a clip the HUD's dash camera recorded just now
			MediaProvider.addAudio("平凡之路.mp3", 1300000);
			MediaProvider.addAudio("稻香.mp3", 1200000);
			MediaProvider.addAudio("后来.mp3", 1500000);
			MediaProvider.addAudio("铃声.mp3", 200000);
			// ShadowStatFs is given fixed block figures for external storage, so the app's storage
			// queries read these numbers.
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
			if (!System.getProperty("wifi", "").isEmpty())
				Host.wifi(System.getProperty("wifi"));
			if (!System.getProperty("inrange", "").isEmpty())
				Host.inRange(System.getProperty("inrange").split(","));
			// This creates a clip named by the current time and ending in "_9.MOV" in the device's
			// movie folder.
			try (RandomAccessFile clip = new RandomAccessFile(new File("target/hud-device/" + HudDevice.MOVIE,
					new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + "_9.MOV"), "rw"))
			{
				// setLength makes the file 4 << 20 = 4194304 bytes long without writing any
				// content.
				clip.setLength(4 << 20);
			}
			String login = System.getProperty("login", "");
			// The value "1" selects PhoneTest.ACCOUNT; any other non-empty value is used as the
			// account itself.
			if (!login.isEmpty())
				PhoneTest.returningUser("1".equals(login) ? PhoneTest.ACCOUNT : login);
			Host.launch(StartOverActivity.class);
			Host.pump(millis);
			String screen = System.getProperty("screen", "");
			if (!screen.isEmpty())
			{
				// "set.SettingsActivity" resolves to com.gardavel.phone.set.SettingsActivity.
				// asSubclass throws ClassCastException for a class that is not an Activity.
				Class<? extends Activity> cls = Class.forName(screen.startsWith("com.") ? screen
						: "com.gardavel.phone." + screen).asSubclass(Activity.class);
				Host.launch(cls, new Intent(Host.app(), cls).addFlags(Integer.getInteger("flags", 0)));
				Host.pump(millis);
			}
			steps("phone");
			report("phone");
		} finally
		{
			PhoneTest.stop();
		}
	}

	/**
	 * Does each step of -Dsteps as the user, pumping 2 s after each and writing
	 * target/start/PROGRAM-N.png; {sms}... stand for the code of the last SMS the backend sent.
	 */
	private static void steps(String program)
	{
		// sms maps each key of the backend's SMS codes to the value last seen, and code holds the
		// newest code found, starting empty.
		Map<String, String> sms = new HashMap<>();
		String code = "";
		for (String step : steps())
		{
			// Each digit placeholder is filled from the code, so with code "4821" {sms2} becomes
			// "8". Placeholders beyond the code's length, and all of them before any code exists,
			// stay as typed.
			for (int i = 1; i <= code.length(); i++)
				step = step.replace("{sms" + i + "}", code.substring(i - 1, i));
			step = step.replace("{sms}", code);
			System.out.println("== step: " + step);
			step(step);
			Host.pump(2000);
			// shot is incremented before use, so the first step writes PROGRAM-1.png.
			Host.png(Host.top(), new File("target/start/" + program + "-" + (++shot) + ".png"));
			// Without a backend no SMS codes are read, and placeholders stay unreplaced.
			if (PhoneTest.backend == null)
				continue;
			// The store is locked while its map is iterated.
			synchronized (PhoneTest.backend.store)
			{ // the code of the SMS this step had sent, as the user reads it
				for (Map.Entry<String, String> e : PhoneTest.backend.store.smsCodes.entrySet())
					if (!e.getValue().equals(sms.put(e.getKey(), e.getValue())))
						code = e.getValue();
			}
		}
	}

	/**
	 * Prints the front screen, any dialog or popup over it, the last toast, the notifications and the
	 * activities started outside the app; writes target/start/PROGRAM.png (and PROGRAM-window.png).
	 */
	private static void report(String program)
	{
		// The activity is printed and pictured first, whatever lies over it.
		show(program, Host.top());
		// Entry 0 is the front window. When that is not the activity's own decor view, a dialog or
		// popup covers the screen and is printed and pictured on its own.
		View front = PhoneTest.windows().get(0);
		if (front != Host.top().getWindow().getDecorView())
		{
			System.out.println("== over it:");
			System.out.print(Host.texts(front));
			Host.png(front, new File("target/start/" + program + "-window.png"));
		}
		System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());
		for (StatusBarNotification n : notifications())
		{
			Notification shown = n.getNotification();
			CharSequence title = shown.extras.getCharSequence(Notification.EXTRA_TITLE);
			// The title and text extras are used when there is a title or no custom content view.
			// Otherwise the RemoteViews are inflated with apply and the texts found in them are
			// joined with spaces.
			System.out.println("== notification: " + (title != null || shown.contentView == null ? title + " "
					+ shown.extras.getCharSequence(Notification.EXTRA_TEXT)
					: String.join(" ", texts(shown.contentView.apply(Host.app(), null)))));
		}
		// Host.outside holds the intents the host recorded as started outside the app.
		for (Intent intent : Host.outside)
			System.out.println("== started outside the app: " + intent);
	}

	/** The notifications the app has posted, the last one last. */
	private static List<StatusBarNotification> notifications()
	{
		// The array is copied into a mutable list so it can be sorted.
		List<StatusBarNotification> posted = new ArrayList<>(java.util.Arrays.asList(((NotificationManager) Host.app()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()));
		// The sort is ascending by post time, so the most recent notification is last; the
		// "notification" step relies on this order.
		posted.sort((a, b) -> Long.compare(a.getPostTime(), b.getPostTime()));
		return posted;
	}

	/** The first text field under root. */
	private static EditText firstField(View root)
	{
		// This is a depth-first preorder search. It returns null when no field exists, so a
		// "type:" step then throws NullPointerException.
		if (root instanceof EditText)
			return (EditText) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			EditText field = firstField(((ViewGroup) root).getChildAt(i));
			if (field != null)
				return field;
		}
		return null;
	}

	/**
	 * This counter numbers the per-step pictures across one steps() call; it is static because
	 * steps() and step() share it.
	 */
	private static int shot;

	private static void step(String step)
	{
		// The positions of '=' and '@' pick the branch further down. "name@text" is taken only
		// when '@' is past the first character and there is no '='. So "field=a@b" types "a@b",
		// and "@Send" goes to the '@' branch.
		int eq = step.indexOf('='), at = step.indexOf('@');
		if ("wait".equals(step))
			return;
		if ("back".equals(step))
			Host.top().onBackPressed();
		else if (step.startsWith(">"))
			Operations.console(PhoneTest.backend, step.substring(1));
		else if (step.startsWith("wifi:"))
			Host.wifi(step.substring(5));
		else if (step.startsWith("type:"))
			firstField(PhoneTest.windows().get(0)).setText(step.substring(5));
		else if (step.startsWith("@"))
		{
			reveal(step.substring(1));
			PhoneTest.click(step.substring(1));
		} else if (step.startsWith("marker:"))
		{
			MapView map = map(PhoneTest.windows().get(0));
			// N is 1-based, so "marker:1" taps markers(map).get(0). The finger lands 4 px above
			// the map's centre and is held for 50 ms, which makes it a tap.
			tapMap(map, MapProbe.markers(map).get(Integer.parseInt(step.substring(7)) - 1).getPosition(), -4, 50);
		} else if (step.startsWith("press:"))
		{
			String[] point = step.substring(6).split(",");
			// The coordinates are parsed as "LAT,LNG" in that order. The finger lands at the
			// centre and is held for 800 ms, which makes it a long press.
			tapMap(map(PhoneTest.windows().get(0)), new LatLng(Double.parseDouble(point[0]), Double.parseDouble(point[1])), 0,
					800);
		} else if ("notification".equals(step))
		{ // a tap on the last one: its intent, and it goes away when it cancels itself
			List<StatusBarNotification> posted = notifications();
			StatusBarNotification last = posted.get(posted.size() - 1);
			try
			{
				last.getNotification().contentIntent.send();
			} catch (android.app.PendingIntent.CanceledException e)
			{
				// A cancelled PendingIntent is rethrown unchecked so the step fails visibly.
				throw new IllegalStateException(e);
			}
			// Sending the content intent does not remove the notification, so the code cancels it
			// here when FLAG_AUTO_CANCEL is set.
			if ((last.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
				((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(last.getTag(),
						last.getId());
		}
		else if (at > 0 && eq < 0)
			row(step.substring(at + 1)).findViewById(id(step.substring(0, at))).performClick();
		else if (step.startsWith("pull:"))
			drag((View) row(step.substring(5)).getParent(), 100, 10, 100, 510);
		else if (step.startsWith("swipe:"))
		{
			View row = row(step.substring(6));
			// The swipe runs at the row's mid-height, from 20 px inside its right edge to x = 20.
			// It then clicks the first child of the row's second child, the button the swipe
			// reveals.
			int y = row.getTop() + row.getHeight() / 2;
			drag((View) row.getParent(), row.getWidth() - 20, y, 20, y);
			((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		} else
		{
			String name = eq < 0 ? step : step.substring(0, eq);
			// A "#n" suffix selects the n-th match, so "btn#2" gives nth = 2 and the id name
			// "btn"; without it nth is 1. getIdentifier returns 0 for an unknown name.
			int nth = name.contains("#") ? Integer.parseInt(name.substring(name.indexOf('#') + 1)) : 1;
			int id = Host.app().getResources().getIdentifier(name.replaceAll("#.*", ""), "id",
					Host.app().getPackageName());
			View v = seen(id, nth);
			if (eq < 0)
				v.performClick();
			else if (v instanceof ViewPager)
				((ViewPager) v).setCurrentItem(Integer.parseInt(step.substring(eq + 1)));
			else if (v instanceof NumberPicker)
				((NumberPicker) v).setValue(Integer.parseInt(step.substring(eq + 1)));
			else if (v instanceof ProgressBar)
				((ProgressBar) v).setProgress(Integer.parseInt(step.substring(eq + 1)));
			else
				((TextView) v).setText(step.substring(eq + 1));
		}
	}

	/**
	 * The n-th view of that id the user sees in the front window (in a pager, the current page's),
	 * e.g. the button of a list's n-th row; else, as before, the n-th shown one (scrolled off).
	 */
	private static View seen(int id, int nth)
	{
		// The first pass counts only views mostly on screen; the second counts every shown one,
		// including those scrolled off. Windows are searched front first, and the count restarts
		// for each window. PhoneTest.view(id) is the last fallback.
		for (boolean onScreen : new boolean[] { true, false })
			for (View root : PhoneTest.windows())
			{
				View v = nth(root, id, new int[] { nth }, onScreen);
				if (v != null)
					return v;
			}
		return PhoneTest.view(id);
	}

	/** The n-th shown view of that id under root (count[0] = n); onScreen: over half its width on the screen. */
	private static View nth(View root, int id, int[] count, boolean onScreen)
	{
		// A hidden view hides its whole subtree, so the subtree is skipped.
		if (!root.isShown())
			return null;
		Rect r = new Rect();
		// Only matches decrement count, and the array is shared through the recursion, so matches
		// are counted in preorder. For example, a 200 px wide view with a visible rect 120 px wide
		// counts, because 240 > 200; one showing 90 px does not.
		if (root.getId() == id && (!onScreen || root.getGlobalVisibleRect(r) && r.width() * 2 > root.getWidth())
				&& --count[0] == 0)
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			View found = nth(((ViewGroup) root).getChildAt(i), id, count, onScreen);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Every text under the view, shown or not (a list row not yet on screen, a notification's views). */
	private static List<String> texts(View v)
	{
		List<String> texts = new ArrayList<>();
		// Empty texts are skipped, and visibility is not checked.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return texts;
	}

	/** When no window shows the text, scrolls the front window's list that has a row showing it to that row. */
	private static void reveal(String text)
	{
		// Nothing is scrolled when any window already shows the text.
		for (View root : PhoneTest.windows())
			if (PhoneTest.shown(root, text) != null)
				return;
		for (View v : all(PhoneTest.windows().get(0), new ArrayList<>()))
			if (v instanceof AdapterView && v.isShown())
			{
				AdapterView<?> list = (AdapterView<?>) v;
				// Each adapter position is inflated fresh with getView(p, null, list), so rows not
				// on screen can be read. The first match is selected and 300 ms are pumped for the
				// list to lay out.
				for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++)
					if (texts(list.getAdapter().getView(p, null, list)).contains(text))
					{
						list.setSelection(p);
						Host.pump(300);
						return;
					}
			}
	}

	/** The view and those under it. */
	private static List<View> all(View v, List<View> into)
	{
		// The views are collected in preorder, with the view itself first; into is returned so
		// calls can be chained.
		into.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			all(((ViewGroup) v).getChildAt(i), into);
		return into;
	}

	/** The map under root. */
	private static MapView map(View root)
	{
		// This returns the first shown map in preorder. The AssertionError names the front
		// activity.
		for (View v : all(root, new ArrayList<>()))
			if (v instanceof MapView && v.isShown())
				return (MapView) v;
		throw new AssertionError("no map in " + Host.top());
	}

	/**
	 * The user moves the map to the point and puts a finger on it (dy pixels above for a marker,
	 * whose icon stands on its point), lifted after millis: a tap, or a long press.
	 */
	private static void tapMap(MapView map, LatLng point, int dy, long millis)
	{
		// The camera is centred on the point at the map's current zoom, and 300 ms are pumped
		// before the touch.
		map.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(point, MapProbe.zoom(map)));
		Host.pump(300);
		int x = map.getWidth() / 2, y = map.getHeight() / 2 + dy;
		long down = android.os.SystemClock.uptimeMillis();
		// Both events share the same down time so the map sees them as one gesture, lasting the
		// pumped millis.
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.pump(millis);
		map.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The list row showing the text, in the front window. */
	private static View row(String text)
	{
		View row = PhoneTest.shown(PhoneTest.windows().get(0), text);
		// The loop climbs from the view showing the text until its parent is an AdapterView, which
		// makes that view the row.
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		return row;
	}

	private static int id(String name)
	{
		return Host.app().getResources().getIdentifier(name, "id", Host.app().getPackageName());
	}

	/** A finger put down on the view at x0,y0, moved to x1,y1 and lifted. */
	private static void drag(View v, int x0, int y0, int x1, int y1)
	{
		// Four events are sent with event times of 0: a down at the start, moves at i = 1 and 2,
		// and an up at i = 3, each at mid + (i - 1) * (end - start) / 2. For the pull, y goes 10,
		// 260, 510, then 760 at the lift.
		for (int i = 0; i <= 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i < 3 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, i == 0 ? x0 : (x0 + x1) / 2 + (i - 1) * (x1 - x0) / 2, i == 0 ? y0 : (y0 + y1) / 2
					+ (i - 1) * (y1 - y0) / 2, 0));
		// After the drag, 500 ms are pumped so any animation it starts can run.
		Host.pump(500);
	}

	/** Prints the activity's texts and writes its picture. */
	static void show(String program, Activity shown)
	{
		// This prints the activity's class name and texts, then writes the picture and prints its
		// absolute path.
		System.out.println("== " + program + ": " + shown.getClass().getName());
		System.out.print(Host.texts(shown));
		File png = new File("target/start/" + program + ".png");
		Host.png(shown, png);
		System.out.println("== picture: " + png.getAbsolutePath());
	}
}
