/*
 * With OfflineModeRequired, hits made with no link, or while the server can't be reached, are
 * expected to be stored. They are then expected to reach the server oldest first, ahead of a live
 * hit, once the server answers. Stored hits carry cn=offline and olt; the live hit carries a-wwan
 * and no olt.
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

@RunWith(RobolectricTestRunner.class)
public class ATTagOfflineRequiredTest {

	@Test
	public void hitsWaitForTheConnectionThenGoFirst() throws Exception {
		// Starting then stopping a server points the shared HTTP client at a closed port, so sends
		// fail as they would on a lost connection.
		CollectionServer down = TestSupport.startServer();
		down.stop();
		ATTag tag = ATTag.init(RuntimeEnvironment.getApplication(), "sub", "12", "7",
				ATTag.OfflineMode.OfflineModeRequired);
		TestSupport.setNetworks(false, false);
		ATTag.tagPage(TestSupport.page("first"));
		// awaitStored polls, because the hit is stored by ATTag's background executor and not on
		// the test thread.
		TestSupport.awaitStored(tag, 1);
		// Back on the network, but the server can't be reached: the new hit is stored too.
		TestSupport.setNetworks(false, true);
		ATTag.tagPage(TestSupport.page("second"));
		TestSupport.awaitStored(tag, 2);

		CollectionServer server = TestSupport.startServer();
		ATTag.tagPage(TestSupport.page("third"));
		TestSupport.awaitUris(server, 3);
		List<String> uris = server.getUris();
		assertTrue(uris.get(0), uris.get(0).matches(".*&p=first&cn=offline&.*&olt=\\d+\\.\\d+"));
		assertTrue(uris.get(1), uris.get(1).matches(".*&p=second&cn=offline&.*&olt=\\d+\\.\\d+"));
		// a-wwan comes from ATParams.setNetwork: any mode but OfflineModeNever gives "a", and any
		// link but Wi-Fi gives "wwan".
		assertTrue(uris.get(2), uris.get(2).contains("&p=third&cn=a-wwan&"));
		assertTrue(uris.get(2), !uris.get(2).contains("&olt="));
		// Waiting for the store to reach 0 before stopping the server makes the final count of 3
		// the whole set of requests.
		TestSupport.awaitStored(tag, 0);
		server.stop();
		assertEquals(3, uris.size());
	}
}
