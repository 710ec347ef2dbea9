package com.at;

import android.content.ContentValues;
import android.text.TextUtils;

/**
 * Describes one hit to send, either as params to build into a URL or as a ready URL, with an
 * optional database row id.
 */
public class ATTagOperation {

	// Id of an operation that is not stored in the database
	public static int NULL = -1;

	static final int VALUES_ALL = 0;

	// Method call by user
	// AT.tagPage(mATPage) / AT.tagPage(map) to take up
	// xt_contenu_1 xt_contenu_2 xt_libelle_1/2/3/4 ...
	private ATParams mParams;

	private String atUrl;

	private int id = NULL;

	private long timestamp;

	private boolean sendNow;

	public ATTagOperation(String xitiUrl, ATParams mParams, boolean sendNow,
			int idData, long time) {
		init(xitiUrl, mParams, sendNow, idData, time);
	}

	public ATTagOperation(String xitiUrl, boolean sendNow, int idData) {
		init(xitiUrl, null, sendNow, idData, 0);
	}

	public ATTagOperation(ATParams mParams, boolean sendNow, int idData) {
		init(null, mParams, sendNow, idData, 0);
	}

	public ATTagOperation(String xitiUrl, int idData, long time) {
		// change time to put time in hits content
		init(xitiUrl, null, true, idData, time);
	}
	
	public ATTagOperation(String xitiUrl) {		
		init(xitiUrl, null, true, NULL, 0);
	}

	public void setUrl(String url) {
		atUrl = url;
	}

	public String getUrl() {
		return atUrl;
	}

	public ATParams getParams() {
		return mParams;
	}

	public boolean getIsSendNow() {
		return sendNow;
	}

	public boolean isEmpty() {
		boolean mResult = false;
		if (TextUtils.isEmpty(atUrl) && mParams == null) {
			mResult = true;
		}
		return mResult;
	}

	public void setIsSendNow(boolean send) {
		sendNow = send;
	}

	public int getId() {
		return id;
	}

	/**
	 * A zero timestamp is replaced by the current time on first read and then stays fixed.
	 */
	public long getTimestamp() {
		if (timestamp == 0) {
			timestamp = System.currentTimeMillis();
		}
		return timestamp;
	}

	/**
	 * Only VALUES_ALL fills in url and time_stamps. Any other value gives empty ContentValues.
	 */
	public ContentValues getContentValue(int value) {
		ContentValues values = new ContentValues();
		if (value == VALUES_ALL) {
			values.put(ATDbHelper.URL, atUrl);
			values.put(ATDbHelper.TIME_STAMPS, getTimestamp());
		}

		return values;
	}

	/**
	 * Initiation of the class
	 */
	private void init(String atUrl, ATParams at, boolean send, int idData,
			long time) {
		mParams = at;
		id = idData;
		timestamp = time;
		sendNow = send;

		// Stored hits with a URL get an &olt= parameter with their timestamp in seconds, for
		// example "&olt=1234567890.123".
		if (id != NULL && atUrl != null) {
			StringBuilder mBufUrl = new StringBuilder(atUrl);
			mBufUrl.append("&olt=");
			ATTag.addTimestampUnix(mBufUrl, getTimestamp());
			this.atUrl = mBufUrl.toString();
		} else {
			this.atUrl = atUrl;
		}
	}
}
