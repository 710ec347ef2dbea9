/*
 * Stores two hits with OfflineModeAlways and checks the URLs read back from the database. The
 * scheme, subdomain and site id follow the setters called between the two tags. The level 2 site
 * from init is expected only when the params carry no S2 of their own.
 */
package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATTagOfflineAlwaysTest {

	@Test
	public void tagPageStoresTheBuiltUrl() throws Exception {
		ATTag tag = ATTag.init(RuntimeEnvironment.getApplication(), "sub", "12", "7",
				ATTag.OfflineMode.OfflineModeAlways);
		// The page name "home/page" is expected as home%2Fpage, because ATParams URL-encodes each
		// value.
		ATTag.tagPage(TestSupport.page("home/page"));
		tag.setModeHttps(true);
		tag.setSiteId("34");
		tag.setSubDomain("other");
		ATParams level2 = TestSupport.page("news");
		level2.put(ATParams.KEY.S2, "9");
		// Stored hits are read back oldest first: keep their times apart.
		Thread.sleep(5);
		ATTag.tagPage(level2);

		assertEquals(2, tag.getNbHitsOffline());
		List<String> urls = TestSupport.storedUrls();
		// Each stored URL is expected to end with the client id, then the phone fields, then na,
		// then hl as three two-digit parts joined by x, then olt; na and olt are decimal numbers.
		String tail = "&idclient=" + tag.getUniqueId()
				+ "(&\\w+=[^&]*)+&na=\\d+\\.\\d+&hl=\\d\\dx\\d\\dx\\d\\d&olt=\\d+\\.\\d+";
		String first = urls.get(0);
		assertTrue(first, first.matches(
				"http://sub\\.[^?]+\\?s=12&vtag=[\\d.]+&p=home%2Fpage&cn=offline&s2=7" + tail));
		// The collector is the host part from the first dot up to the "?", so the second URL may
		// differ from the first only in scheme and subdomain.
		String collector = first.substring(first.indexOf('.'), first.indexOf('?'));
		String second = urls.get(1);
		assertTrue(second, second.startsWith("https://other" + collector + "?"));
		// Here s2=9 from the params comes before cn=offline, because ATParams keeps its keys in
		// the order they were put.
		assertTrue(second, second.matches("[^?]+\\?s=34&vtag=[\\d.]+&p=news&s2=9&cn=offline" + tail));
	}
}
