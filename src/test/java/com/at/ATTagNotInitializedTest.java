/*
 * Calls tagPage and sendNow before any init, without the Robolectric runner, and expects each to
 * throw IllegalStateException with the same message.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ATTagNotInitializedTest {

	@Test
	public void tagPageAndSendNowNeedInit() {
		// fail throws AssertionError, which this catch does not take, so the test passes only
		// through the catch.
		try {
			ATTag.tagPage(TestSupport.page("home"));
			fail("tagPage before init");
		} catch (IllegalStateException e) {
			assertEquals("AT tag must be initialized before use.", e.getMessage());
		}
		try {
			ATTag.sendNow();
			fail("sendNow before init");
		} catch (IllegalStateException e) {
			assertEquals("AT tag must be initialized before use.", e.getMessage());
		}
	}
}
