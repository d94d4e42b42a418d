/*
 * Runs DataCenterService inside Robolectric against a BackendServer started for each test, and
 * watches the service's login broadcasts. login() writes the check-in address with Host.config,
 * creates the service, registers a receiver that records every login-success user id in logins,
 * then broadcasts a login request. Tests read those ids, or the messages the server pushes.
 * tearDown stops the service's network proxy before destroying the service, then stops the server
 * and deletes the config, so every test gets a fresh service and backend.
 */
package com.torteren.datacenter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.gardavel.host.Host;
import com.gardavel.stub.backend.BackendServer;
import com.torteren.datacenter.msgdistribute.MsgDistribute;
import com.torteren.datacenter.msgdistribute.MsgInfo;
import com.torteren.datacenter.msgdistribute.ReceiveMessageListener;
import com.torteren.datacenter.network.NetworkCenterProxy;
import com.torteren.datacenter.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The library's own service against the stand-in backend, in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCenterServiceTest
{
	private BackendServer server;
	private ServiceController<DataCenterService> service;
	/**
	 * Synchronized because the receiver adds to it while Host.await reads it; a failed login
	 * records -1.
	 */
	private final List<Integer> logins = Collections.synchronizedList(new ArrayList<Integer>());

	@Before
	public void setUp()
	{
		server = BackendServer.start(null);
	}

	@After
	public void tearDown()
	{
		// The service is still null when a test failed before login; the proxy is read by field
		// name and stopped before destroy.
		if (service != null)
		{
			((NetworkCenterProxy) ReflectionHelpers.getField(service.get(), "mNetProxy")).StopNetServiceProxy();
			service.destroy();
		}
		server.stop();
		Host.CONFIG.delete();
	}

	/** Starts the service pointed at checkInUrl and asks it to log in; returns the first loginSuccess id. */
	private int login(String checkInUrl, String password)
	{
		Host.config(Collections.singletonMap(Utils.KEY_CHECKIN_IP, checkInUrl));
		service = Robolectric.buildService(DataCenterService.class).create();
		// Registered before the login broadcast so that no answer is missed, and never
		// unregistered, so later logins in the same test land in logins too.
		Host.app().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				logins.add(intent.getIntExtra(DataCenterService.USERID, 0));
			}
		}, new IntentFilter(DataCenterService.PHONE_LOGIN_SUCC_ACTION));
		Host.app().sendBroadcast(new Intent(DataCenterService.PHONE_LOGIN_ACTION)
				.putExtra(DataCenterService.USERID, "13800000001").putExtra(DataCenterService.PASSWORD, password));
		assertTrue("no login answer", Host.await(() -> !logins.isEmpty(), 15000));
		return logins.get(0);
	}

	@Test
	public void logsInThroughCheckInAndTcp()
	{
		// The store's user for that number has id 1001.
		assertEquals(1001, login(server.checkInUrl(), "123456"));
	}

	@Test
	public void wrongPasswordGivesMinusOne()
	{
		assertEquals(-1, login(server.checkInUrl(), "654321"));
	}

	@Test
	public void serverThatDoesNotAnswerGivesMinusOne() throws Exception
	{
		// Binding port 0 and then closing it yields a port with no listener, so the check-in
		// request is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals(-1, login("http://127.0.0.1:" + closed.getLocalPort() + BackendServer.CHECK_IN_PATH, "123456"));
	}

	@Test
	public void logoutIsAnswered()
	{
		login(server.checkInUrl(), "123456");
		// System.out is captured because the logout answer shows only as a printed line; the
		// finally block restores it even if the wait fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			Host.app().sendBroadcast(new Intent(DataCenterService.PHONE_LOGOUT_ACTION));
			assertTrue("logout not answered", Host.await(() -> log.toString().contains("loginOut successful"), 10000));
			// The pump gives any login the closed link might start time to show up before the
			// count.
			Host.pump(300);
		}
		finally
		{
			System.setOut(out);
		}
		// the closed link after a logout starts no new login
		assertEquals(1, logins.size());
	}

	@Test
	public void logsInAgainAfterTheLinkBreaksOnceThereIsANetwork()
	{
		login(server.checkInUrl(), "123456");
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a phone without a mobile radio
		NetworkCenterProxy proxy = ReflectionHelpers.getField(service.get(), "mNetProxy");
		proxy.cleanConnections(0); // the link breaks
		// The service logs in again on its own, which adds a second 1001.
		assertTrue("no login again", Host.await(() -> Collections.frequency(logins, 1001) == 2, 10000));
		shadowOf(cm).setActiveNetworkInfo(null);
		proxy.cleanConnections(0); // the link breaks with no network
		// With no active network, no third login may appear.
		Host.pump(300);
		assertEquals(2, Collections.frequency(logins, 1001));
		Host.wifi(); // the network comes back
		assertTrue("no login once the network is back", Host.await(() -> Collections.frequency(logins, 1001) == 3, 10000));
	}

	@Test
	public void pushedMessageReachesListenerOfItsType()
	{
		List<MsgInfo> warnings = Collections.synchronizedList(new ArrayList<MsgInfo>());
		List<MsgInfo> others = Collections.synchronizedList(new ArrayList<MsgInfo>());
		// Listeners go on the singleton distributor before login, one per type, and this test
		// never removes them; the type 2 push must reach only the type 2 list.
		MsgDistribute.getInstance().registerMsgListen(listener(2, warnings));
		MsgDistribute.getInstance().registerMsgListen(listener(3, others));
		login(server.checkInUrl(), "123456");

		// The pushed JSON content must arrive unchanged, with its type.
		server.push(1001, 2, "{\"t\":\"101005\",\"c\":\"震动\"}");
		assertTrue(Host.await(() -> !warnings.isEmpty(), 10000));
		assertEquals(2, warnings.get(0).type);
		assertEquals("{\"t\":\"101005\",\"c\":\"震动\"}", warnings.get(0).content);
		assertEquals(0, others.size());
	}

	private static ReceiveMessageListener listener(int type, final List<MsgInfo> into)
	{
		return new ReceiveMessageListener(type)
		{
			@Override
			public void receive(MsgInfo msg)
			{
				into.add(msg);
			}
		};
	}
}
