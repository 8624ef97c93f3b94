/*
 * Runs one form-encoded HTTP request on an AsyncTask background thread and reports the outcome to
 * an HttpCallback. The constructor turns the parameter map into a URL-encoded body. doInBackground
 * calls dispatch, which takes the POST path because the constructor always sets usePost to true.
 * doPost and doGet fill the package-visible result and success fields, retrying by recursion for
 * up to three attempts. onPostExecute then calls the listener directly, or, below Ice Cream
 * Sandwich, posts an HttpResultNotifier to the main looper.
 */
package com.raltadex.sdk.util;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public final class HttpTask extends AsyncTask {
	HttpCallback listener = null;
	private boolean usePost = false;
	private String body = null;
	private String url = null;
	/**
	 * Counts attempts across the recursive retries and is never reset, so one task makes at most
	 * three attempts.
	 */
	private int retryCount = 0;
	// Requests are always sent as POST, whatever usePost says.
	public HttpTask(HttpCallback listener,String url,boolean usePost,TreeMap body){
		this.listener = listener;
		this.url = url;
		this.usePost = true;
		// A null or empty map leaves body null; for example {"b":"x y","a":"1"} becomes
		// "a=1&b=x+y", because TreeMap iterates in key order and only values are encoded.
		if(body!=null && body.size()>0){
			StringBuffer sbuf = new StringBuffer();
			Set<String> keys = body.keySet();
			String key ;
			for(Iterator<String> it = keys.iterator();it.hasNext();){
				key = it.next();
				try {
					// Each value is cast to String, so a non-String value throws
					// ClassCastException.
					sbuf.append(key+"="+URLEncoder.encode((String)body.get(key),"UTF-8")+"&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			this.body = sbuf.toString();
			// Drops the trailing "&" left by the loop.
			this.body = this.body.substring(0, this.body.length() - 1);
		}
	}
	/**
	 * result and success are read by HttpResultNotifier through package access once the request
	 * finishes.
	 */
	String result;
	boolean success;
	private Void dispatch(){
		if(usePost){
			this.doPost();
		}else{
			this.doGet();
		}
		return null;
	}
	private void doGet(){
		success = false;
		String url = this.url;
		// The encoded body becomes the query string, and a "?" is added only when the URL has
		// none.
		if(this.body != null){
			if(url.indexOf("?") == -1){
				url+="?";
			}
			url += this.body;
		}
		SdkLog.debug("httpGet");
		SdkLog.debug(url);
		// Incremented before the attempt, so the retry at the end of the catch block sees the
		// updated count.
		retryCount++;
		HttpURLConnection connection = null;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = "";
			String result = "";
			// readLine strips line breaks, so a multi-line response is joined without newlines.
			while((line = br.readLine())!=null){
				result  += line;
			}
			is.close();
			br.close();
			connection.disconnect();
			SdkLog.debug( "http response:" + result);
			this.result = result;
			this.success = true;
		} catch (Exception e) {
			e.printStackTrace();
			if(connection != null){
				connection.disconnect();
			}
			// Failures on attempts one and two retry; the third stores the exception text, and
			// success stays false because each attempt resets it first.
			if(retryCount < 3){
				this.doGet();
			}else{
				this.result = e.toString();
			}
		}
	}
	private void doPost(){
		SdkLog.debug("httpPost");
		SdkLog.debug(url);
		SdkLog.debug(body);
		success = false;
		retryCount++;
		HttpURLConnection connection = null;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// Redirects are not followed, so a redirect response is read as the result.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.connect();
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes(this.body);
			dos.flush();
			dos.close();

			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = "";
			String result = "";
			while((line = br.readLine())!=null){
				result  += line;
			}
			is.close();
			br.close();
			connection.disconnect();
			SdkLog.debug( "http response:" + result);
			this.result = result;
			this.success = true;
		} catch (Exception e) {
			e.printStackTrace();
			if(connection != null){
				connection.disconnect();
			}
			if(retryCount < 3){
				this.doPost();
			}else{
				this.result = e.toString();
			}
		}
	}
	/**
	 * The execute parameters are ignored; everything comes from the constructor.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		return dispatch();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if(this.listener != null){
			if(SdkConfig.getSdkVersion()<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new HttpResultNotifier(this));
			}else{
				this.listener.onResult(success, this.result);
			}
		}
	}

}
