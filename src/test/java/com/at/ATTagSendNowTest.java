/*
 * Stores two hits with OfflineModeAlways. A sendNow against a stopped server is expected to log an
 * IOException and keep both hits. A second sendNow against a live server is expected to send both,
 * oldest first, and empty the store.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.at.stubs.CollectionServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATTagSendNowTest {

	@Test
	public void storedHitsGoOldestFirstAndStayWhenTheSendFails() throws Exception {
		CollectionServer down = TestSupport.startServer();
		down.stop();
		ATTag tag = ATTag.init(RuntimeEnvironment.getApplication(), "sub", "12", "7",
				ATTag.OfflineMode.OfflineModeAlways);
		ATTag.tagPage(TestSupport.page("a"));
		// Stored hits are sent oldest first: keep their times apart.
		Thread.sleep(5);
		ATTag.tagPage(TestSupport.page("b"));
		ATTag.sendNow();
		// Waiting for this log makes sure the failed send has ended before the next startServer
		// repoints the proxy.
		TestSupport.awaitLog("IOException AT.doRequest(");

		CollectionServer server = TestSupport.startServer();
		ATTag.sendNow();
		TestSupport.awaitUris(server, 2);
		// The store reaching 0 shows that the hits left the store once they were sent, not before.
		TestSupport.awaitStored(tag, 0);
		server.stop();
		List<String> uris = server.getUris();
		assertEquals(2, uris.size());
		assertTrue(uris.get(0), uris.get(0).matches(".*&p=a&cn=offline&.*&olt=\\d+\\.\\d+"));
		assertTrue(uris.get(1), uris.get(1).matches(".*&p=b&cn=offline&.*&olt=\\d+\\.\\d+"));
	}

	@Test
	public void anOperationWithAStoredIdCanComeFromParams() {
		// An operation built from params, a false flag and an id of 5 is expected not to be empty.
		assertFalse(new ATTagOperation(TestSupport.page("a"), false, 5).isEmpty());
	}
}
