/*
 * Builds and hands out one shared Apache HTTP client set for HTTP/1.1, UTF-8 content, 20-second
 * connect and read timeouts, followed redirects and a thread-safe connection pool. getHttpManager
 * creates the instance on first call and keeps it in a static field that setHttpManager can
 * replace. The constructor runs initClient, which takes each setting from a public getter, so a
 * subclass can change one by overriding it. The execute overloads pass requests straight to that
 * client.
 */
package com.at;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ATHttpManager {
	
	private static ATHttpManager HTTP_MANAGER;
			
	public static ATHttpManager getHttpManager(){
		// Later calls reuse this instance, so every caller shares one client and its pool.
		if(HTTP_MANAGER == null){
			HTTP_MANAGER = new ATHttpManager();
    	}
		return HTTP_MANAGER;
	}
	
	
	
	/**
	 * Once replaced, getHttpManager returns this instance; passing null makes the next call build
	 * a fresh one.
	 */
	public static void setHttpManager(ATHttpManager mManager){
		HTTP_MANAGER = mManager;
	}
	
	private DefaultHttpClient mClient;
	
    public ATHttpManager(){
    	
    	initClient();
    	
    }
    
    public DefaultHttpClient getHttpClient(){
    	return this.mClient;
    }
	
	public void initClient(){
		//Instanciate the parameters of the client
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, getContentCharser());
		HttpConnectionParams.setStaleCheckingEnabled(params, getStaleCheckingEnabled());
		// The getters give seconds and the params take milliseconds, so 20 becomes 20000.
		HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeOut()*1000);
		HttpConnectionParams.setSoTimeout(params, getSocketTimeOut()*1000);
		HttpConnectionParams.setSocketBufferSize(params, getSocketBufferSize());
		HttpClientParams.setRedirecting(params, getRedirecting());
		//Instantiate shemeRegistry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// Every route gets the same cap of 10 pooled connections, whatever its host or port.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute(){
			@Override
			public int getMaxForRoute(HttpRoute httproute) {
				return 10;
			}});
		// A thread-safe pool lets threads run execute at the same time on the one client.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		//Creates the client
		this.mClient = new DefaultHttpClient(manager, params);
	}
	
	public boolean getStaleCheckingEnabled(){
		return false;
	}
	public String getContentCharser(){
		return HTTP.UTF_8;
	}
	public int getConnectionTimeOut(){
		return 20;
	}
	public int getSocketTimeOut(){
		return 20;
	}
	public int getSocketBufferSize(){
		return 8192;
	}
	public boolean getRedirecting(){
		return true;
	}
	public HttpResponse execute(HttpHead head) throws IOException {
		return mClient.execute(head);
	}
	
	public HttpResponse execute(HttpHost host, HttpGet get) throws IOException {
		return mClient.execute(host, get);
	}
	
	public HttpResponse execute(HttpGet get) throws IOException {
		return mClient.execute(get);
	}

	public HttpResponse execute(HttpPost post) throws IOException {
		return mClient.execute(post);
	}

}
