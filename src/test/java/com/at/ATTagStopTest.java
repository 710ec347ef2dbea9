/*
 * After stop, the stored hit is expected to remain, and tagPage is expected to be rejected with
 * RejectedExecutionException. A later init gives a tag that stores hits again from its background
 * thread.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.concurrent.RejectedExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATTagStopTest {

	@Test
	public void stopEndsTheSendingUntilInitAgainAndKeepsTheStoredHits() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ATTag tag = ATTag.init(context, "sub", "12", "7", ATTag.OfflineMode.OfflineModeAlways);
		ATTag.tagPage(TestSupport.page("a"));
		tag.stop();

		assertEquals(1, tag.getNbHitsOffline());
		// Changing the offline mode does not bring sending back: tagPage still throws, and the
		// stored count stays at 1.
		tag.setOfflineMode(ATTag.OfflineMode.OfflineModeRequired);
		try {
			ATTag.tagPage(TestSupport.page("b"));
			fail("tagPage after stop");
		} catch (RejectedExecutionException e) {
			assertEquals(1, tag.getNbHitsOffline());
		}

		// Without a network the new tag stores the hit from its background thread.
		TestSupport.setNetworks(false, false);
		ATTag again = ATTag.init(context, "sub", "12", "7", ATTag.OfflineMode.OfflineModeRequired);
		ATTag.tagPage(TestSupport.page("c"));
		// The count of 2 is hit a, kept through stop, plus the new hit c.
		TestSupport.awaitStored(again, 2);
	}
}
