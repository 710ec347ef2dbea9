package com.at.example;

import android.app.Activity;
import android.os.Bundle;

import com.at.ATParams;
import com.at.ATTag;

/**
 * An app's page as it tags itself: init from its string resources, then its page hit.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must come before tagPage, which otherwise throws IllegalStateException; a later
		// init keeps these first settings.
		ATTag.init(this, R.string.at_subdomain, R.string.at_site_id, R.string.at_subsite_id,
				ATTag.OfflineMode.OfflineModeRequired);
		ATParams params = new ATParams();
		params.put(ATParams.KEY.P, getString(R.string.at_page_name));
		ATTag.tagPage(params);
	}
}
