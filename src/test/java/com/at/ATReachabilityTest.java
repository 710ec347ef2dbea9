/*
 * Checks ATReachability against the links that Robolectric's ConnectivityManager reports, as set
 * by TestSupport.setNetworks before each query. One test reads the status of a single instance
 * while the links change. The other builds new instances from the two factories after each change
 * and checks connectionRequired.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATReachabilityTest {

	@Test
	public void statusFollowsTheConnectedLink() {
		ATReachability reachability = new ATReachability(RuntimeEnvironment.getApplication());

		// With both links connected the expected status is ReachableViaWiFi, so Wi-Fi is preferred
		// over mobile.
		TestSupport.setNetworks(true, true);
		assertEquals(ATReachability.NetworkStatus.ReachableViaWiFi,
				reachability.currentReachbilityStatus());
		TestSupport.setNetworks(false, true);
		assertEquals(ATReachability.NetworkStatus.ReachableViaWWAN,
				reachability.currentReachbilityStatus());
		TestSupport.setNetworks(false, false);
		assertEquals(ATReachability.NetworkStatus.NotReachable,
				reachability.currentReachbilityStatus());
	}

	@Test
	public void factoriesReportTheirOwnLink() {
		Context context = RuntimeEnvironment.getApplication();

		TestSupport.setNetworks(true, false);
		// With Wi-Fi alone connected, both factories are expected to report true.
		assertTrue(ATReachability.reachabilityForLocalWifi(context).connectionRequired());
		assertTrue(ATReachability.reachabilityForInternetConnection(context).connectionRequired());
		TestSupport.setNetworks(false, true);
		// With mobile alone connected, only the internet factory is expected to report true; the
		// Wi-Fi factory gives false.
		assertFalse(ATReachability.reachabilityForLocalWifi(context).connectionRequired());
		assertTrue(ATReachability.reachabilityForInternetConnection(context).connectionRequired());
		TestSupport.setNetworks(false, false);
		// With no link connected, even the internet factory is expected to report false.
		assertFalse(ATReachability.reachabilityForInternetConnection(context).connectionRequired());
	}
}
