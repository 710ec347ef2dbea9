package com.at;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATReachabilityTest {

	@Test
	public void statusFollowsTheConnectedLink() {
		ATReachability reachability = new ATReachability(RuntimeEnvironment.getApplication());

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
}
