package com.at;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class ATTag {

	// Log

	public final static String LOG_TAG = "ATXITI";

	// Base
	private static ATTag INSTANCE = null;
	private static final String VTAG = "1.1.008";

	private static final String BASE_AT_URL = ".xiti.com/hit.xitif";
	private String protocolUrl = "http";
	// mode debug
	private static boolean OPEN_DEBUG_URL = false;

	/**
	 * Store data in thread
	 */
	final private ScheduledThreadPoolExecutor mAsyncLoader = new ScheduledThreadPoolExecutor(
			1);

	/**
	 * Each add inserts at index 0, the bottom of the stack, and pop takes the top. Operations
	 * therefore leave in the order they were added: A, then B gives A first.
	 */
	private final Stack<ATTagOperation> mThingsToLoad = new Stack<ATTagOperation>();

	/**
	 * Each execution handles at most one operation. add schedules exactly one execution per
	 * operation. The single-thread executor runs them one at a time.
	 */
	private final Runnable mPopStackRunnable = new Runnable() {
		public void run() {
			ATTagOperation r = null;
			synchronized (mThingsToLoad) {
				if (!mThingsToLoad.empty()) {
					r = mThingsToLoad.pop();
				}
			}
			if (r != null) {
				runSendOrSaveHits(r);
			}
		}
	};

	// Mode offline => 3 modes
	public enum OfflineMode {
		/** By default : never used offline mode */
		OfflineModeNever,
		/** AT is needed and next code works if there is an Internet connection */
		OfflineModeRequired,
		/** Stored all request - must be call sendNow to send hits */
		OfflineModeAlways;
	}
	public OfflineMode offlinemode;

	/** The class with the informations APP and PHONE */
	private ATPhoneInformation phoneInfo;

	//Handler for DB 
	private ATDbHelper dbHelper;

	/** Obj class network */
	private ATReachability mReachability;

	/***** Variables environnements *******/
	private String subdomain;
	private String siteId;
	private String subsiteId;

	// Local time format used for the hl parameter
	SimpleDateFormat localTimePattern = new SimpleDateFormat("HH'x'mm'x'ss");
	
	/** 
	 * Constructor of the class utils
	 * 
	 * @param context
	 *            the current activity
	 * @param mSubdomain
	 *            id domain xiti - (precise in the doc (xitiusa..))
	 * @param mSiteId
	 *            identifiant site xiti
	 * @param mSubsiteId
	 *            identifiant subsite xiti
	 * @param offMode
	 *            Always, Never, Required
	 */
	private ATTag(Context context, String mSubdomain, String mSiteId,
			String mSubsiteId, OfflineMode offMode) {
		subdomain = mSubdomain;
		siteId = mSiteId;
		subsiteId = mSubsiteId;
		offlinemode= offMode;

		initDatabase(context);

		mReachability = new ATReachability(context);

		phoneInfo = new ATPhoneInformation(context);
	}

	/**
	 * Only the first init, or the first after stop, builds the instance. Later calls return it
	 * and ignore their arguments, whichever overload is used.
	 */
	public static ATTag init(Context context, String mSubdomain,
			String mSiteId, String mSubsiteId, OfflineMode offMode) {
		if (INSTANCE == null || INSTANCE.mAsyncLoader.isShutdown()) {
			INSTANCE = new ATTag(context, mSubdomain, mSiteId, mSubsiteId,
					offMode);
		}
		return INSTANCE;
	}
	public static ATTag init(Context context, String mSubdomain, String mSiteId) {
		return init(context, mSubdomain, mSiteId, null, OfflineMode.OfflineModeNever);
	}
	public static ATTag init(Context context, String mSubdomain, String mSiteId, String mSubsiteId) {
		return init(context, mSubdomain, mSiteId, mSubsiteId,
				OfflineMode.OfflineModeNever);
	}

	/**
	 * The resource-id overloads resolve the strings and delegate to the String overloads, so the
	 * same first-call-wins rule applies.
	 */
	public static ATTag init(Context context, int res_id_subdomain,
			int res_id_siteid, int res_id_subsiteid, OfflineMode offMode) {
		return init(context,
				context.getResources().getString(res_id_subdomain), context
						.getResources().getString(res_id_siteid), context
						.getResources().getString(res_id_subsiteid), offMode);
	}
	public static ATTag init(Context context, int res_id_subdomain,
			int res_id_siteid, OfflineMode offMode) {
		return init(context,
				context.getResources().getString(res_id_subdomain), context
						.getResources().getString(res_id_siteid),
						null, offMode);
	}
	public static ATTag init(Context context, int res_id_subdomain,
			int res_id_siteid) {
		return init(context,
				context.getResources().getString(res_id_subdomain), context
						.getResources().getString(res_id_siteid), null);
	}
	public static ATTag init(Context context, int res_id_subdomain,
			int res_id_siteid, int res_id_subsiteid) {
		return init(context,
				context.getResources().getString(res_id_subdomain), context
						.getResources().getString(res_id_siteid), context
						.getResources().getString(res_id_subsiteid));
	}

	/**
	 * Send Now information / Send and don't restore information
	 */
	public static void sendNow() {
		if (INSTANCE == null) {
			throw new IllegalStateException(
					"AT tag must be initialized before use.");
		}
		// The empty URL with no params makes isEmpty true. The operation only flushes hits already
		// in the database and adds no hit of its own.
		ATTagOperation mATO = new ATTagOperation("", true,
				ATTagOperation.NULL);
		INSTANCE.add(mATO);
	}

	/**
	 * Tag a page with internal params
	 */
	public static void tagPage(ATParams params) {
		if (INSTANCE == null) {
			throw new IllegalStateException(
					"AT tag must be initialized before use.");
		}
		INSTANCE.launchRequest(params);
	}

	public void setOfflineMode(OfflineMode offmode) {
		this.offlinemode = offmode;
	}

	public void setModeDebug(boolean mode) {
		OPEN_DEBUG_URL = mode;
	}

	public void setModeHttps(boolean mode) {
		if (mode == true) {
			protocolUrl = "https";
		} else {
			protocolUrl = "http";
		}
	}

	public void setSubDomain(String newsub) {
		subdomain = newsub;
	}

	public void setSiteId(String newSite) {
		siteId = newSite;
	}

	public void stop() {
		synchronized (mThingsToLoad) {
			mThingsToLoad.clear();
			// After shutdownNow, a later add makes execute throw RejectedExecutionException under
			// the executor's default policy.
			mAsyncLoader.shutdownNow();

			if (dbHelper.isOpen()) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Construit la requete à envoyer à xiti en mode asynchrone http
	 */
	private void launchRequest(ATParams params) {

		// Always mode writes to the database on the caller's thread, with no network check and no
		// queue.
		if (offlinemode == OfflineMode.OfflineModeAlways) {
			params.setNetwork("offline");
			saveHit(buildUrl(params));
		} else if (offlinemode == OfflineMode.OfflineModeRequired) {
			ATTagOperation mATO = new ATTagOperation(params, false,
					ATTagOperation.NULL);
			add(mATO);
		} else if (offlinemode == OfflineMode.OfflineModeNever) {
			ATTagOperation mATO = new ATTagOperation(params, true,
					ATTagOperation.NULL);
			add(mATO);
		}

	}

	/**
	 * Construit la requete à envoyer au serveur A.T.
	 */
	private String buildUrl(ATParams params) {
		StringBuilder buf = new StringBuilder(protocolUrl);
		buf.append("://");
		buf.append(subdomain).append(BASE_AT_URL);
		buf.append("?s=").append(siteId).append("&vtag=").append(VTAG);
		
		if (params != null) {
			buf.append(params.toString());
			// Add the S2 parameter if level2 is not already set and a
			// subsite value was specified
			if (!params.hasLevel2() && !TextUtils.isEmpty(subsiteId)) {
				buf.append('&').append(ATParams.KEY.S2).append('=');
				buf.append(URLEncoder.encode(subsiteId));
			}
		} else {
			if (!TextUtils.isEmpty(subsiteId)) {
				buf.append('&').append(ATParams.KEY.S2).append('=');
				buf.append(URLEncoder.encode(subsiteId));
			}
		}
		// Relies on ATPhoneInformation's toString to supply its own leading '&' parameters.
		buf.append(phoneInfo);
		buf.append('&').append(ATParams.KEY.NA).append('=');
		addTimestampUnix(buf, System.currentTimeMillis());
		
		// With the pattern HH'x'mm'x'ss, 14:05:09 local time gives "14x05x09".
		String date = localTimePattern.format(new Date());
		buf.append('&').append(ATParams.KEY.HL).append('=').append(URLEncoder.encode(date));
		return buf.toString();
	}

	/**
	 * Send a request on the server with the url
	 */
	private boolean doRequest(final String url) {
		boolean mResult = true;
		final HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse mResponse = ATHttpManager.getHttpManager().execute(
					httpGet);
			// A null response counts as a failure, so the caller may store the hit again.
			if (mResponse == null) {
				outputLog("AT.RequestNoResponse(" + url + ")",
						1);
				mResult = false;
			} else {
				outputLog("AT.RequestSent "
						+ mResponse.getStatusLine().getStatusCode()
						+ " url(" + url + ")", 1);
				// A server error counts as a failure too, so the hit is kept for a later send.
				mResult = mResponse.getStatusLine().getStatusCode() < 500;
			}
		} catch (ClientProtocolException e) {
			outputLog("ClientProtocolException AT.doRequest("
					+ url + ") !", e);
			mResult = false;
		} catch (IOException e) {
			outputLog("IOException AT.doRequest(" + url + ") !", e);
			mResult = false;
		} finally {
			// Aborting in finally releases the connection whether the request succeeded or threw.
			httpGet.abort();
		}
		return mResult;
	}

	private void initDatabase(Context context) {
		dbHelper = new ATDbHelper(context);
	}

	/**
	 * Save hits in the database (used by the administrator class)
	 * 
	 * @param url
	 *            the url to store
	 */
	private void saveHit(String url) {
		dbHelper.insertUrl(url);
	}

	/**
	 * Save hits in the database
	 * 
	 * @param atoObj
	 *            the object at used to send to the server (url and status)
	 */
	private void saveHit(ATTagOperation atoObj) {
		// Store object who have an id = -1
		// ID != -1 == load in DB but have to be send again / don't stored
		// another time
		if (atoObj.getId() == ATTagOperation.NULL) {
			ATParams mParams = atoObj.getParams();
			if (mParams != null) {
				// change network in the buildUrl
				mParams.setNetwork("offline");
				atoObj.setUrl(buildUrl(mParams));
			}
			// A URL without "http" is not stored. This is the case for a params-less operation
			// whose URL is empty.
			if (atoObj.getUrl().indexOf("http", 0) != -1) {
				dbHelper.insertUrl(atoObj);
			}
		}
	}

	/**
	 * Save offline hits in the database
	 * 
	 * @param atoObj
	 *            the object at used to send
	 */
	private void saveOfflineHit(ATTagOperation atoObj) {
		if (offlinemode != OfflineMode.OfflineModeNever) {
			saveHit(atoObj);
		}
	}

	/**
	 * Delete hit in the Database after the sending in one hit
	 * 
	 * @param id
	 *            of the hit in the database
	 */
	private void deleteSingleHitsFromDatabase(int id) {
		dbHelper.deleteUrl(id);
	}

	/**
	 * Request used to send hits with a particular ATOpt operation
	 */
	private boolean sendHits(final ATTagOperation atOpt) {
		boolean mResult = doRequest(atOpt.getUrl());

		// If it is not a request from the user
		// mResult == request send
		// id
		if (mResult & (atOpt.getId() != ATTagOperation.NULL)) {
			deleteSingleHitsFromDatabase(atOpt.getId());
		}

		return mResult;
	}

	/**
	 * Send the sended hits/ send the current hit/ Save the current hit if
	 * request error
	 * 
	 * @param atOpt
	 *            the Object (request)
	 */
	private void runSendOrSaveHits(ATTagOperation atOpt) {
		// NOTE :At this time, this is intented for internet connections !
		ATReachability.NetworkStatus mStatus = mReachability
				.currentReachbilityStatus();
		if (mStatus != ATReachability.NetworkStatus.NotReachable) {
			// Send hits in the Database
			boolean emptyDb = true;
			ArrayList<ATTagOperation> mDbWaitQueue = dbHelper
					.getWaitTask();

			// Stored hits go first and stop at the first failure, so the rest stay queued and keep
			// their order.
			for (ATTagOperation atopt : mDbWaitQueue) {
				if (sendHits(atopt) == false) {
					emptyDb = false;
					break;
				}
			}

			// Send the current hit or save it in the database
			if (emptyDb) {
				if (atOpt.isEmpty() == false) {
					// Change network? params
					// n -> used for online mode
					// a -> used for offline mode when connection is back.
					ATParams mParams = atOpt.getParams();
					if (mParams != null) {
						// Rebuilding the URL sets the network value and a fresh timestamp at the
						// moment of sending, not when the hit was tagged.
						mParams.setNetwork(offlinemode, mStatus);
						atOpt.setUrl(buildUrl(mParams));
					}
					// Save in the database if sending failed
					if (sendHits(atOpt) == false) {
						saveOfflineHit(atOpt);
					}
				}
			} else {
				// Always save in the database
				if (atOpt.isEmpty() == false) {
					// Store hits in the Database
					saveOfflineHit(atOpt);
				}
			}
		} else {
			// save the object ATOpt
			saveOfflineHit(atOpt);
		}

		// Close database infos
		dbHelper.close();
	}

	/**
	 * Add Operation in the stack
	 * 
	 * @param atOpt
	 */
	private void add(ATTagOperation atOpt) {
		synchronized (mThingsToLoad) {
			mThingsToLoad.add(0, atOpt);
		}
		mAsyncLoader.execute(mPopStackRunnable);
	}

	/***************** Tools functions ********************/

	/**
	 * Display info for debug
	 */
	public static void outputLog(String msg, int type_mode_debug) {
		// Only type 1 is logged, and only while debug mode is on.
		if ((type_mode_debug == 1) && (OPEN_DEBUG_URL)) {
			Log.d(LOG_TAG, "AT Debug Info :" + msg);
		}
	}

	/**
	 * Display info for debug
	 */
	public static void outputLog(String msg, Exception ex) {
		Log.d(LOG_TAG, "AT Exception :" + msg + " \t  Error message :"
				+ ex.getMessage());
	}

	/***************** Features xiti / Calculate float! ********************/

	public static void addTimestampUnix(StringBuilder sb, long timestamp) {
		// The milliseconds become seconds with a decimal fraction: 1234567890123 gives
		// "1234567890" plus ".123". The double subtraction can add extra digits. A whole second
		// gives ".0". The fraction is written in plain notation, never as "1.0E-4".
		final double result = timestamp / 1000.0d;
		final long d = (long) result;
		sb.append(d);
		String afterZero = BigDecimal.valueOf(result - d).toPlainString();
		sb.append(afterZero.length() > 1 ? afterZero.substring(1) : "");
	}

	/*********************************************************************************/
	// Function use by Administrator Clients
	/**
	 * Return the number of logs return by the offline mode use by
	 * offlineModeAlways 
	 */
	public int getNbHitsOffline() {
		return dbHelper.getCount();
	}

	/**
	 * Delete the first n hits in the list
	 * 
	 * @param nbToDel
	 *            the number of hits to delete
	 */
	public void deleteHitsOffline(int nbToDel) {
		dbHelper.deleteUrls(nbToDel);
	}

	/**
	 * Get Date From Hits id
	 */
	public Date getDateFromHit(int id) {
		Date currentDate = null;
		String str_time = dbHelper.getHitTimestamp(id);

		// The stored value is in epoch milliseconds. A missing row gives null, and non-numeric
		// text makes parseLong throw.
		if (str_time != null) {
			long lg_time = Long.parseLong(str_time);
			currentDate = new Date(lg_time);

		}
		return currentDate;

	}

	/**
	 * Return the unique ID of the user 
	 */
	public String getUniqueId() {
		return phoneInfo.getUniqueId();
	}
	/**
	 * End Administrator Clients
	 */

}
