/*
 * Opens the forum from the home menu and checks that the web view was pointed at the backend's
 * forum page with the App's access key appended. It then fetches that same URL directly to confirm
 * the backend greets the seeded user for that key.
 */
package com.gardavel.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.gardavel.host.Host;
import com.gardavel.host.PhoneTest;
import com.gardavel.phone.app.App;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The forum from the side menu, opened with the user's access key. */
public class BlogActivityTest extends PhoneTest
{
	@Test
	public void forumPageGreetsTheLoggedInUser() throws Exception
	{
		home();
		click(R.id.my_blog);
		String url = shadowOf((WebView) Host.top().findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(backend.baseUrl() + "/bbs/index.do?accessKey=" + App.mApplication.getBbsAccessKey(), url);
		// The page is read straight from the backend, because the test only learns the loaded URL
		// from the web view.
		try (InputStream page = new URL(url).openStream())
		{
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("欢迎，测试车主"));
		}
	}
}
