/*
 * Runs ExampleActivity through Robolectric's setup and checks the one hit it sends against its own
 * string resources. It checks the subdomain, site id, page name, network and level 2 site.
 */
package com.at;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.at.example.ExampleActivity;
import com.at.example.R;
import com.at.stubs.CollectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the example app against the stand-in server and prints each hit that it received. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

	@Test
	public void exampleSendsItsPageHit() throws Exception {
		CollectionServer server = TestSupport.startServer();
		// setup drives onCreate, where the activity inits the tag and tags its page.
		Robolectric.buildActivity(ExampleActivity.class).setup();
		TestSupport.awaitUris(server, 1);
		for (String uri : server.getUris()) {
			System.out.println("Stand-in received: " + uri);
		}
		server.stop();

		Context context = RuntimeEnvironment.getApplication();
		String uri = server.getUris().get(0);
		// The URL is expected to start with the at_subdomain resource followed by a dot.
		assertTrue(uri, uri.startsWith("http://" + context.getString(R.string.at_subdomain) + "."));
		assertTrue(uri, uri.contains("?s=" + context.getString(R.string.at_site_id) + "&"));
		// With OfflineModeRequired the mode part is "a", and the link part is "wwan" because Wi-Fi
		// is not reported as connected. The page name must read the same after URL encoding for
		// this match to hold.
		assertTrue(uri, uri.contains("&p=" + context.getString(R.string.at_page_name)
				+ "&cn=a-wwan&s2=" + context.getString(R.string.at_subsite_id) + "&"));
	}
}
