/*
 * Tags three pages with OfflineModeAlways and reads them back from the store. It then checks the
 * count, each hit's date, deletion from the oldest, and the client id that is shared with
 * ATPhoneInformation.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATTagAdministrationTest {

	@Test
	public void storedHitsAreCountedDatedAndDeletedOldestFirst() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ATTag tag = ATTag.init(context, "sub", "12", "7", ATTag.OfflineMode.OfflineModeAlways);
		long before = System.currentTimeMillis();
		for (String name : new String[] { "a", "b", "c" }) {
			ATTag.tagPage(TestSupport.page(name));
			// The 5 ms sleep keeps the stored times apart, so the strict before() checks below can
			// hold.
			Thread.sleep(5);
		}

		// Hits are numbered from 1, oldest first; with three stored, asking for hit 4 gives null.
		Date first = tag.getDateFromHit(1);
		Date third = tag.getDateFromHit(3);
		assertTrue(first.getTime() >= before);
		assertTrue(first.before(tag.getDateFromHit(2)) && tag.getDateFromHit(2).before(third));
		assertNull(tag.getDateFromHit(4));

		// Deleting 2 removes the two oldest, a and b, so c becomes hit 1 and the first stored URL.
		tag.deleteHitsOffline(2);
		assertEquals(1, tag.getNbHitsOffline());
		assertEquals(third, tag.getDateFromHit(1));
		assertTrue(TestSupport.storedUrls().get(0).contains("&p=c&"));

		String id = tag.getUniqueId();
		assertFalse(id.isEmpty());
		assertEquals(id, tag.getUniqueId());
		// A new ATPhoneInformation reads the same id, because getUniqueId keeps it in the
		// com.at.prefs preferences after its first call.
		assertEquals(id, new ATPhoneInformation(context).getUniqueId());
	}
}
