/*
 * Checks that init hands back one shared ATTag: later calls return the first instance, whether
 * they pass other settings or use the shorter overload.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATTagInitTest {

	@Test
	public void firstInitWins() {
		Context context = RuntimeEnvironment.getApplication();
		ATTag tag = ATTag.init(context, "sub", "12", "7", ATTag.OfflineMode.OfflineModeAlways);

		assertSame(tag, ATTag.init(context, "other", "34", "8", ATTag.OfflineMode.OfflineModeNever));
		assertSame(tag, ATTag.init(context, "other", "34"));
		// The offline mode from the first call is kept, not the OfflineModeNever passed to the
		// second.
		assertEquals(ATTag.OfflineMode.OfflineModeAlways, tag.offlinemode);
	}
}
