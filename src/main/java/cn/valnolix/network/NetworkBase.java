/*
 * Performs text-based HTTP requests with Apache HttpClient and checks device connectivity.
 * getGetString runs a GET and decodes the body as text. The getPostString overloads build either a
 * JSON string POST or a URL-encoded form POST and hand it to execPost, which runs it on a new
 * client with 10-second timeouts. Every request carries an Authorization header set to
 * DigestHelper.md5 of a fixed key joined with the body (JSON POST), the URL (GET), or the key
 * alone (form POST). Every request method returns null on a non-200 status or any exception.
 */
package cn.valnolix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.valnolix.model.MobileUserAgent;
import cn.valnolix.utils.DigestHelper;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkBase {
	public static final String TAG = NetworkBase.class.getSimpleName();

	/**
	 * Fixed prefix hashed into the Authorization header by all three request builders.
	 */
	private static String AUTH_KEY = "android";
	
	/**
	 * Both timeouts are in milliseconds and are applied to every client created in this class.
	 */
	private static int TIME_OUT_CONNECTION = 10 * 1000; // 10 seconds
	private static int TIME_OUT_SOCKET = 10 * 1000; // 10 seconds
	
	/**
	 * Convenience overload that sends no Cookie header.
	 */
	public static String getGetString(MobileUserAgent ua, String url) {
		return getGetString(ua, url, null);
	}
	
    /**
     * Returns the response body as text, or null on a non-200 status or any exception; a new
     * client is created per call.
     */
    public static String getGetString(MobileUserAgent ua, String url, String cookie) {
    	String result = null;
    	
    	long time1 = System.currentTimeMillis() ;
    	Log.d(TAG,  "request:" + url) ;
        try {
    		HttpParams httpParameters = new BasicHttpParams();
    		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT_CONNECTION);
    		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT_SOCKET);

        	HttpClient httpclient = new DefaultHttpClient(httpParameters);
        	HttpGet httpget = getHttpGet(ua, url, cookie);
        	HttpResponse response = httpclient.execute(httpget);
        	
        	final int status_code = response.getStatusLine().getStatusCode() ;
        	Log.d( TAG, String.valueOf(status_code)) ;
        	
        	// Only an exact 200 reads the body; other statuses leave result null.
        	if ( status_code == HttpStatus.SC_OK ){
        		HttpEntity entity = response.getEntity();    
        		// UTF-8 is the charset EntityUtils falls back to when the response declares none.
        		result = EntityUtils.toString(entity, HTTP.UTF_8); 
        	}  	
        	httpclient.getConnectionManager().shutdown();
    	} catch (ConnectTimeoutException e) {
			e.printStackTrace();
    	} catch (ClientProtocolException e) {        		
    		e.printStackTrace();
    	} catch (UnknownHostException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
      
        // Size is counted in characters, not bytes, and truncated to whole kilobytes: a
        // 2500-character body logs 2, and anything under 1024 logs 0.
        int responseSize = 0;
        if ( result != null ) {
        	responseSize = result.length() / 1024 ;
        }
        
        long time2 = System.currentTimeMillis() ;
        // The full body text is written to the log after the size and timing.
        Log.d(TAG,  "reponse:[" + responseSize + "]:time:[" + (time2 - time1) +"] " + result) ;
        return result ;
    }
    
	/**
	 * Form overload without a Cookie header; encode sets both Accept-Charset and the form's
	 * percent-encoding charset.
	 */
	public static String getPostString(String url, String encode, MobileUserAgent ua,
			List<NameValuePair> listForm) {
		return getPostString(url, encode, ua, listForm, null);
	}
	
	public static String getPostString(String url, String encode, MobileUserAgent ua,
			List<NameValuePair> listForm, String cookie) {
		// encode affects only the request; the response is decoded with UTF-8 as its fallback
		// charset.
		return execPost(getHttpPost(url, encode, ua, listForm, cookie), HTTP.UTF_8);
	}
	
	/**
	 * JSON-body overload without a Cookie header.
	 */
	public static String getPostString(String url, MobileUserAgent ua, String postdata) {
		return getPostString(url, ua, postdata, null);
	}
	
	public static String getPostString(String url, MobileUserAgent ua, String postdata, String cookie) {
		return execPost(getHttpPost(url, ua, postdata, cookie), HTTP.UTF_8);
	}
	
	/**
	 * Shared executor for both POST kinds: it makes a new client with the class timeouts and
	 * returns the decoded body on 200, or null otherwise or on any exception.
	 */
	private static String execPost(HttpPost httpPost, String charset) {
    	String result = null ;
    	    	
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIME_OUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT_SOCKET);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(httpPost);

			final int status_code = response.getStatusLine().getStatusCode();
			Log.d(TAG ,  String.valueOf(status_code));
        	if ( status_code == HttpStatus.SC_OK ){
        		HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, charset);
        	}  	
			// Releases the client's connections after the body has been read.
			httpclient.getConnectionManager().shutdown();
     	} catch (ConnectTimeoutException e) {
			e.printStackTrace();
    	} catch (ClientProtocolException e) {      		
    		e.printStackTrace();
    	} catch (UnknownHostException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
        // Null here means a non-200 status or a swallowed exception; callers cannot tell which.
        return result ;
	}

	private static HttpPost getHttpPost(String uri, MobileUserAgent ua, String postdata, String cookie) {
        // A null body becomes an empty string, so the digest covers the key alone and an empty
        // entity is sent.
        if ( postdata == null ){
        	postdata = "";
        }

        HttpPost httppost = new HttpPost(uri);
		// The hash is taken over the same string sent as the body, e.g. postdata "{}" gives
		// md5(AUTH_KEY + "{}"), so the header and body must stay identical.
		httppost.addHeader("Authorization",  DigestHelper.md5(AUTH_KEY+postdata));
        httppost.addHeader("Accept-Charset", "utf-8");
        httppost.addHeader("Content-Type", "application/json");
    	if (ua != null) {
    		httppost.addHeader("User-Agent", ua.toString());
    	}
    	if ( cookie != null ){
    		httppost.setHeader("Cookie", cookie);
    	}
    	
    	// UTF-8 is always supported by the Java platform, so this catch is not expected to run.
    	try {
			StringEntity postdataEntity = new StringEntity(postdata, HTTP.UTF_8);
			httppost.setEntity(postdataEntity);								
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        
        return httppost ;
	}

	/**
	 * The Authorization digest here covers only the key and does not depend on the form contents.
	 */
	private static HttpPost getHttpPost(String uri, String encode, MobileUserAgent ua,
			List<NameValuePair> listForm, String cookie) {
		HttpPost httppost = new HttpPost(uri);
		httppost.addHeader("Authorization", DigestHelper.md5(AUTH_KEY));
		httppost.addHeader("Accept-Charset", encode);
		if (ua != null) {
			httppost.addHeader("User-Agent", ua.toString());
		}
		if (cookie != null) {
			httppost.setHeader("Cookie", cookie);
		}

		try {
			// If encode names an unknown charset, the exception is printed and the POST is
			// returned without a body.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(listForm, encode);
			httppost.setEntity(formEntity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return httppost;
	}
	
	private static HttpGet getHttpGet(MobileUserAgent ua, String uri, String cookie) {
		HttpGet httpGet = new HttpGet(uri);
		// The digest covers the full URI, including any query string, so changing any parameter
		// changes the header.
		httpGet.addHeader("Authorization",  DigestHelper.md5(AUTH_KEY+uri));
		httpGet.addHeader("Accept-Charset", "utf-8");
		httpGet.addHeader("Content-Type", "application/json");
		if ( cookie != null ){
			httpGet.setHeader("Cookie", cookie);
		}
		if (ua != null) {
			httpGet.addHeader("User-Agent", ua.toString());
		}
		
		return httpGet;
	}

	/**
	 * Returns true only when an active network exists and reports connected; any exception,
	 * including a null manager, gives false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
	    try {
	        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if (ni != null && ni.isConnected()) {
	            return true;
	        } else {
	            return false;
	        }
	    } catch (Exception e) {
	    	e.printStackTrace() ;
	        return false;
	    }
	}
}
