/*
 * With OfflineModeNever and Wi-Fi, each hit is expected to go straight to the server in the order
 * it was tagged. Debug logging is expected only after setModeDebug(true). Once the server is down,
 * hits are expected to be neither received nor stored.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.at.stubs.CollectionServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ATTagOnlineTest {

	@Test
	public void eachHitIsSentInOrderAndDroppedWhenItFails() throws Exception {
		CollectionServer server = TestSupport.startServer();
		ATTag tag = ATTag.init(RuntimeEnvironment.getApplication(), "sub", "12", "7",
				ATTag.OfflineMode.OfflineModeNever);
		TestSupport.setNetworks(true, false);
		ATTag.tagPage(TestSupport.page("a"));
		ATTag.tagPage(TestSupport.page("b"));
		TestSupport.awaitUris(server, 2);
		List<String> uris = server.getUris();
		// cn=n-wifi comes from OfflineModeNever ("n") and a Wi-Fi link ("wifi"); s2=7 comes from
		// init, because the params have no S2.
		assertTrue(uris.get(0), uris.get(0).contains("?s=12&vtag=1.1.008&p=a&cn=n-wifi&s2=7&"));
		assertTrue(uris.get(1), uris.get(1).contains("&p=b&cn=n-wifi&"));
		// Debug mode off: the first send, done before the second, logged nothing.
		assertTrue(ShadowLog.getLogsForTag(ATTag.LOG_TAG).isEmpty());

		tag.setModeDebug(true);
		ATTag.tagPage(TestSupport.page("c"));
		TestSupport.awaitUris(server, 3);
		// The server is reached as a proxy, so the URI it records is the full URL, and the debug
		// log line is expected to quote that URL.
		TestSupport.awaitLog("AT Debug Info :AT.RequestSent 200 url(" + uris.get(2) + ")");

		server.stop();
		ATTag.tagPage(TestSupport.page("d"));
		ATTag.tagPage(TestSupport.page("e"));
		// The send of e failed after the one of d, which was dropped: nothing sent or stored.
		TestSupport.awaitLog("&p=e&");
		// uris is the server's live list, so a size still at 3 shows that d and e never arrived.
		assertEquals(3, uris.size());
		assertEquals(0, tag.getNbHitsOffline());
	}
}
